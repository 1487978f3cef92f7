/*
 * Exercises MainActivity, which hosts the web page. start builds it and keeps it in main, and web
 * reaches the shadow of the platform WebView behind mWebView. page reads the last URL that WebView
 * loaded, which is how each test sees what the page was told. The page's bridges are fetched by
 * name from that WebView and invoked reflectively through call. Screens they start are built from
 * the started intent and driven, then their result is handed back with receiveResult before page
 * is checked.
 */
package com.obberex.shangshuinwt.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.obberex.shangshuinwt.FarmServerRule
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.app
import com.obberex.shangshuinwt.grantLocation
import com.obberex.shangshuinwt.idleUntil
import com.obberex.shangshuinwt.idleUntilAnswered
import com.obberex.shangshuinwt.map.ChoiceAddressActivity
import com.obberex.shangshuinwt.map.CreateFarmActivity
import com.obberex.shangshuinwt.map.DrawMapActivity
import com.obberex.shangshuinwt.map.EditMapActivity
import com.obberex.shangshuinwt.map.MapMainActivity
import com.obberex.shangshuinwt.offset
import com.obberex.shangshuinwt.tap
import com.obberex.shangshuinwt.utils.JsCallShareHelper
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val farm = FarmServerRule()

    private lateinit var main: MainActivity
    /**
     * mWebView.view is cast to the platform WebView so that Robolectric's WebView shadow can
     * report loads, history and interfaces.
     */
    private val web get() = shadowOf(main.mWebView.view as android.webkit.WebView)
    private val page: String get() = web.lastLoadedUrl
    private val toast: String? get() = ShadowToast.getTextOfLatestToast()

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { main = it.get() }

    private fun bridge(name: String = "android") = web.getJavascriptInterface(name)

    /**
     * Picks the first public method with that name and argument count and invokes it. With
     * overloads of equal arity, the choice follows getMethods order, which Java leaves
     * unspecified.
     */
    private fun Any.call(name: String, vararg args: Any): Any? =
            javaClass.methods.first { it.name == name && it.parameterCount == args.size }.invoke(this, *args)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Runs the tasks queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadsTheHomeOrTheGivenUrlAndFollowsGoBackAndRefresh() {
        start()
        assertEquals(MainActivity.WebViewUrl, page)
        val controller = start(Intent(app, MainActivity::class.java).putExtra("url", "http://h/a"))
        assertEquals("http://h/a", page)
        web.pushEntryToHistory("http://h/a")
        web.pushEntryToHistory("http://h/b")
        // goBack steps from b back to a in the history; refresh reloads once instead of loading a
        // URL.
        controller.pause().newIntent(Intent().putExtra("url", "goBack")).resume()
        assertEquals("http://h/a", main.mWebView.url)
        controller.pause().newIntent(Intent().putExtra("url", "refresh")).resume()
        assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun offersAnUpdateOnlyWhenTheServerHasANewerVersion() {
        start()
        idleUntilAnswered()
        // The default rule offers no newer version, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog())

        // A second rule built with a newer version is applied by hand, so only the start inside
        // evaluate sees that version.
        val newer = FarmServerRule("9.9.9")
        newer.apply(object : Statement() {
            override fun evaluate() {
                start()
                idleUntil("the update dialog") { ShadowDialog.getLatestDialog() != null }
                val dialog = ShadowDialog.getLatestDialog()
                assertEquals("发现新版本 9.9.9", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
                assertEquals("修复了已知问题\n优化了地块绘制", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
                dialog.findViewById<View>(R.id.tv_update).performClick()
                val download = shadowOf(main).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, download.action)
                // Tapping update opens the APK for that version under the rule's root with
                // ACTION_VIEW.
                assertEquals(newer.root + "/download/shangshuinwt-9.9.9.apk", download.dataString)
            }
        }, Description.EMPTY).evaluate()
    }

    /**
     * Installs the PlatformFileChooserParams shadow so the picker's result can be parsed in this
     * test.
     */
    @Test
    @Config(shadows = [PlatformFileChooserParams::class])
    fun aPickedPhotoReachesThePageAndACancelledPickOrPhotoGivesNull() {
        start()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Collects each value the page's callback receives, adding null when the callback is given
        // null.
        val received = mutableListOf<List<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
        }
        // Opens the chooser, checks that its popup is showing and taps one of its items.
        fun choose(item: Int) {
            main.mWebView.webChromeClient.onShowFileChooser(main.mWebView,
                    ValueCallback<Array<Uri>> { received += it?.toList() }, params)
            val popup = shadowOf(app).latestPopupWindow
            assertTrue(popup.isShowing)
            popup.contentView.findViewById<View>(item).performClick()
        }

        choose(R.id.item_popupwindows_Photo)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(MainActivity.REQUEST_SELECT_FILE, started.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val photo = Uri.parse("content://media/external/images/media/1")
        // An OK result with the photo as data reaches the callback as a one-element list.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Cancelling from the popup answers the callback with null.
        choose(R.id.item_popupwindows_cancel)
        choose(R.id.item_popupwindows_camera)
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(MainActivity.RC_TAKE_PHOTO, camera.requestCode)
        // A cancelled capture also answers null, giving the expected [[photo], null, null].
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(photo), null, null), received)
    }

    @Test
    fun signInLinksGoThroughUmengTheFarmsLinksLoadAndOthersOpenOutside() {
        start()
        fun open(url: String) = main.mWebView.webViewClient.shouldOverrideUrlLoading(main.mWebView, url)
        // For each login type with no matching app installed, the page shows that the device does
        // not support it.
        mapOf("qq" to "QQ", "wx" to "微信", "wb" to "新浪微博").forEach { (type, name) ->
            open("http://h/login?type=$type")
            assertEquals("当前设备不支持${name}登录", toast)
        }
        // Once the qq type's package is installed, the attempt goes on, and after idling it
        // reports failure.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        open("http://h/login?type=qq")
        idle()
        assertEquals("失败", toast)
        val news = MainActivity.WebViewUrl + "/news"
        // A link under WebViewUrl loads in the page; any other link is not loaded there but opened
        // by an outside activity.
        open(news)
        assertEquals(news, page)
        open("http://ads.example/win")
        assertEquals(news, page)
        assertEquals("http://ads.example/win", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun aShareTellsThePageItStartedAndToastsItsFailure() {
        start()
        (bridge("androidUmengShare") as JsCallShareHelper).share("wx", "标题", "内容", "http://h/a")
        idle()
        // After idling, the page has been sent shareback() and the failure is toasted.
        assertEquals("javascript:shareback()", page)
        assertEquals("分享失败", toast)
    }

    @Test
    fun mapBridgesOpenTheMapScreensWithTheirExtras() {
        start()
        fun opened(screen: Class<*>, vararg extras: Pair<String, String>) {
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            extras.forEach { assertEquals(it.second, intent.getStringExtra(it.first)) }
        }
        // The third argument becomes role, needreload or lpa_id, depending on the bridge.
        bridge().call("startMap", "t", "7", "admin")
        opened(MapMainActivity::class.java, "token" to "t", "lp_id" to "7", "role" to "admin")
        bridge().call("startAddMap", "t", "7", "1")
        opened(DrawMapActivity::class.java, "token" to "t", "lp_id" to "7", "needreload" to "1")
        bridge().call("startEditMap", "t", "7", "9")
        opened(EditMapActivity::class.java, "token" to "t", "lp_id" to "7", "lpa_id" to "9")
    }

    @Test
    fun createFarmMakesTheFarmOnTheServerAndHandsItsIdToThePage() {
        grantLocation(39.944268, 116.483187)
        start()
        // The fourth argument becomes the farm's memberId, and the fifth prefills the farm name.
        bridge().call("createFarm", "t", "0", "110105", "42", "张三")
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(MainActivity.CREATE_FARM_ACTIVITY, started.requestCode)
        val create = Robolectric.buildActivity(CreateFarmActivity::class.java, started.intent).setup().get()
        // The address fields fill from the granted location.
        idleUntil("the address") { text(create, R.id.tv_address).isNotEmpty() }
        assertEquals("北京市北京市朝阳区", text(create, R.id.tv_address))
        assertEquals("朝阳公园南路朝阳公园附近", text(create, R.id.et_address_detail))
        assertEquals("张三", text(create, R.id.et_farm_name))
        create.findViewById<View>(R.id.tv_ok).performClick()
        idleUntil("the server's reply") { create.isFinishing }

        val result = shadowOf(create).resultIntent
        val lpId = result.getStringExtra("lpId")!!
        // The stored farm name is the prefilled nickname followed by 的农场, even though the field
        // shows the nickname alone.
        assertEquals(listOf("张三的农场", "北京市北京市朝阳区", "42"),
                listOf("farmName", "address", "memberId").map { farm.farmField(lpId, it) })
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        // The page is given the new farm's id through completeCreation.
        assertEquals("javascript:completeCreation(\"$lpId\")", page)
    }

    @Test
    fun choiceAddressHandsTheTappedPlaceToThePage() {
        val lake = LatLng(30.259244, 120.149254)
        val near = offset(lake, 8.0, 6.0)
        start()
        // The map opens at a point offset 8 and 6 from the lake; the tap on the lake itself
        // decides the result.
        bridge().call("choiceAddress", "0", "${near.latitude}", "${near.longitude}", "北京市", "东长安街")
        val started = shadowOf(main).nextStartedActivityForResult
        val choice = Robolectric.buildActivity(ChoiceAddressActivity::class.java, started.intent).setup().get()
        val mapView = choice.findViewById<MapView>(R.id.mapView)
        idleUntil { mapView.width > 0 }
        tap(mapView, lake)
        idleUntil("the address") { text(choice, R.id.tv_address) == "浙江省杭州市西湖区" }
        choice.findViewById<View>(R.id.tv_ok).performClick()

        val result = shadowOf(choice).resultIntent
        val lat = result.getStringExtra("latitude")!!
        val lng = result.getStringExtra("longitude")!!
        // The coordinates come back as strings and must match the tapped point within 1e-5
        // degrees.
        assertEquals(lake.latitude, lat.toDouble(), 1e-5)
        assertEquals(lake.longitude, lng.toDouble(), 1e-5)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        // The page callback gets the latitude, the longitude, the region line and the detail line,
        // in that order.
        assertEquals("javascript:choiceAddressCallback(\"$lat\",\"$lng\",\"浙江省杭州市西湖区\",\"北山街西湖附近\")", page)
    }

    @Test
    fun checkLocationTellsThePageWhetherTheUserIsInsideTheCircle() {
        grantLocation(39.9, 116.4)
        start()
        // At latitude 39.9, one degree of longitude is about 111320 × cos 39.9° ≈ 85400 m. So
        // 116.4005 is about 43 m from the user, inside the 100 m circle, and 116.41 is about 854 m
        // away, outside it.
        for ((longitude, inside) in listOf("116.4005" to true, "116.41" to false)) {
            // Blanking the page first stops the previous round's callback from satisfying the
            // wait.
            main.mWebView.loadUrl("about:blank")
            bridge().call("checkLocation", "39.9", longitude, "100")
            idleUntil("the check") { page.startsWith("javascript:checkLocationCallBack") }
            assertEquals("javascript:checkLocationCallBack($inside)", page)
        }
    }

    @Test
    fun didLocationActionSendsTheLastKnownLocationToThePage() {
        grantLocation(39.9, 116.4)
        start()
        bridge().call("didLocationAction")
        idleUntil("the location") { page.startsWith("javascript:androidSetLocation") }
        // Longitude comes before latitude in the call.
        assertEquals("javascript:androidSetLocation(116.4,39.9)", page)
    }

    @Test
    fun agreeingToThePolicyIsRemembered() {
        start()
        assertEquals(false, bridge().call("isAgreePolicy"))
        bridge().call("AgreePolicy")
        // The agreement survives into a new activity instance.
        start()
        assertEquals(true, bridge().call("isAgreePolicy"))
    }

    @Test
    fun backGoesBackInTheWebHistoryThenQuitsOnASecondPressWithinTwoSeconds() {
        start()
        web.pushEntryToHistory("http://h/a")
        web.pushEntryToHistory("http://h/b")
        // The first back press steps back in the web history instead of prompting.
        main.onBackPressed()
        assertEquals("http://h/a", main.mWebView.url)
        main.onBackPressed()
        assertEquals("再按一次返回键退出程序", toast)
        assertFalse(main.isFinishing)
        // A second press right after the prompt, with no time advanced, finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}

/** Robolectric has no WebView provider, whose parseResult turns a picker's result into the page's uris. */
@Implements(android.webkit.WebChromeClient.FileChooserParams::class)
class PlatformFileChooserParams {
    companion object {
        /**
         * Returns the data URI as a one-element array for RESULT_OK and null for any other code;
         * it also returns null when the OK intent or its data is null.
         */
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
                if (resultCode == Activity.RESULT_OK) data?.data?.let { arrayOf(it) } else null
    }
}
