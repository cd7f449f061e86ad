/*
 * OkHttp interceptor that stores and logs each request's host, then forwards the request
 * unchanged; each later request overwrites the stored host.
 */
package com.dralanix.uniwebview

import okhttp3.Interceptor
import okhttp3.Response

class HostLoggingInterceptor : Interceptor {
    @Volatile
    var host: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        host = request.url().host()
        Logger.instance.debug("intercept,the original host is:$host")
        return chain.proceed(request)
    }

}
