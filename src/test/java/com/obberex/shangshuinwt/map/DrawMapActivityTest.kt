/*
 * Exercises DrawMapActivity for plot 7. start zooms the map to 19 over a fixed origin, and each
 * tap added through tap places a plot corner. A tap beside the first corner closes the plot and
 * reveals OK. A closed plot then goes through the confirm dialog, whose name field, group picker
 * and commit button the helpers reach through the topmost fragment's view. The saved result is
 * read back from the farm rule, and tests that need the screen to load groups add them on the rule
 * before start.
 */
package com.obberex.shangshuinwt.map

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.obberex.shangshuinwt.FarmServerRule
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.app
import com.obberex.shangshuinwt.drag
import com.obberex.shangshuinwt.idleFor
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
import org.robolectric.shadows.ShadowToast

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
        // Four corners 100 apart on each offset axis make a 100 × 100 m square of 10000 m². At
        // 666.67 m² per mu that shows as 15.00 mu, with a 400 m perimeter.
        val corners = listOf(origin, offset(origin, 100.0, 0.0), offset(origin, 100.0, 100.0), offset(origin, 0.0, 100.0))
        corners.forEach { tap(mapView, it) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_ok).visibility)
        // Tapping 2 off the first corner closes the ring instead of adding a fifth corner, and
        // only then does OK appear.
        tap(mapView, offset(origin, 2.0, 2.0))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_ok).visibility)
        assertEquals("面积:15.00亩", text(R.id.tvMapArea))
        assertEquals("周长:400.00米", text(R.id.tvMapPerimeter))

        // Moving the third corner to (200, 100) makes a trapezoid with parallel sides 100 and 200
        // and a height of 100. Its area is 15000 m² = 22.50 mu, and its perimeter is 100 + 141.42
        // + 200 + 100 = 541.42 m.
        drag(mapView, corners[2], offset(origin, 200.0, 100.0))
        assertEquals("面积:22.50亩", text(R.id.tvMapArea))
        assertEquals("周长:541.42米", text(R.id.tvMapPerimeter))

        // Deleting the drawing resets the area text and hides OK again.
        activity.findViewById<View>(R.id.rl_delete_map).performClick()
        assertEquals("面积: 0亩", text(R.id.tvMapArea))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_ok).visibility)
    }

    /**
     * The same square as in the first test; it is the default for draw and serves as a drag
     * target.
     */
    private val square = listOf(origin, offset(origin, 100.0, 0.0), offset(origin, 100.0, 100.0), offset(origin, 0.0, 100.0))

    /** Taps the corners, then closes the plot with a tap beside the first one. */
    private fun draw(corners: List<LatLng> = square) {
        corners.forEach { tap(mapView, it) }
        tap(mapView, offset(origin, 2.0, 2.0))
    }

    /** The view [id] of the dialog on top, once such a dialog is on top. */
    private fun top(id: Int): View {
        // The view is set inside the polling lambda, so the view found on the last, successful
        // poll is the one returned.
        var view: View? = null
        idleUntil("a dialog holding view $id") {
            // Only the last fragment is searched, so when dialogs are stacked, the one on top is
            // the one looked in.
            view = activity.supportFragmentManager.fragments.lastOrNull()?.view?.findViewById(id)
            view != null
        }
        return view!!
    }

    /** Draws the square and taps tv_ok: the confirm dialog. */
    private fun openConfirm() {
        draw()
        activity.findViewById<View>(R.id.tv_ok).performClick()
        top(R.id.btn_commit1)
    }

    /**
     * Types the name and commits; the confirm dialog must already be on top.
     */
    private fun commit(name: String) {
        (top(R.id.et_map_name) as EditText).setText(name)
        top(R.id.btn_commit1).performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun groupOfTheSavedPlot(): String {
        // single throws unless lp 7 holds exactly one plot. Its lpa_id then fetches the detail,
        // and the detail's lpa_lpag_id is the group.
        val id = farm.plots("7").single().asJsonObject["lpa_id"].asString
        return farm.post("/landParcelArea/detail", "token" to "t", "lp_id" to "7", "lpa_id" to id)
                .getAsJsonObject("data")["lpa_lpag_id"].asString
    }

    @Test
    fun savingRefusesAPlotWithoutNameOrGroup() {
        start()
        openConfirm()
        commit("")
        // An empty name is refused at once, without waiting for any reply.
        assertEquals("请填写地块名称", toast())
        // No group was ever added on the rule, so the named plot is refused next for lacking a
        // group; the second commit comes only after 600 ms of idling.
        idleFor(600)
        commit("北区一号")
        assertEquals("请选择地块分组", toast())
    }

    @Test
    fun savingUploadsThePlotInTheFirstGroupOrShowsTheServersRefusal() {
        val group = farm.addGroup("7", "东区")
        start()
        // Waits until the screen has loaded the rule's only group and taken it as the default.
        idleUntil("the groups") { activity.group_id == group }
        openConfirm()
        // A name of two spaces is not refused at once like the empty one; the same message only
        // arrives later, so the test polls for it.
        commit("  ")
        idleUntil("the server's refusal") { toast() == "请填写地块名称" }
        assertFalse(activity.isFinishing)
        idleFor(600)
        commit("北区一号")
        idleUntil("the upload") { activity.isFinishing }
        assertEquals("添加地块成功", toast())
        val plot = farm.plots("7").single().asJsonObject
        assertEquals("北区一号", plot["lpa_area_name"].asString)
        // The closing tap adds no point, so the square is stored with its four corners.
        assertEquals(4, plot["landParcelAreaPoints"].asJsonArray.size())
        assertEquals(group, groupOfTheSavedPlot())
    }

    @Test
    fun aReplyThatIsNotJsonShowsAFailureAndTheDrawingStays() {
        val group = farm.addGroup("7", "东区")
        start()
        idleUntil("the groups") { activity.group_id == group }
        openConfirm()
        // This is set only after the dialog opens, so only the upload meets the replies that the
        // test's name calls not JSON.
        farm.behindACaptivePortal()
        commit("北区一号")
        idleUntil("the reply") { toast() == "添加地块失败" }
        // A failed upload keeps the activity open with the drawing.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun groupPickerPutsThePlotInTheChosenGroup() {
        farm.addGroup("7", "东区")
        val west = farm.addGroup("7", "西区")
        start()
        openConfirm()
        // rl_three opens the group picker. Row 1 is the second group added, so the pick must
        // override the first-group default.
        top(R.id.rl_three).performClick()
        val rows = top(R.id.rv_group) as RecyclerView
        idleUntil("the group rows") { rows.findViewHolderForAdapterPosition(1) != null }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        top(R.id.btn_commit).performClick()
        // Confirming the pick puts the chosen group's name on the confirm dialog.
        assertEquals("西区", (top(R.id.tv_group) as TextView).text.toString())
        commit("北区一号")
        idleUntil("the upload") { activity.isFinishing }
        assertEquals(west, groupOfTheSavedPlot())
    }

    @Test
    fun groupPickerCreatesANamedGroup() {
        start()
        openConfirm()
        top(R.id.rl_three).performClick()
        // iv_three switches the picker to naming a new group, and committing with no name is
        // refused with a message.
        top(R.id.iv_three).performClick()
        top(R.id.btn_commit).performClick()
        idleUntil("the server's refusal") { toast() == "请输入分组名称" }
        (top(R.id.et_group_name) as EditText).setText("南区")
        top(R.id.btn_commit).performClick()
        assertEquals("南区", (top(R.id.tv_group) as TextView).text.toString())
        // The created group is the only one in lp 7, and it becomes the activity's group_id.
        val group = farm.post("/landParcelAreaGroup/list", "token" to "t", "lp_id" to "7").getAsJsonArray("data").single().asJsonObject
        assertEquals("南区", group["lpag_group_name"].asString)
        assertEquals(group["lpag_id"].asString, activity.group_id)
    }

    @Test
    fun searchListsMatchingPlacesAndAChosenOneCentresTheMap() {
        start()
        activity.findViewById<View>(R.id.iv_search).performClick()
        activity.findViewById<EditText>(R.id.et_title).setText("公园")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for row 3 makes sure all four matches are bound before they are read.
        idleUntil("the places") { list.findViewHolderForAdapterPosition(3) != null }
        assertEquals(4, list.adapter!!.itemCount)
        val rows = (0..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("朝阳公园", "奥林匹克森林公园", "人民公园", "浣花溪公园"),
                rows.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        assertEquals("上海市黄浦区", rows[2].findViewById<TextView>(R.id.tv_content).text.toString())
        // Picking a row centres the map on its point at zoom 20, puts its name in the title and
        // hides the list.
        rows[1].performClick()
        assertEquals(LatLng(40.021587, 116.398453), mapView.map.mapStatus.target)
        assertEquals(20f, mapView.map.mapStatus.zoom)
        assertEquals("奥林匹克森林公园", text(R.id.tv_title))
        assertEquals(View.GONE, list.visibility)
        assertEquals(1, placesListedFor(activity, "朝阳")) // 朝阳区 has no point to centre on
    }

    @Test
    fun drawingTipsShowUntilTheirFirstDismissal() {
        start()
        top(R.id.tv_right_i_know).performClick()
        idleUntil("the tips to close") { activity.supportFragmentManager.fragments.isEmpty() }
        // A second activity instance shows no tips, so the dismissal outlives the first instance.
        start()
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun leavingTheConfirmDialogAsksFirst() {
        start()
        openConfirm()
        // Cancelling the confirm dialog asks before leaving: btn_cancel keeps the screen open, and
        // btn_commit finishes it.
        top(R.id.btn_cancel1).performClick()
        top(R.id.btn_cancel).performClick()
        top(R.id.btn_cancel1).performClick()
        assertFalse(activity.isFinishing)
        top(R.id.btn_commit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aConcavePlotShowsTheConvexTipUntilMadeConvex() {
        start()
        val dent = offset(origin, 50.0, 30.0)
        // The third corner at (50, 30) lies inside the triangle formed with its neighbours (100,
        // 0) and (0, 100), since 50 + 30 < 100, so the outline is concave there.
        draw(listOf(origin, offset(origin, 100.0, 0.0), dent, offset(origin, 0.0, 100.0)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_tip).visibility)
        // Moving that corner to (100, 100) turns the outline into the convex square, and the tip
        // goes away.
        drag(mapView, dent, square[2])
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_tip).visibility)
    }
}
