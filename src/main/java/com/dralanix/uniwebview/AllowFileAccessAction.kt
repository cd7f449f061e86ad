/*
 * Turns file access on or off in the container's web view settings.
 */
package com.dralanix.uniwebview

class AllowFileAccessAction(val allowFileAccess: Boolean) : (WebViewContainer) -> Unit {
    override operator fun invoke(container: WebViewContainer) {
        container.webViewWrapper.settings.setAllowFileAccess(allowFileAccess)
    }
}
