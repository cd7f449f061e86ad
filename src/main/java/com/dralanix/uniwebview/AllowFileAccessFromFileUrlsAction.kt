/*
 * Sets, for one container, whether pages loaded from file URLs may read other file URLs.
 */
package com.dralanix.uniwebview

class AllowFileAccessFromFileUrlsAction(val allowFileAccessFromFileUrls: Boolean) : (WebViewContainer) -> Unit {
    override operator fun invoke(container: WebViewContainer) {
        container.webViewWrapper.settings.setAllowFileAccessFromFileURLs(allowFileAccessFromFileUrls)
    }
}
