/*
 * Applies padding to the container, given as left, top, right and bottom in that order.
 */
package com.dralanix.uniwebview

class SetPaddingAction(val left: Int, val top: Int, val right: Int, val bottom: Int) :
    (WebViewContainer) -> Unit {
    override operator fun invoke(container: WebViewContainer) {
        container.setPadding(left, top, right, bottom)
    }
}
