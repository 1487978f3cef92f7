package com.obberex.shangshuinwt.utils

import com.baidu.mapapi.model.LatLng
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.cos
import kotlin.math.sin

class CommonUtilTest {
    /** Corners given as (east, north) pairs, in degrees about a point in Beijing. */
    private fun plot(vararg xy: Pair<Double, Double>) = xy.map { LatLng(39.9 + it.second, 116.4 + it.first) }

    @Test
    fun onlyConvexPlotsPass() {
        assertTrue(CommonUtil.isApprovedPolygon(plot(0.0 to 0.0, 0.001 to 0.0, 0.001 to 0.001, 0.0 to 0.001)))
        // a corner on a straight edge keeps the plot convex
        assertTrue(CommonUtil.isApprovedPolygon(plot(0.0 to 0.0, 0.001 to 0.0, 0.002 to 0.0, 0.002 to 0.002, 0.0 to 0.002)))
        // concave: one corner pushed inwards
        assertFalse(CommonUtil.isApprovedPolygon(plot(0.0 to 0.0, 0.002 to 0.0, 0.0005 to 0.0005, 0.0 to 0.002)))
        // bow-tie: the outline crosses itself and turns both ways
        assertFalse(CommonUtil.isApprovedPolygon(plot(0.0 to 0.0, 0.001 to 0.001, 0.001 to 0.0, 0.0 to 0.001)))
        // five-pointed star: every turn goes the same way, but twice round
        val star = (0 until 5).map { Math.toRadians(90.0 + 144.0 * it) }.map { 0.001 * cos(it) to 0.001 * sin(it) }
        assertFalse(CommonUtil.isApprovedPolygon(plot(*star.toTypedArray())))
    }

    @Test
    fun fewerThanFourCornersAlwaysPass() {
        assertTrue(CommonUtil.isApprovedPolygon(plot(0.0 to 0.0, 0.001 to 0.0, 0.0 to 0.001)))
        assertTrue(CommonUtil.isApprovedPolygon(plot(0.0 to 0.0, 0.001 to 0.0, 0.002 to 0.0)))
        assertTrue(CommonUtil.isApprovedPolygon(plot()))
    }
}
