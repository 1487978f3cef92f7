/*
 * When the map snapshot is ready, the bitmap is Base64-encoded and sent to Api.add with the plot's
 * points, name, area, group, format and lp_id. CommitResponseCallback then handles the server's
 * reply.
 */
package com.obberex.shangshuinwt.map

import android.graphics.Bitmap
import com.baidu.mapapi.map.BaiduMap
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.Utils
import org.json.JSONArray

class CommitSnapshotReadyCallback(val activity: DrawMapActivity, private val pointsJson: JSONArray, private val name: String?) :BaiduMap.SnapshotReadyCallback {
    override fun onSnapshotReady(bitmap: Bitmap?) {
        val base64 = Utils.bitmapToBase64(bitmap)
        Api.add(activity.token, pointsJson.toString(), name, "${activity.area}", activity.group_id,activity.format, base64, activity.lp_id, CommitResponseCallback(this, activity))
    }

}
