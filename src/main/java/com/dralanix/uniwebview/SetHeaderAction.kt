/*
 * Adds, replaces or removes one custom header in a container's request config.
 */
package com.dralanix.uniwebview

class SetHeaderAction(val key: String, val value: String?) : (WebViewContainer) -> Unit {
    override operator fun invoke(container: WebViewContainer) {
        val wrapper = container.webViewWrapper
        // Blank keys such as "  " are logged as critical and ignored.
        if (key.isBlank()) {
            Logger.instance.log(Logger.LogLevel.CRITICAL, "Trying to set null or empty key for header field. Please check you have set correct key.")
            return
        }

        // A null value removes the header; otherwise put replaces any existing value.
        if (value == null) {
            wrapper.requestConfig.headers.remove(key)
        } else {
            wrapper.requestConfig.headers.put(key, value)
        }
    }
}
