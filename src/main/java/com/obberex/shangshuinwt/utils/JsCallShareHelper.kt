package com.obberex.shangshuinwt.utils

import android.app.Activity
import android.webkit.JavascriptInterface
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/**
 * The page's share bridge: it hands a link to UMeng's share, whose answer reaches the listener.
 */
class JsCallShareHelper(private val activity: Activity) {
    private var shareListener: UMShareListener? = null

    fun setShareCallBack(listener: UMShareListener) {
        shareListener = listener
    }

    /** platform: "wx", "qq" or "wb", as in the sign-in links. */
    @JavascriptInterface
    fun share(platform: String, title: String, content: String, url: String) {
        val media = when (platform) {
            "wx" -> SHARE_MEDIA.WEIXIN
            "qq" -> SHARE_MEDIA.QQ
            "wb" -> SHARE_MEDIA.SINA
            else -> return
        }
        val web = UMWeb(url)
        web.setTitle(title)
        web.setDescription(content)
        activity.runOnUiThread {
            ShareAction(activity).setPlatform(media).withMedia(web).setCallback(shareListener).share()
        }
    }
}
