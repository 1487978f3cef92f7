package com.obberex.shangshuinwt

/**
 * The update check's reply: flag is true when a newer version can be downloaded from data.url.
 */
class UpdateInfoBean(val flag: Boolean, val data: UpdateDataBean?) {

    class UpdateDataBean(val title: String?, var content: String, val url: String?)
}
