/*
 * Returns the user agent string of the container's web view wrapper.
 */
package com.dralanix.uniwebview

object UserAgentGetter: (WebViewContainer) -> String {
    override operator fun invoke(container: WebViewContainer): String {
            return container.webViewWrapper.userAgent
        }
}
