/*
 * Stores the allow flag in the shared WebViewWrapper config, which needs no container.
 */
package com.dralanix.uniwebview

class SetAllowFlagAction(val allow: Boolean): () -> Unit {
    override operator fun invoke() {
        WebViewWrapper.config.allow = allow
    }
}
