/*
 * Pairs a download kind with a file name that can be changed and an event flag; getUrl reads the
 * URL from either kind.
 */
package com.dralanix.uniwebview

data class DownloadTask (val downloadType: DownloadTaskType, var fileName: String, val shouldSendEvent: Boolean) {
    fun getUrl(): String {
        return when(downloadType){
            is DownloadTaskType.Normal ->{
               downloadType.url
            }
            is DownloadTaskType.DataUrl -> {
                downloadType.url
            }
        }
    }
}
