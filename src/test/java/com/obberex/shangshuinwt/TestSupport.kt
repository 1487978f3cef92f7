package com.obberex.shangshuinwt

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.zhy.http.okhttp.OkHttpUtils
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.XClickUtil
import farmserver.FarmServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** The farm server from stubs/ on a loopback port, with the app's setting pointed at it. */
class FarmServerRule(private val newest: String = BuildConfig.VERSION_NAME) : ExternalResource() {
    lateinit var server: FarmServer
    lateinit var root: String
    private var portal: HttpServer? = null

    override fun before() {
        // XClickUtil keeps the last tap in a static field, which outlives a test while
        // Robolectric's clock starts again: a tap on a view without id makes it forget that tap.
        XClickUtil.isFastDoubleClick(View(app), 0)
        server = FarmServer(newest)
        root = "http://127.0.0.1:" + server.start(0)
        System.setProperty(Api.SERVER_PROPERTY, root)
    }

    override fun after() {
        server.stop()
        portal?.stop(0)
        System.clearProperty(Api.SERVER_PROPERTY)
    }

    /** A form POST to the server, answered at once: for setting up data and reading it back. */
    fun post(path: String, vararg params: Pair<String, String>): JsonObject {
        val body = FormBody.Builder()
        params.forEach { body.add(it.first, it.second) }
        val request = Request.Builder().url(root + path).post(body.build()).build()
        OkHttpClient().newCall(request).execute().use {
            return JsonParser.parseString(it.body()!!.string()).asJsonObject
        }
    }

    /** A new group of the farm; returns its id. */
    fun addGroup(lpId: String, name: String): String =
            post("/landParcelAreaGroup/add", "token" to "t", "name" to name, "lp_id" to lpId)
                    .getAsJsonObject("data")["lpag_id"].asString

    /** A plot of the farm with these corners; returns its id. */
    fun addPlot(lpId: String, group: String, name: String, corners: List<LatLng>): String {
        val points = corners.joinToString(",", "[", "]") { "{\"latitude\":${it.latitude},\"longitudde\":${it.longitude}}" }
        return post("/landParcelArea/add", "token" to "t", "lp_id" to lpId, "name" to name, "group_id" to group,
                "points" to points).getAsJsonObject("data")["lpa_id"].asString
    }

    fun plots(lpId: String) =
            post("/landParcelArea/list", "token" to "t", "lp_id" to lpId).getAsJsonArray("data")

    /** The field [name] of the farm [lpId], as the server keeps it. */
    fun farmField(lpId: String, name: String): Any? {
        val made = (server.javaClass.getDeclaredField("farms").apply { isAccessible = true }.get(server) as Map<*, *>)[lpId]!!
        return made.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(made)
    }

    /** From now on the app reaches a captive portal, which answers every request with its HTML page. */
    fun behindACaptivePortal() {
        portal = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                val page = "<html><body>请先登录无线网络</body></html>".toByteArray()
                exchange.sendResponseHeaders(200, page.size.toLong())
                exchange.responseBody.use { it.write(page) }
            }
            start()
        }
        System.setProperty(Api.SERVER_PROPERTY, "http://127.0.0.1:" + portal!!.address.port)
    }
}

val app: Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until the condition holds: server answers come from OkHttp's threads. */
fun idleUntil(what: String = "the condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(5)
    }
}

/** Runs the main looper until every request the app sent has been answered. */
fun idleUntilAnswered() {
    val client = OkHttpUtils::class.java.getDeclaredField("CLIENT").apply { isAccessible = true }.get(null) as OkHttpClient
    idleUntil("the server's answers") { client.dispatcher().runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** How many places a map screen's search lists for [keyword]. */
fun placesListedFor(activity: Activity, keyword: String): Int {
    activity.findViewById<EditText>(R.id.et_title).setText(keyword)
    shadowOf(Looper.getMainLooper()).idle()
    return activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount
}

/** Lets the main looper's clock pass, so that views take the next tap. */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun grantLocation(latitude: Double? = null, longitude: Double? = null) {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    if (latitude != null && longitude != null) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.time = System.currentTimeMillis()
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }
}

/** The point [east] and [north] metres from [from]. */
fun offset(from: LatLng, east: Double, north: Double): LatLng {
    val r = 6371000.0
    return LatLng(from.latitude + Math.toDegrees(north / r),
            from.longitude + Math.toDegrees(east / (r * Math.cos(Math.toRadians(from.latitude)))))
}

private fun touch(view: View, action: Int, p: Point) {
    val now = SystemClock.uptimeMillis()
    val event = MotionEvent.obtain(now, now, action, p.x.toFloat(), p.y.toFloat(), 0)
    view.dispatchTouchEvent(event)
    event.recycle()
}

/** A finger's tap on the map at the point. */
fun tap(mapView: MapView, at: LatLng) {
    val p = mapView.map.projection.toScreenLocation(at)
    touch(mapView, MotionEvent.ACTION_DOWN, p)
    touch(mapView, MotionEvent.ACTION_UP, p)
}

/** A finger pressing the map at [from] and moving to [to]. */
fun drag(mapView: MapView, from: LatLng, to: LatLng) {
    val projection = mapView.map.projection
    val start = projection.toScreenLocation(from)
    val end = projection.toScreenLocation(to)
    touch(mapView, MotionEvent.ACTION_DOWN, start)
    touch(mapView, MotionEvent.ACTION_MOVE, Point((start.x + end.x) / 2, (start.y + end.y) / 2))
    touch(mapView, MotionEvent.ACTION_MOVE, end)
    touch(mapView, MotionEvent.ACTION_UP, end)
}
