/*
 * Returns the current URL reported by the container's web view wrapper.
 */
package com.dralanix.uniwebview

object WebViewUrlGetter: (WebViewContainer) -> String {
    override operator fun invoke(container: WebViewContainer): String {
        return container.webViewWrapper.url
    }
}
