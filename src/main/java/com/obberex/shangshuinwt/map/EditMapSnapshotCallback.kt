/*
 * Runs when the Baidu map snapshot is ready. It encodes the image to Base64 and turns the
 * activity's allPositionList into a JSON array of coordinate objects. It then sends both through
 * Api.edit, together with the given name and the activity's area, group, ids and format. A reply
 * containing "success" shows a toast and finishes the activity, and any other reply shows the
 * server's message.
 */
package com.obberex.shangshuinwt.map

import android.graphics.Bitmap
import com.baidu.mapapi.map.BaiduMap
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.StringDialogCallback
import com.obberex.shangshuinwt.utils.ToastUtil
import com.obberex.shangshuinwt.utils.Utils
import okhttp3.Call
import org.json.JSONArray
import org.json.JSONObject

/**
 * 地图截图
 */
internal class EditMapSnapshotCallback(private val activity: EditMapActivity,
                                       private val name: String) : BaiduMap.SnapshotReadyCallback {

    override fun onSnapshotReady(bitmap: Bitmap?) {
        val base64 = Utils.bitmapToBase64(bitmap)
        val array = JSONArray()
        // Each point becomes an object with the keys "latitude" and "longitudde", in list order.
        // The keys are sent exactly as spelled here, and an empty list yields "[]".
        for (i in activity.allPositionList.indices) {
            val obj = JSONObject()
            obj.put("latitude", activity.allPositionList[i].latitude)
            obj.put("longitudde", activity.allPositionList[i].longitude)
            array.put(obj)
        }
        // Api.edit takes its arguments by position, so this order must match its parameters. The
        // area is sent in its full string form, not the two-decimal value shown in the confirm
        // dialog.
        Api.edit(activity.token,
                array.toString(),
                name,
                "${activity.area}",
                activity.group_id,
                activity.lpa_id,
                activity.format,
                base64,
                activity.lp_id,
                object : StringDialogCallback(activity) {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        AppLog.e("onError$e")
                        ToastUtil.toast(activity, "网络异常")
                    }

                    override fun onResponse(response: String?, id: Int) {
                        AppLog.e("onResponse$response")
                        // Success is a substring match on the raw body, so any reply that contains
                        // "success" anywhere counts.
                        if (null != response && response.contains("success")) {
                            ToastUtil.toast(activity, "编辑成功")
                            // The edit screen closes only after the server's reply counts as
                            // success.
                            activity.finish()
                        } else {
                            // Any non-success reply is parsed as JSON here; a null or non-JSON
                            // body, such as an error page, has no message to show.
                            val message = try { JSONObject(response).optString("message") } catch (e: Exception) { "编辑失败" }
                            ToastUtil.toast(activity, message)
                        }
                    }
                })
    }
}
