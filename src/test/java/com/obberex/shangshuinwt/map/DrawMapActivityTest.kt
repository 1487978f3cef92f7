package com.obberex.shangshuinwt.map

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.obberex.shangshuinwt.FarmServerRule
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.app
import com.obberex.shangshuinwt.drag
import com.obberex.shangshuinwt.idleUntil
import com.obberex.shangshuinwt.offset
import com.obberex.shangshuinwt.tap
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawMapActivityTest {
    @get:Rule
    val farm = FarmServerRule()

    private val origin = LatLng(39.9, 116.4)
    private lateinit var activity: DrawMapActivity
    private lateinit var mapView: MapView

    private fun start() {
        val intent = Intent(app, DrawMapActivity::class.java).putExtra("token", "t").putExtra("lp_id", "7")
        activity = Robolectric.buildActivity(DrawMapActivity::class.java, intent).setup().get()
        mapView = activity.findViewById(R.id.mapView)
        idleUntil { mapView.width > 0 }
        mapView.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(origin, 19f))
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun tapsDrawAPlotWhoseAreaAndPerimeterFollowItsCorners() {
        start()
        val corners = listOf(origin, offset(origin, 100.0, 0.0), offset(origin, 100.0, 100.0), offset(origin, 0.0, 100.0))
        corners.forEach { tap(mapView, it) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_ok).visibility)
        tap(mapView, offset(origin, 2.0, 2.0))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_ok).visibility)
        assertEquals("面积:15.00亩", text(R.id.tvMapArea))
        assertEquals("周长:400.00米", text(R.id.tvMapPerimeter))

        drag(mapView, corners[2], offset(origin, 200.0, 100.0))
        assertEquals("面积:22.50亩", text(R.id.tvMapArea))
        assertEquals("周长:541.42米", text(R.id.tvMapPerimeter))

        activity.findViewById<View>(R.id.rl_delete_map).performClick()
        assertEquals("面积: 0亩", text(R.id.tvMapArea))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_ok).visibility)
    }
}
