package com.obberex.shangshuinwt.map

import android.content.Context
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.StringDialogCallback
import com.obberex.shangshuinwt.utils.ToastUtil
import okhttp3.Call
import org.json.JSONObject

class CommitResponseCallback(private val outer: CommitSnapshotReadyCallback, context: Context) : StringDialogCallback(context) {
    override fun onResponse(response: String?, id: Int) {
        AppLog.e("onResponse$response")
        // Success is judged by a substring match on the raw body, so any response containing
        // "success" finishes the activity.
        if (response != null && response.contains("success")) {
            ToastUtil.toast(outer.activity, "添加地块成功")
            outer.activity.finish()
        } else {
            // A null or non-JSON body, such as an error page, has no message to show.
            val message = try { JSONObject(response).optString("message") } catch (e: Exception) { "添加地块失败" }
            ToastUtil.toast(outer.activity, message)
        }
    }

    /**
     * Network errors are logged and shown, so the user knows the plot was not saved.
     */
    override fun onError(call: Call?, e: Exception?, id: Int) {
        AppLog.e("onError$e")
        ToastUtil.toast(outer.activity, "网络异常")
    }
}
