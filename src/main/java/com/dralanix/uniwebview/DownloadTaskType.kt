/*
 * Models the two kinds of download: a plain URL, or a data URL that carries bytes.
 */
package com.dralanix.uniwebview

sealed class DownloadTaskType {
    data class DataUrl(val url: String, val data: ByteArray) : DownloadTaskType() {
        /**
         * Data classes compare array fields by reference, so equality and hashing use array
         * contents instead; two DataUrl values with the same URL and bytes [1, 2] are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as DataUrl
            if (url != other.url) return false
            return data.contentEquals(other.data)
        }
        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + data.contentHashCode()
            return result
        }
    }
    data class Normal(val url: String) : DownloadTaskType()
}
