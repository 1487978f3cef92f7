/*
 * Drives CreateFarmActivity under Robolectric with the farm rule active. Each test starts the
 * screen from an Intent carrying a token and a nickName. It then zooms the map around the park,
 * taps beside it and waits for the address fields to fill before acting on the OK button. The
 * helpers must run in that order, because tapNearThePark reads the activity that start sets, and
 * later steps reuse the mapView it looks up.
 */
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
import com.obberex.shangshuinwt.placesListedFor
import com.obberex.shangshuinwt.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateFarmActivityTest {
    @get:Rule
    val farm = FarmServerRule()

    private val park = LatLng(39.944268, 116.483187) // 朝阳公园 in the place list
    /**
     * The first tap lands on this point, 20 along offset's first axis from the park;
     * theFarmIsMadeWhereTheMarkerWasDropped starts its drag from exactly here, so the two must
     * stay the same point.
     */
    private val tapped = offset(park, 20.0, 0.0)
    private lateinit var activity: CreateFarmActivity
    private lateinit var mapView: MapView

    private fun start(token: String) {
        val intent = Intent(app, CreateFarmActivity::class.java).putExtra("token", token).putExtra("nickName", "张三")
        activity = Robolectric.buildActivity(CreateFarmActivity::class.java, intent).setup().get()
    }

    private fun tapNearThePark() {
        mapView = activity.findViewById(R.id.mapView)
        // Setting the map status and tapping wait for layout, so the tap has a sized map view to
        // land in.
        idleUntil { mapView.width > 0 }
        mapView.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(park, 17f))
        tap(mapView, tapped)
        // The address fields fill only some time after the tap, so this polls rather than reading
        // them at once.
        idleUntil("the address") { text(R.id.tv_address).isNotEmpty() }
    }

    private fun view(id: Int) = activity.findViewById<TextView>(id)
    private fun text(id: Int) = view(id).text.toString()
    private fun okEnabled() = view(R.id.tv_ok).isEnabled

    @Test
    fun okNeedsAnAddressADetailAndAFarmName() {
        start("t")
        assertFalse(okEnabled())
        tapNearThePark()
        assertEquals("北京市北京市朝阳区", text(R.id.tv_address))
        assertEquals("朝阳公园南路朝阳公园附近", text(R.id.et_address_detail))
        assertTrue(okEnabled())
        // Each of the three fields gates OK on its own: blanking any one disables it, and
        // restoring its old text enables it again.
        for (id in listOf(R.id.tv_address, R.id.et_address_detail, R.id.et_farm_name)) {
            val filled = text(id)
            view(id).text = ""
            assertFalse(okEnabled())
            view(id).text = filled
            assertTrue(okEnabled())
        }
        // The prompt shown when no location is known counts as no address, even though the field
        // is not empty.
        view(R.id.tv_address).text = "未获取位置信息，请点击地图重新获取"
        assertFalse(okEnabled())
    }

    @Test
    fun aRefusedFarmShowsTheServersMessageAndStays() {
        start("") // a page that is not signed in hands over an empty token
        tapNearThePark()
        assertTrue(okEnabled())
        view(R.id.tv_ok).performClick()
        idleUntil("the reply") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // The refusal leaves the screen open instead of finishing it with a result.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theFarmIsMadeWhereTheMarkerWasDropped() {
        start("t")
        tapNearThePark()
        val dropped = offset(park, 20.0, 100.0)
        // Dragging moves the marker 100 further along offset's second axis, and the saved farm
        // must take the dropped point rather than the tapped one.
        drag(mapView, tapped, dropped)
        view(R.id.tv_ok).performClick()
        idleUntil("the farm") { activity.isFinishing }
        val lpId = shadowOf(activity).resultIntent.getStringExtra("lpId")!!
        // A tolerance of 1e-4 degrees of latitude is roughly 11 m on the ground.
        assertEquals(dropped.latitude, (farm.farmField(lpId, "lat") as String).toDouble(), 1e-4)
    }

    @Test
    fun searchListsOnlyPlacesWithAPoint() {
        start("t")
        // A search for the district name lists just one place, because entries without a point are
        // left out.
        assertEquals(1, placesListedFor(activity, "朝阳"))
    }
}
