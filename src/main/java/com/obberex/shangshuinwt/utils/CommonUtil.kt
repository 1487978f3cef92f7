package com.obberex.shangshuinwt.utils

import android.content.Context
import android.graphics.BitmapFactory
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.model.LatLng
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2

object CommonUtil {

    /**
     * A plot must be a convex polygon: walking its corners in order, every turn goes the same way
     * and the turns add up to one full circle (a self-crossing outline turns further). Fewer than
     * four corners always pass.
     */
    fun isApprovedPolygon(points: List<LatLng>): Boolean {
        val size = points.size
        if (size < 4) return true
        var sign = 0
        var turning = 0.0
        for (i in 0 until size) {
            val a = points[i]
            val b = points[(i + 1) % size]
            val c = points[(i + 2) % size]
            val x1 = b.longitude - a.longitude
            val y1 = b.latitude - a.latitude
            val x2 = c.longitude - b.longitude
            val y2 = c.latitude - b.latitude
            val cross = x1 * y2 - y1 * x2
            if (cross != 0.0) {
                val s = if (cross > 0) 1 else -1
                if (sign != 0 && s != sign) return false
                sign = s
            }
            turning += atan2(cross, x1 * x2 + y1 * y2)
        }
        return abs(abs(turning) - 2 * PI) < 1e-6
    }

    /** A map marker icon from a drawable or mipmap image. */
    fun getBitmapDescriptor(context: Context, resId: Int): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, resId))
    }
}
