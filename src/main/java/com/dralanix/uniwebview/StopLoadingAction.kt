/*
 * Stops whatever the container's web view is loading right now.
 */
package com.dralanix.uniwebview

object StopLoadingAction: (WebViewContainer) -> Unit {
    override operator fun invoke(container: WebViewContainer) {
        container.webViewWrapper.stopLoading()
    }
}
