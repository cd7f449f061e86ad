/*
 * Reads the current alpha of the container's view and returns it.
 */
package com.dralanix.uniwebview

object AlphaGetter: (WebViewContainer) -> Float {
    override operator fun invoke(container: WebViewContainer): Float {
        return container.view.alpha
    }
}
