/*
 * Closes the container's byte stream if one exists, then drops both stream references.
 */
package com.dralanix.uniwebview

 object ClearStreamAction : (WebViewContainer) -> Unit {
     override operator fun invoke(container: WebViewContainer) {
        container.byteStream?.close()
        container.byteStream = null
        container.responseStream = null
    }
}
