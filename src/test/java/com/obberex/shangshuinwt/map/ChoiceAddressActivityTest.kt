/*
 * Robolectric tests of the address picker screen. The setup opens it at one address, zooms to a
 * park and taps 20 m east of it, waiting until the address line shows the new district, so each
 * test starts from that picked point. The tests check when OK is enabled, what the result intent
 * carries, that a drag moves the point, that the later of two quick taps sets the address, and
 * that a search typed just before the screen is destroyed is not run.
 */
package com.obberex.shangshuinwt.map

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.app
import com.obberex.shangshuinwt.drag
import com.obberex.shangshuinwt.idleUntil
import com.obberex.shangshuinwt.offset
import com.obberex.shangshuinwt.placesListedFor
import com.obberex.shangshuinwt.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ChoiceAddressActivityTest {
    private val park = LatLng(39.944268, 116.483187) // 朝阳公园 in the place list
    /**
     * The point the setup taps, whose latitude the result must carry.
     */
    private val picked = offset(park, 20.0, 0.0)
    private lateinit var controller: ActivityController<ChoiceAddressActivity>
    private lateinit var activity: ChoiceAddressActivity
    private lateinit var mapView: MapView

    /** Opened at 天安门, then a tap near 朝阳公园 picks the new address. */
    @Before
    fun pickAnAddress() {
        // Starts with a full address at 天安门, so the tap near the park visibly replaces it.
        val intent = Intent(app, ChoiceAddressActivity::class.java).putExtra("needreload", "1")
                .putExtra("latitude", "39.909604").putExtra("longitude", "116.403958")
                .putExtra("address", "北京市北京市东城区").putExtra("address_detail", "东长安街")
        controller = Robolectric.buildActivity(ChoiceAddressActivity::class.java, intent).setup()
        activity = controller.get()
        mapView = activity.findViewById(R.id.mapView)
        // The projection needs a laid-out map; before it has a width, no screen point can be
        // computed.
        idleUntil { mapView.width > 0 }
        // At zoom 17 the park and a point 20 m away land on distinct pixels.
        mapView.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(park, 17f))
        tap(mapView, picked)
        // The address arrives asynchronously, so the looper runs until the district text appears.
        idleUntil("the address") { text(R.id.tv_address) == "北京市北京市朝阳区" }
    }

    private fun view(id: Int) = activity.findViewById<TextView>(id)
    private fun text(id: Int) = view(id).text.toString()
    private fun okEnabled() = view(R.id.tv_ok).isEnabled

    @Test
    fun okNeedsBothAddressLinesAndNotTheTip() {
        // The detail line filled in from the tap.
        assertEquals("朝阳公园南路朝阳公园附近", text(R.id.tv_address_detail))
        assertTrue(okEnabled())
        // An empty detail line turns OK off.
        view(R.id.tv_address_detail).text = ""
        assertFalse(okEnabled())
        view(R.id.tv_address_detail).text = "东门"
        view(R.id.tv_address).text = ""
        assertFalse(okEnabled())
        // This tip text counts as no address, so OK stays off.
        view(R.id.tv_address).text = "未获取位置信息，请点击地图重新获取"
        assertFalse(okEnabled())
    }

    @Test
    fun theDetailPlaceholderIsSentAsEmpty() {
        // What the app shows when the geocoder finds no street; the stand-in's places all have one.
        view(R.id.tv_address_detail).text = "未获取位置信息"
        // The placeholder counts as filled for enabling OK, yet the result sends it empty.
        assertTrue(okEnabled())
        view(R.id.tv_ok).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("", result.resultIntent.getStringExtra("address_detail"))
        assertEquals("北京市北京市朝阳区", result.resultIntent.getStringExtra("address"))
        // 1e-4 degrees of latitude is about 11 m, room for the pixel rounding of the tap.
        assertEquals(picked.latitude, result.resultIntent.getStringExtra("latitude")!!.toDouble(), 1e-4)
    }

    @Test
    fun aDraggedMarkerSendsWhereItWasDropped() {
        val dropped = offset(park, 20.0, 100.0)
        // Moves the marker from the picked point 100 m north.
        drag(mapView, picked, dropped)
        // Idle so the drop is handled before OK reads the position.
        shadowOf(activity.mainLooper).idle()
        view(R.id.tv_ok).performClick()
        val result = shadowOf(activity).resultIntent
        // Only latitude is checked, as the drop moved the point north only.
        assertEquals(dropped.latitude, result.getStringExtra("latitude")!!.toDouble(), 1e-4)
    }

    @Test
    fun theNewestOfTwoQuickTapsGetsTheAddress() {
        val square = LatLng(39.909604, 116.403958) // 天安门广场
        // Zoom 12 keeps both the square and the park on screen for the two taps.
        mapView.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(square, 12f))
        tap(mapView, park)
        // Both taps happen before the looper runs, so both answers are pending at once.
        tap(mapView, square)
        shadowOf(activity.mainLooper).idle()
        // 东城区 is the square's district; the park's 朝阳区 here would mean the first tap's answer won.
        assertEquals("北京市北京市东城区", text(R.id.tv_address))
    }

    @Test
    fun searchListsOnlyPlacesWithAPointAndStopsWithTheScreen() {
        // One place matching 朝阳 is listed.
        assertEquals(1, placesListedFor(activity, "朝阳"))
        view(R.id.et_title).text = "公园"
        // The new search text goes in, then the screen is destroyed before the looper runs.
        controller.pause().stop().destroy()
        shadowOf(activity.mainLooper).idle()
        // Still the 朝阳 result: the search for 公园 did not run after destroy.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
