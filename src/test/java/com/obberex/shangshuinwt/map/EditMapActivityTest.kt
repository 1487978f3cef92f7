/*
 * Exercises EditMapActivity on a plot that is first added to the farm rule. start opens plot lpaId
 * of lp 7 and returns its map view, while controller stays available so tests can pause and resume
 * the same activity. Tests wait with idleUntilAnswered before reading the drawn outline or opening
 * the confirm dialog. dialogWith finds that dialog as the last SuperDialog holding a given view
 * and returns the whole dialog, so callers can read its other fields.
 */
package com.obberex.shangshuinwt.map

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.obberex.shangshuinwt.FarmServerRule
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.app
import com.obberex.shangshuinwt.dialog.SuperDialog
import com.obberex.shangshuinwt.drag
import com.obberex.shangshuinwt.idleUntil
import com.obberex.shangshuinwt.idleUntilAnswered
import com.obberex.shangshuinwt.offset
import com.obberex.shangshuinwt.placesListedFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditMapActivityTest {
    @get:Rule
    val farm = FarmServerRule()

    private val origin = LatLng(39.9, 116.4)
    /**
     * A 100 × 100 m square, so the stored plot starts at 15.00 mu with a 400 m perimeter.
     */
    private val corners = listOf(origin, offset(origin, 100.0, 0.0), offset(origin, 100.0, 100.0), offset(origin, 0.0, 100.0))
    private lateinit var controller: ActivityController<EditMapActivity>
    private lateinit var activity: EditMapActivity

    private fun start(lpaId: String = "0"): MapView {
        val intent = Intent(app, EditMapActivity::class.java).putExtra("token", "t").putExtra("lp_id", "7").putExtra("lpa_id", lpaId)
        controller = Robolectric.buildActivity(EditMapActivity::class.java, intent).setup()
        activity = controller.get()
        return activity.findViewById(R.id.mapView)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun dialogs() = activity.supportFragmentManager.fragments.filterIsInstance<SuperDialog>()

    /**
     * Adds a plot with a fixed name in the given group, using the square, and returns the new
     * plot's id.
     */
    private fun addPlot(group: String) = farm.addPlot("7", group, "一号地", corners)

    /** The dialog on top once it holds the view [id]. */
    private fun dialogWith(id: Int): View {
        idleUntil("a dialog with view $id") { dialogs().lastOrNull()?.view?.findViewById<View>(id) != null }
        return dialogs().last().view!!
    }

    private fun openConfirm(): View {
        activity.findViewById<View>(R.id.tv_ok).performClick()
        return dialogWith(R.id.btn_commit1)
    }

    @Test
    fun aDraggedCornerOfTheStoredPlotIsSavedToTheServer() {
        val id = addPlot(farm.addGroup("7", "果园"))
        val mapView = start(id)
        idleUntilAnswered()
        // The outline must already show after a pause and resume, before any edit.
        controller.pause().resume()
        assertEquals("面积:15.00亩", text(R.id.tvMapArea))
        assertEquals("周长:400.00米", text(R.id.tvMapPerimeter))
        val corner = mapView.map.projection.toScreenLocation(corners[2])
        // The corner to be dragged must lie within the map view's bounds, or the drag would start
        // outside the map.
        assertTrue("$corner", corner.x in 0 until mapView.width && corner.y in 0 until mapView.height)

        // Moving corner (100, 100) to (50, 100) leaves a trapezoid with sides 100 and 50 and a
        // height of 100: 7500 m², which is 11.25 mu.
        val moved = offset(origin, 50.0, 100.0)
        drag(mapView, corners[2], moved)
        controller.pause().resume() // the user's edit outlasts a trip away from the screen
        idleUntilAnswered()
        assertEquals("面积:11.25亩", text(R.id.tvMapArea))
        val confirm = openConfirm()
        // The confirm dialog comes filled with the stored plot's name and group.
        assertEquals("一号地", confirm.findViewById<TextView>(R.id.et_map_name).text.toString())
        assertEquals("果园", confirm.findViewById<TextView>(R.id.tv_group).text.toString())
        confirm.findViewById<View>(R.id.btn_commit1).performClick()

        idleUntil("the save") { ShadowToast.getTextOfLatestToast() == "编辑成功" }
        // On success the screen starts the next page with the url extra refresh.
        assertEquals("refresh", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        val saved = farm.post("/landParcelArea/detail", "token" to "t", "lp_id" to "7", "lpa_id" to id)
                .getAsJsonObject("data").getAsJsonArray("landParcelAreaPoints")[2].asJsonObject
        // Point 2 is the dragged corner, and it must be stored within 1 m of where it was dropped.
        val stored = LatLng(saved["lpad_latitude"].asDouble, saved["lpad_longitudde"].asDouble)
        assertTrue("$stored", DistanceUtil.getDistance(stored, moved) < 1.0)
    }

    @Test
    fun aRefusedEditShowsTheServersMessageAndStays() {
        start(addPlot(farm.addGroup("7", "果园")))
        idleUntilAnswered()
        val confirm = openConfirm()
        // A blank name is refused in the reply, and no page is started.
        confirm.findViewById<TextView>(R.id.et_map_name).text = "  "
        confirm.findViewById<View>(R.id.btn_commit1).performClick()
        idleUntil("the server's refusal") { ShadowToast.getTextOfLatestToast() == "请填写地块名称" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theGroupPickerMarksThePlotsOwnGroup() {
        // The plot's own group is added second, so it is row 1, and only that row's iv_three is
        // selected.
        farm.addGroup("7", "菜地")
        start(addPlot(farm.addGroup("7", "果园")))
        idleUntilAnswered()
        openConfirm().findViewById<View>(R.id.rl_three).performClick()
        val rows = dialogWith(R.id.rv_group).findViewById<RecyclerView>(R.id.rv_group)
        idleUntil("the group rows") { rows.findViewHolderForAdapterPosition(1) != null }
        val marked = (0..1).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_three).isSelected }
        assertEquals(listOf(false, true), marked)
    }

    @Test
    fun theTipsShowUntilTheyAreAcknowledged() {
        start()
        idleUntil("the tips") { dialogs().isNotEmpty() }
        dialogs().single().view!!.findViewById<View>(R.id.tv_right_i_know).performClick()
        idleUntil("the tips to close") { dialogs().isEmpty() }
        start()
        idleUntil { true }
        // The second start may show no tips dialog, so the acknowledgement is remembered beyond
        // the first instance.
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun searchListsOnlyPlacesWithAPoint() {
        start()
        // Of the district search's results, only the one that has a point is listed.
        assertEquals(1, placesListedFor(activity, "朝阳"))
    }
}
