package com.obberex.shangshuinwt.utils

import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

/**
 * The farm server's calls. Each one is a form POST whose answer reaches cb on the main thread.
 */
object Api {
    /** The app's own server. */
    const val HOST = "http://203.0.113.10:63000"

    /** Java system property naming another server, e.g. "http://127.0.0.1:8080". */
    const val SERVER_PROPERTY = "farm.server"

    /**
     * With the "farm.server" property set, the url's scheme://host:port is replaced by the
     * property's value and its path is kept; otherwise the url is returned unchanged.
     */
    fun server(url: String): String {
        val other = System.getProperty(SERVER_PROPERTY) ?: return url
        return other.trimEnd('/') + url.substringAfter("://").dropWhile { it != '/' }
    }

    /** 农场的地块列表 */
    fun list(token: String?, lp_id: String?, cb: StringCallback) {
        post("/landParcelArea/list", cb,
                "token" to token,
                "lp_id" to lp_id)
    }

    /** 添加地块; points is a JSON array of {"latitude", "longitudde"} */
    fun add(token: String?, points: String?, name: String?, area: String?, group_id: String?,
            perimeter: String?, image: String?, lp_id: String?, cb: StringCallback) {
        post("/landParcelArea/add", cb,
                "token" to token,
                "points" to points,
                "name" to name,
                "area" to area,
                "group_id" to group_id,
                "perimeter" to perimeter,
                "image" to image,
                "lp_id" to lp_id)
    }

    /** 编辑地块 */
    fun edit(token: String?, points: String?, name: String?, area: String?, group_id: String?,
             lpa_id: String?, perimeter: String?, image: String?, lp_id: String?, cb: StringCallback) {
        post("/landParcelArea/edit", cb,
                "token" to token,
                "points" to points,
                "name" to name,
                "area" to area,
                "group_id" to group_id,
                "lpa_id" to lpa_id,
                "perimeter" to perimeter,
                "image" to image,
                "lp_id" to lp_id)
    }

    /** 地块详情 */
    fun detail(token: String?, lp_id: String?, lpa_id: String?, cb: StringCallback) {
        post("/landParcelArea/detail", cb,
                "token" to token,
                "lp_id" to lp_id,
                "lpa_id" to lpa_id)
    }

    /** 分组列表 */
    fun getGroup(token: String?, lp_id: String?, cb: StringCallback) {
        post("/landParcelAreaGroup/list", cb,
                "token" to token,
                "lp_id" to lp_id)
    }

    /** 添加分组 */
    fun addGroup(token: String?, name: String?, lp_id: String?, cb: StringCallback) {
        post("/landParcelAreaGroup/add", cb,
                "token" to token,
                "name" to name,
                "lp_id" to lp_id)
    }

    /** 创建农场 */
    fun createFarm(token: String?, countyId: String?, memberId: String?, nickName: String?,
                   lng: String?, lat: String?, addressDetail: String?, address: String?,
                   farmName: String?, cb: StringCallback) {
        post("/landParcel/create", cb,
                "token" to token,
                "countyId" to countyId,
                "memberId" to memberId,
                "nickName" to nickName,
                "lng" to lng,
                "lat" to lat,
                "addressDetail" to addressDetail,
                "address" to address,
                "farmName" to farmName)
    }

    /** A param whose value is null is left out of the form. */
    private fun post(path: String, cb: StringCallback, vararg params: Pair<String, String?>) {
        val builder = OkHttpUtils.post().url(server("$HOST$path"))
        for ((key, value) in params) {
            builder.addParams(key, value)
        }
        builder.build().execute(cb)
    }
}
