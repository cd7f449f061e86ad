/*
 * Stores the other flag in the shared WebViewWrapper config.
 */
package com.dralanix.uniwebview

class SetOtherFlagAction(val other: Boolean): () -> Unit {
    override fun invoke() {
        WebViewWrapper.config.other = other
    }
}
