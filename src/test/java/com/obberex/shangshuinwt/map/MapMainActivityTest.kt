/*
 * Exercises MapMainActivity. start builds it from key–value extras and keeps both the activity and
 * its bdMapView. Plots are added to the farm rule as 100 × 100 squares through addSquare. nextUrl
 * reads the url extra of the next activity the screen started, or gives null when none was
 * started. Taps on the map and clicks on tabs or back are checked only through these started
 * pages.
 */
package com.obberex.shangshuinwt.map

import android.content.Intent
import android.support.design.widget.TabLayout
import android.view.View
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.obberex.shangshuinwt.FarmServerRule
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.app
import com.obberex.shangshuinwt.dialog.SuperDialog
import com.obberex.shangshuinwt.grantLocation
import com.obberex.shangshuinwt.idleUntil
import com.obberex.shangshuinwt.idleUntilAnswered
import com.obberex.shangshuinwt.offset
import com.obberex.shangshuinwt.tap
import com.obberex.shangshuinwt.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MapMainActivityTest {
    @get:Rule
    val farm = FarmServerRule()

    private val origin = LatLng(39.9, 116.4)
    private lateinit var activity: MapMainActivity
    private lateinit var mapView: MapView

    private fun start(vararg extras: Pair<String, String>): ActivityController<MapMainActivity> {
        val intent = Intent(app, MapMainActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(MapMainActivity::class.java, intent).setup().also {
            activity = it.get()
            mapView = activity.findViewById(R.id.bdMapView)
        }
    }

    /**
     * sw is the corner at offset (0, 0), and the other three corners go 100 along each offset
     * axis.
     */
    private fun addSquare(group: String, name: String, sw: LatLng): String {
        val corners = listOf(sw, offset(sw, 100.0, 0.0), offset(sw, 100.0, 100.0), offset(sw, 0.0, 100.0))
        return farm.addPlot("7", group, name, corners)
    }

    private fun nextUrl() = shadowOf(activity).nextStartedActivity?.getStringExtra("url")

    @Test
    fun storedPlotsAreFramedAndATapOpensThePageOfThePlotUnderIt() {
        val group = farm.addGroup("7", "果园")
        addSquare(group, "一号地", origin)
        val second = addSquare(group, "二号地", offset(origin, 200.0, 0.0))
        start("token" to "t", "lp_id" to "7")
        val ne = offset(origin, 300.0, 100.0)
        // The plots span (0, 0) to (300, 100), and the map counts as framing them once its centre
        // lies inside that box.
        idleUntil("the map to frame the plots") {
            val t = mapView.map.mapStatus.target
            t.latitude in origin.latitude..ne.latitude && t.longitude in origin.longitude..ne.longitude
        }
        // (250, 50) lies inside the second square, which spans 200 to 300.
        tap(mapView, offset(origin, 250.0, 50.0))
        assertEquals("http://h5.farm-portal.example/Farms_v2/map/parcels/$second", nextUrl())
        // (150, 50) falls in the gap between the squares, from 100 to 200, so nothing opens.
        tap(mapView, offset(origin, 150.0, 50.0))
        assertNull(nextUrl())
    }

    @Test
    fun aFarmWithoutPlotsLeavesNoOldPlotToTap() {
        addSquare(farm.addGroup("7", "果园"), "一号地", origin)
        val controller = start("token" to "t", "lp_id" to "7")
        idleUntilAnswered()
        // The new intent switches to lp 8, which has no plots. A tap where lp 7's square was must
        // open nothing, which shows the old outline was dropped.
        controller.pause().newIntent(Intent().putExtra("token", "t").putExtra("lp_id", "8")).resume()
        idleUntilAnswered()
        tap(mapView, offset(origin, 50.0, 50.0))
        assertNull(nextUrl())
    }

    @Test
    fun withoutPlotsTheTipsShowUntilAcknowledgedAndTheMapCentresOnTheUser() {
        grantLocation(30.25, 120.15)
        start("token" to "t", "lp_id" to "7")
        // With no plots the map centres on the granted location, and the wait keys on the zoom
        // reaching 20.
        idleUntil("the location") { mapView.map.mapStatus.zoom == 20f }

        assertEquals(LatLng(30.25, 120.15), mapView.map.mapStatus.target)
        val tips = activity.supportFragmentManager.fragments.filterIsInstance<SuperDialog>().single()
        tips.view!!.findViewById<View>(R.id.tv_right_i_know).performClick()
        idleUntil("the tips to close") { activity.supportFragmentManager.fragments.isEmpty() }
        // Acknowledging stores false under CAN_SHOW_MAP_TIPS; the read here defaults to true.
        assertFalse(PreferenceUtils.getPrefBoolean(app, "CAN_SHOW_MAP_TIPS", true))
    }

    @Test
    fun tabsAndBackOpenTheirPages() {
        start()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayoutMap)
        // Tabs 1 to 4 are selected in turn, each followed by reading the page it started; tab 0 is
        // never selected.
        val urls = (1..4).map { tabs.getTabAt(it)!!.select(); nextUrl() }
        val page = "http://h5.farm-portal.example/Farms_v2/"
        assertEquals(listOf("statistics", "checkWork", "plant", "archives").map { page + it }, urls)
        activity.findViewById<View>(R.id.ivBack).performClick()
        // Back starts the next page with the url extra goBack.
        assertEquals("goBack", nextUrl())
    }
}
