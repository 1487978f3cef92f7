/*
 * Hosts one X5 WebView page inside an activity and links it to native features: third-party login,
 * sharing, map and farm screens, dialing, location checks, photo upload, status-bar color and an
 * update prompt. Pages call native code through three JavaScript interface objects, and native
 * code answers by loading "javascript:..." calls into the page. shouldOverrideUrlLoading filters
 * navigation, and one-off commands in the "url" extra are held in targetUrl until loadUrl uses
 * them. A file upload passes its pending WebView callback through a popup, permission requests and
 * onActivityResult, and the isInit flag decides which step answers it. Location requests go from
 * requestPermission to initLocation and then to one of two listeners.
 */
package com.obberex.shangshuinwt.ui

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.SpatialRelationUtil
import com.obberex.shangshuinwt.BuildConfig
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.UpdateInfoBean
import com.obberex.shangshuinwt.getFileUri
import com.obberex.shangshuinwt.map.ChoiceAddressActivity
import com.obberex.shangshuinwt.map.CreateFarmActivity
import com.obberex.shangshuinwt.map.DrawMapActivity
import com.obberex.shangshuinwt.map.EditMapActivity
import com.obberex.shangshuinwt.map.MapMainActivity
import com.obberex.shangshuinwt.toast
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.JsCallShareHelper
import com.obberex.shangshuinwt.utils.PreferenceUtils
import com.obberex.shangshuinwt.utils.ResourceUtils
import com.obberex.shangshuinwt.utils.StatusBarUtil
import com.obberex.shangshuinwt.utils.ToastUtil
import com.obberex.shangshuinwt.utils.clickWithTrigger
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File

import okhttp3.Call

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Created in code rather than inflated, and added to frameLayoutWebView in initView; every
     * other method assumes initView has already run.
     */
    lateinit var mWebView: WebView
    private lateinit var pop: PopupWindow
    /**
     * Chooser intent built in onShowFileChooser and started later by selectPhoto when the user
     * picks the gallery.
     */
    private lateinit var mIntent: Intent
    /**
     * Pending callback from onShowFileChooser. A stored callback is answered with a result or with
     * null before it is dropped or replaced.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Callback from the legacy openFileChooser overloads, answered only in the pre-Lollipop
     * FILE_CHOOSER_RESULT_CODE branch of onActivityResult.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Target file of the camera capture, set in takePhoto and returned to the page on
     * RC_TAKE_PHOTO. Because it is lateinit, reading it before takePhoto has run throws.
     */
    private lateinit var mFileUri: Uri
    /**
     * True while closing the upload popup should cancel the pending callback. takePhoto and
     * selectPhoto set it to false before the popup closes, so the callback stays pending until
     * onActivityResult, which sets it back to true.
     */
    private var isInit = true

    /**
     * Circle centre and radius sent by checkLocation. CheckLocationListener reads them to decide
     * whether the device lies inside the circle.
     */
    private var signLatlng: LatLng? = null
    private var signRadius: Int? = 0
    /**
     * Each listener is created on first use in initLocation and then reused. The flag passed to
     * initLocation decides which one is registered.
     */
    private var myLocationListener: GetLocationListener? = null
    private var checkLocationListener: CheckLocationListener? = null
    private var mLocationClient: LocationClient? = null
    /**
     * One-off command from the "url" extra. Empty loads the home page, "goBack" and "refresh" act
     * on the current history, and any other value is loaded as an address; loadUrl clears it to
     * null after acting.
     */
    private var targetUrl: String? = ""

    companion object {
        const val TAG = "WebView"
        const val WebViewUrl = "http://ss.h5.farmapp.example"
        const val UploadApkUrl = "http://203.0.113.10:63000/member/version/checkUpdate"
        /** The farm's own pages: only these are loaded in the WebView, where the bridges are. */
        val OWN_HOSTS = listOf("ss.h5.farmapp.example", "h5.farm-portal.example")
        /**
         * Only the request codes passed to startActivityForResult must differ from each other.
         * CHECK_LOCATION and GET_LOCATION are only flags for initLocation, so sharing values with
         * RC_TAKE_PHOTO and FILE_CHOOSER_RESULT_CODE has no effect.
         */
        const val RC_TAKE_PHOTO = 1
        const val CHECK_LOCATION = 1
        const val GET_LOCATION = 2
        const val REQUEST_SELECT_FILE = 100
        const val FILE_CHOOSER_RESULT_CODE = 2
        const val CREATE_FARM_ACTIVITY = 101
        const val CHOICE_ADDRESS_ACTIVITY = 102
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Read before initView, because the loadUrl call at the end of initView uses it.
        targetUrl = this.intent.getStringExtra("url")
        window.setFormat(PixelFormat.TRANSLUCENT)
        initView()
        checkUpdate()
        // Built after initView. onShowFileChooser shows this popup, so the popup must exist before
        // a page asks for a file.
        initSelectPicPopWindow()
        downloadImg()
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initView() {
        StatusBarUtil.setStatusBarColorAndStatusBarMode(this, Color.parseColor("#FFFFFF"), false)
        mWebView = WebView(this, null)
        val layout = this.findViewById(R.id.frameLayoutWebView) as FrameLayout
        layout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        mWebView.isHorizontalScrollBarEnabled = false//水平不显示小方块
        mWebView.isVerticalScrollBarEnabled = false //垂直不显示小方块

        mWebView.overScrollMode = WebView.OVER_SCROLL_NEVER//屏蔽滚动回显示的阴影效果

        val webSetting = mWebView.settings
        // JavaScript must be on for the bridges added below and for the "javascript:" callbacks
        // this class loads into the page.
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.setLoadWithOverviewMode(true)
        webSetting.setAppCacheEnabled(true)
        webSetting.databaseEnabled = true
        webSetting.setSupportMultipleWindows(true)
        webSetting.useWideViewPort = true
        webSetting.setAllowFileAccess(true)
        webSetting.setSupportZoom(false)
        webSetting.builtInZoomControls = false
        webSetting.domStorageEnabled = true
        webSetting.loadsImagesAutomatically = true
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.textZoom = 100

        mWebView.webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Also hides the spinner on load errors, so it does not stay on screen after a
                // failed page.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            // Returns true for every navigation, so the WebView never follows a link on its own
            // and the branches decide what happens. The login markers are checked first against
            // the whole URL, on any host. For example, ".../login?type=wx" calls
            // thirdLogin("Wechat") and loads nothing. Only hosts listed in OWN_HOSTS are loaded
            // again in this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                AppLog.e(TAG, "---shouldOverrideUrlLoading-----url =" + url)
                when {
                    url.contains("type=qq") -> {
                        thirdLogin("QQ")
                    }
                    url.contains("type=wx") -> {
                        thirdLogin("Wechat")
                    }
                    url.contains("type=wb") -> {
                        thirdLogin("SinaWeibo")
                    }
                    Uri.parse(url).host in OWN_HOSTS -> {
                        mWebView.loadUrl(url)
                    }
                    else -> {
                        // Other addresses open outside the app, away from its bridges.
                        try {
                            // A URL that no app can handle throws ActivityNotFoundException. It is
                            // caught, so the click does nothing.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shown at each page start and hidden again by onPageFinished or onReceivedError.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                // A page with a certificate error is never loaded, because the handler is always
                // told to cancel.
                sslErrorHandler?.cancel()
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {

            // The fullscreen video view and its callback, held between onShowCustomView and
            // onHideCustomView.
            internal var xCustomView: View? = null
            internal var xCustomCallback: IX5WebChromeClient.CustomViewCallback? = null

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                AppLog.w("==onProgressChanged ==newProgress:" + newProgress.toString())
            }

            override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                AppLog.e("==onShowCustomView===")

                // Removes the WebView from frameLayoutWebView and puts the video view in the same
                // container; onHideCustomView undoes this. Exceptions are swallowed, so the layout
                // stays at whatever step it reached.
                try {
                    mWebView.visibility = View.GONE
                    if (view != null)
                        view.visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.frameLayoutWebView).removeView(mWebView)
                    xCustomView = view
                    if (xCustomView != null)
                        xCustomView!!.visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.frameLayoutWebView).addView(view)
                    xCustomCallback = callback
                } catch (e: Exception) {

                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                AppLog.e("==onHideCustomView===")
                try {
                    // Tells the player the fullscreen view is gone before the WebView returns.
                    // Both fields are then cleared so the next fullscreen request starts empty.
                    if (xCustomCallback != null)
                        xCustomCallback!!.onCustomViewHidden()
                    if (xCustomView != null)
                        xCustomView!!.visibility = View.GONE
                    mWebView.visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.frameLayoutWebView).removeView(xCustomView)
                    findViewById<FrameLayout>(R.id.frameLayoutWebView).addView(mWebView)
                    xCustomView = null
                    xCustomCallback = null
                } catch (e: Exception) {

                }
            }

            // For Android 5.0+
            @TargetApi(21)
            override fun onShowFileChooser(mWebView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                           fileChooserParams: FileChooserParams): Boolean {
                // A new request replaces any older one. The older callback is answered with null
                // first, so its page is not left waiting.
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback

                // The intent is only prepared here; selectPhoto starts it if the user picks the
                // gallery in the popup.
                mIntent = fileChooserParams.createIntent()
                try {
                    // Dims the activity to 70% opacity while the popup is open. The popup's
                    // dismiss listener restores full opacity.
                    val lp = window.attributes

                    lp.alpha = 0.7f//设置透明度
                    window.attributes = lp
                    pop.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0)
                } catch (e: ActivityNotFoundException) {
                    uploadMessage = null
                    ToastUtil.toast(baseContext, "Cannot Open File Chooser")
                    return false
                }
                // Returning true tells the WebView that this class now holds the callback and will
                // answer it later.
                return true
            }

            // Legacy file chooser entry points
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                // The legacy overloads all request images through ACTION_GET_CONTENT and report
                // under FILE_CHOOSER_RESULT_CODE. onActivityResult handles that code only below
                // Lollipop.
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                this@MainActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE)
            }

            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                this@MainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE)
            }

            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                this@MainActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE)
            }
        }


        // Must run after the WebView is created, because it checks the WebView's X5 extension.
        initX5VideoParams(2)


        // Share bridge, exposed to pages as androidUmengShare. The listener below reports share
        // progress to the page and the user.
        val jsCall2ActivityAction = JsCallShareHelper(this)
        jsCall2ActivityAction.setShareCallBack(object : UMShareListener {
            override fun onStart(share_media: SHARE_MEDIA?) {
                // Calls the page's shareback() as soon as a share starts, not when it succeeds.
                // Success and failure only show toasts.
                mWebView.loadUrl("javascript:shareback()")
            }

            override fun onResult(share_media: SHARE_MEDIA?) {
                AppLog.e(TAG, "====JS调用Android的分享方法===onResult==")
                toast("分享成功")
            }

            override fun onCancel(share_media: SHARE_MEDIA?) {
                AppLog.e(TAG, "====JS调用Android的分享方法===onCancel==")
            }

            override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                AppLog.e(TAG, "====JS调用Android的分享方法===onError==" + throwable?.message)
                toast("分享失败")
            }

        })
        mWebView.addJavascriptInterface(jsCall2ActivityAction, "androidUmengShare")

        // Bridge exposed as "android". Methods marked @JavascriptInterface run on a WebView
        // background thread, not the UI thread. The methods here start activities, dial, touch
        // preferences or request permissions; none of them changes views directly.
        mWebView.addJavascriptInterface(object {
            // Opens the map drawing screen with the page's token and lp_id, and passes needreload
            // through unchanged.
            @JavascriptInterface
            fun startAddMap(token: String, lp_id: String, needreload: String) {
                startActivity(Intent(this@MainActivity, DrawMapActivity::class.java)
                        .putExtra("token", token)
                        .putExtra("lp_id", lp_id)
                        .putExtra("needreload", needreload)
                )
            }

            @JavascriptInterface
            fun startEditMap(token: String, lp_id: String, lpa_id: String) {
                startActivity(Intent(this@MainActivity, EditMapActivity::class.java)
                        .putExtra("token", token)
                        .putExtra("lp_id", lp_id)
                        .putExtra("lpa_id", lpa_id)
                )
            }

            @JavascriptInterface
            fun startAddMap(token: String, lp_id: String) {
            }

            @JavascriptInterface
            fun startMap(token: String, lp_id: String, role: String) {
                startActivity(Intent(this@MainActivity, MapMainActivity::class.java)
                        .putExtra("token", token)
                        .putExtra("lp_id", lp_id)
                        .putExtra("role", role)
                )
            }

            // Started for a result under CREATE_FARM_ACTIVITY. onActivityResult sends the new lpId
            // to completeCreation() and reloads the page when needreload is "1".
            @JavascriptInterface
            fun createFarm(token: String, needreload: String, countyId: String, memberId: String, nickName: String) {
                startActivityForResult(Intent(this@MainActivity, CreateFarmActivity::class.java)
                        .putExtra("token", token)
                        .putExtra("needreload", needreload)
                        .putExtra("countyId", countyId)
                        .putExtra("memberId", memberId)
                        .putExtra("nickName", nickName)
                        , CREATE_FARM_ACTIVITY)
            }

            // Started for a result under CHOICE_ADDRESS_ACTIVITY with the current values, so the
            // picker can start from them. The chosen values come back through
            // choiceAddressCallback().
            @JavascriptInterface
            fun choiceAddress(needreload: String, latitude: String, longitude: String, address: String, address_detail: String) {
                startActivityForResult(Intent(this@MainActivity, ChoiceAddressActivity::class.java)
                        .putExtra("needreload", needreload)
                        .putExtra("latitude", latitude)
                        .putExtra("longitude", longitude)
                        .putExtra("address", address)
                        .putExtra("address_detail", address_detail)
                        , CHOICE_ADDRESS_ACTIVITY)
            }

            @JavascriptInterface
            fun doTel(tel: String) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            @JavascriptInterface
            fun checkLocation(lat: String, lng: String, radius: String) {
                signLatlng = LatLng(lat.toDouble(), lng.toDouble())
                signRadius = radius.toInt()
                requestPermission(101, Manifest.permission.ACCESS_FINE_LOCATION)
            }

            @JavascriptInterface
            fun didLocationAction() {
                requestPermission(104, Manifest.permission.ACCESS_FINE_LOCATION)
            }

            @JavascriptInterface
            fun closeApp() {
                this@MainActivity.finish()
            }

            @JavascriptInterface
            fun AgreePolicy() {
                PreferenceUtils.setPrefBoolean(this@MainActivity, "isAgreePolicy", true)
            }

            @JavascriptInterface
            fun isAgreePolicy(): Boolean {
                return PreferenceUtils.getPrefBoolean(this@MainActivity, "isAgreePolicy", false)
            }
        }, "android")
        // Bridge exposed as "androidJavascriptInterface".
        mWebView.addJavascriptInterface(object {
            @JavascriptInterface
            fun jump2ExternalViewer(url: String) {
                AppLog.e("==jump2ExternalViewer===:" + url)
                try {
                    val intent = Intent()
                    // Passes the address to whichever app handles ACTION_VIEW. Any failure,
                    // including no matching app, is only printed.
                    intent.data = Uri.parse(url)
                    intent.action = Intent.ACTION_VIEW
                    this@MainActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            @JavascriptInterface
            fun isAPP(): String {
                return "1"
            }

            @JavascriptInterface
            fun setStatusColor(bgColor: String, isWhiteText: Boolean) {
                AppLog.e("===setStatusColor===bgColor:" + bgColor + "==isWhiteText：" + isWhiteText)
                // Changing the status bar touches views, so the call is posted from the bridge
                // thread to the UI thread. bgColor must be a string Color.parseColor accepts, such
                // as "#FFFFFF".
                this@MainActivity.runOnUiThread {
                    StatusBarUtil.setStatusBarColorAndStatusBarMode(this@MainActivity, Color.parseColor(bgColor), isWhiteText)
                }
            }
        }, "androidJavascriptInterface")

        // Runs after the clients and bridges are set up, so the first page loaded already has
        // them.
        loadUrl()
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Handles commands delivered by onNewIntent. The command from onCreate has already been
        // used by initView, which leaves targetUrl null.
        if (!TextUtils.isEmpty(targetUrl)) {
            loadUrl()
        }
    }

    /**
     * Uses one command from targetUrl. For example, "refresh" reloads the current page, while
     * "goBack" steps back only when history allows. The field is then set to null so the next
     * onResume does nothing. If loading throws, the command is still cleared.
     */
    private fun loadUrl() {
        mWebView.canGoBack()
        mWebView.canGoForward()
        try {
            AppLog.e(targetUrl + "")
            if (TextUtils.isEmpty(targetUrl)) {
                mWebView.loadUrl(WebViewUrl)
            } else {
                if ("goBack" == targetUrl) {
                    if (mWebView.canGoBack())
                        mWebView.goBack()
                } else {
                    if ("refresh" == targetUrl) {
                        mWebView.reload()
                    } else {
                        mWebView.loadUrl(targetUrl)
                    }
                }
                targetUrl = null
            }
        } catch (e: Exception) {
            targetUrl = null
            e.printStackTrace()
        }
    }

    /**
     * Popup offering camera, gallery or cancel for a pending file request from the page.
     */
    private fun initSelectPicPopWindow() {
        pop = PopupWindow(this)

        val view = layoutInflater.inflate(R.layout.pop_select_pics_layout, null)

        pop.width = ViewGroup.LayoutParams.MATCH_PARENT
        pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        pop.contentView = view
        //设置pop动画
        pop.animationStyle = R.style.PopupWindow

        // However the popup closes, full opacity is restored. If the user cancelled or closed it
        // without choosing, isInit is still true and the callback is answered with null, so the
        // page can ask again. After camera or gallery, isInit is false and the callback waits for
        // onActivityResult.
        pop.setOnDismissListener {
            val lp = window.attributes
            lp.alpha = 1.0f
            window.attributes = lp
            if (uploadMessage != null && isInit) {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
                isInit = true
            }
        }
        val popupwindowCamera = view.findViewById(R.id.item_popupwindows_camera) as TextView
        val popupwindowPhoto = view.findViewById(R.id.item_popupwindows_Photo) as TextView
        val popupwindowCancel = view.findViewById(R.id.item_popupwindows_cancel) as TextView


        // takePhoto runs before dismiss, so isInit is already false when the dismiss listener
        // checks it. Swapping the two calls would cancel the upload.
        popupwindowCamera.clickWithTrigger {
            takePhoto()
            pop.dismiss()
        }
        popupwindowPhoto.clickWithTrigger {
            selectPhoto()
            pop.dismiss()
        }
        popupwindowCancel.clickWithTrigger {
            pop.dismiss()
        }
    }


    private fun initX5VideoParams(type: Int) {
        // The video settings bundle is sent only when the X5 core is active. With the system
        // WebView, only a log line is written.
        if (mWebView.x5WebViewExtension != null) {
            AppLog.e("==initX5VideoParams=x5视频播放配置===")
            val params = Bundle()
            params.putBoolean("standardFullScreen", true)
            params.putBoolean("supportLiteWnd", false)
            params.putInt("DefaultVideoScreen", 1)
            mWebView.x5WebViewExtension.invokeMiscMethod("setVideoParams", params)
        } else {
            AppLog.e("=initX5VideoParams==原生视频播放===")
        }
    }

    /**
     * Sets a share config that fetches user info after authorization, then checks the platform
     * before logging in. "Wechat" requires the app to be installed, while "QQ" and "SinaWeibo" use
     * isSupport. A platform that fails its check shows a toast, and any other loginType does
     * nothing.
     */
    private fun thirdLogin(loginType: String) {
        val umShareAPI = UMShareAPI.get(this)
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).shareConfig = config
        if (loginType == "SinaWeibo") {
            if (umShareAPI.isSupport(this, SHARE_MEDIA.SINA)) {
                umengLogin(loginType, umShareAPI, SHARE_MEDIA.SINA)
            } else {
                toast("当前设备不支持新浪微博登录")
            }
        } else if (loginType == "Wechat") {
            if (umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                umengLogin(loginType, umShareAPI, SHARE_MEDIA.WEIXIN)
            } else {
                toast("当前设备不支持微信登录")
            }
        } else if (loginType == "QQ") {
            if (umShareAPI.isSupport(this, SHARE_MEDIA.QQ)) {
                umengLogin(loginType, umShareAPI, SHARE_MEDIA.QQ)
            } else {
                toast("当前设备不支持QQ登录")
            }
        }
    }

    /**
     * On completion, the user id is picked by loginType: "openid" for Wechat and QQ, "id" for
     * SinaWeibo. The WebView then loads WebViewUrl/thirdBinding/<type>/<uid>; for example, QQ with
     * openid "abc" gives .../thirdBinding/qq/abc. An empty data map does nothing, and a missing
     * key puts "null" in the path. A cancelled login opens showCancelDialog.
     */
    private fun umengLogin(loginType: String, umShareAPI: UMShareAPI, share_media: SHARE_MEDIA) {
        umShareAPI.getPlatformInfo(this, share_media, object : UMAuthListener {
            override fun onStart(share_media: SHARE_MEDIA) {
                AppLog.e(TAG, "--------onStart()------platform=" + share_media.getName())
            }

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                AppLog.e(TAG, "--------onComplete()------platform=" + platform.getName())
                if (!data.isEmpty()) {
                    var uid: String? = ""
                    var type = ""
                    when (loginType) {
                        "Wechat" -> {
                            uid = data["openid"]
                            type = "wx"
                        }
                        "QQ" -> {
                            uid = data["openid"]
                            type = "qq"
                        }
                        "SinaWeibo" -> {
                            uid = data["id"]
                            type = "wb"
                        }
                    }
                    AppLog.e(TAG, "---type:" + type + " ----uid:" + uid)
                    mWebView.loadUrl("$WebViewUrl/thirdBinding/$type/$uid")
                }
            }

            override fun onError(platform: SHARE_MEDIA, i: Int, throwable: Throwable) {
                toast("失败")
                AppLog.e(TAG, "--------onError()------platform=" + platform.getName() + "--error=" + throwable.message)
            }

            override fun onCancel(platform: SHARE_MEDIA, i: Int) {
                showCancelDialog()
                AppLog.e(TAG, "--------onCancel()------platform=" + platform.getName())
            }

        })
    }

    /**
     * Asks the update endpoint about this build, sending the version name, phoneCode "1" and the
     * package id. The dialog appears only when the reply parses and has flag true and non-null
     * data. Network errors and malformed replies are ignored, and no prompt appears.
     */
    private fun checkUpdate() {
        val versionName = BuildConfig.VERSION_NAME

        OkHttpUtils.post()
                .url(Api.server(UploadApkUrl))
                .addParams("version", versionName)
                .addParams("phoneCode", "1")
                .addParams("appId", "com.obberex.shangshuinwt")
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {

                        try {
                            val bean = Gson().fromJson(response, UpdateInfoBean::class.java)
                            if (bean.flag && bean.data != null) {
                                showUpdateDialog(bean.data)
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onError(call: Call, e: Exception, id: Int) {
                    }

                })
    }

    private fun getAlertDialog(): AlertDialog? {
        return AlertDialog.Builder(this, R.style.Dialog).create()
    }

    /**
     * Shows an update dialog that cannot be cancelled and has its cancel button hidden. The update
     * button opens data.url through ACTION_VIEW and leaves the dialog open.
     */
    private fun showUpdateDialog(data: UpdateInfoBean.UpdateDataBean) {
        val dialog = getAlertDialog()

        var params: WindowManager.LayoutParams? = null

        val view = View.inflate(this, R.layout.dialog_update, null)

        dialog?.show()

        // The window attributes are read after show() has been called.
        val window = dialog?.window
        if (window != null) {
            params = window.attributes
        }

        if (params != null) {
            // Width is 330 in scaled-density units, rounded to pixels. For example, scaledDensity
            // 3.0 gives (990 + 0.5).toInt() = 990.
            params.width = (330 * resources.displayMetrics.scaledDensity + 0.5f).toInt()
        }

        dialog?.window?.attributes = params
        dialog?.setContentView(view)

        val tvContent = view.findViewById(R.id.tv_content) as TextView
        val tvTitle = view.findViewById(R.id.tv_title) as TextView
        tvTitle.text = data.title

        // Turns each literal backslash-n pair from the server into a real line break, so "a\\nb"
        // shows on two lines.
        data.content = data.content.replace("\\n", "\n")
        tvContent.text = data.content

        val tvCancel = view.findViewById(R.id.tv_cancel) as TextView
        val tvUpdate = view.findViewById(R.id.tv_update) as TextView
        tvCancel.visibility = View.GONE

        dialog?.setCanceledOnTouchOutside(false) //点击dialog空白处不取消
        dialog?.setCancelable(false)
        tvUpdate.clickWithTrigger {
            val intent = Intent()
            intent.data = Uri.parse(data.url)
            intent.action = Intent.ACTION_VIEW
            this@MainActivity.startActivity(intent)
        }

        // On key release, back runs the activity's own back handling: web history first, then the
        // double-press exit. Returning false leaves the key event otherwise unhandled, and the
        // dialog stays open because it cannot be cancelled.
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        onBackPressed()
                    }
                    return false
                } else {
                    return false
                }
            }

        })
    }

    /**
     * Shown when a third-party login is cancelled. Its width is 290 scaled units; for example,
     * scaledDensity 2.0 gives 580 pixels. Its cancel text closes it.
     */
    private fun showCancelDialog() {
        val dialog = AlertDialog.Builder(this, R.style.Dialog).create()
        var params: WindowManager.LayoutParams? = null

        val view = View.inflate(this, R.layout.dialog_cancel_tips, null)

        dialog.show()

        val window = dialog.window
        if (window != null) {
            params = window.attributes
        }

        if (params != null) {
            params.width = (290 * resources.displayMetrics.scaledDensity + 0.5f).toInt()
        }

        dialog.window?.attributes = params
        dialog.setContentView(view)
        val tvCancel = view.findViewById(R.id.tv_cancel) as TextView
        tvCancel.clickWithTrigger {
            dialog.dismiss()
        }

    }

    /**
     * Passes every result to the share SDK first, so login and share flows that return from other
     * apps can finish. Next, it answers the pending file-upload callback. Last, it sends results
     * from the address picker and farm creation to the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                // These early returns end the whole method, but only for the upload request codes,
                // so the address and farm branches below are not affected.
                if (uploadMessage == null) return
                // parseResult turns the gallery result into a Uri array, or null when the user
                // cancelled.
                uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
                uploadMessage = null
                isInit = true
            } else if (requestCode == RC_TAKE_PHOTO) {
                if (uploadMessage == null) return
                // The camera wrote into mFileUri, so RESULT_OK returns that Uri. Any other result
                // returns null, and the page can ask again.
                uploadMessage!!.onReceiveValue(if (resultCode == Activity.RESULT_OK) arrayOf(mFileUri) else null)
                uploadMessage = null
                isInit = true
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessage == null)
                return
            var result: Uri? = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
            isInit = true
        } else {
            ToastUtil.toast(baseContext, "Failed to Upload Image")
        }
        // Reset in every case, so the next time the popup closes the callback is cancelled as
        // usual.
        isInit = true

        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == CHOICE_ADDRESS_ACTIVITY -> {
                    // All four extras must be present, because casting null to String throws.
                    val latitude = intent?.getStringExtra("latitude") as String
                    val longitude = intent?.getStringExtra("longitude") as String
                    val address = intent?.getStringExtra("address") as String
                    val address_detail = intent?.getStringExtra("address_detail") as String
                    // Values are passed as escaped JS string literals
                    mWebView.loadUrl("javascript:choiceAddressCallback(${JSONObject.quote(latitude)},${JSONObject.quote(longitude)},${JSONObject.quote(address)},${JSONObject.quote(address_detail)})")
                    // Reloads only after the callback call has been queued, and only when the
                    // picker returns needreload "1".
                    if ("1" == intent?.getStringExtra("needreload"))
                        mWebView.reload()
                }
                requestCode == CREATE_FARM_ACTIVITY -> {
                    val needreload = intent?.getStringExtra("needreload")
                    val lpId = intent?.getStringExtra("lpId")
                    // lpId is placed between double quotes. A missing extra arrives as the text
                    // "null".
                    mWebView.loadUrl("javascript:completeCreation(\"$lpId\")")
                    if ("1" == needreload)
                        mWebView.reload()
                }
            }
        }
    }

    /**
     * Sets isInit to false first, so closing the popup keeps the callback. With both permissions,
     * the camera writes to NwydtPhoto/<current millis>.jpeg on external storage, and the Uri from
     * getFileUri is kept in mFileUri for onActivityResult. Without them, request 102 starts, and a
     * grant calls takePhoto again.
     */
    private fun takePhoto() {
        isInit = false
        if (AndPermission.hasPermissions(this, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)) {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val path = File(Environment.getExternalStorageDirectory().toString() + File.separator + "NwydtPhoto" + File.separator)
            if (!path.exists()) {
                path.mkdirs()
            }
            var file = File(path, System.currentTimeMillis().toString() + ".jpeg")
            mFileUri = getFileUri(this, file)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri)
            AppLog.e("===takePhoto==拍照")
            startActivityForResult(captureIntent, RC_TAKE_PHOTO)
        } else {
            requestPermission(102, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Starts the chooser intent prepared in onShowFileChooser under REQUEST_SELECT_FILE. Without
     * storage permission it requests 103 and tries again when granted.
     */
    private fun selectPhoto() {
        isInit = false
        if (AndPermission.hasPermissions(this, Permission.WRITE_EXTERNAL_STORAGE)) {
            AppLog.e("===selectPhoto==选择照片")
            startActivityForResult(mIntent, REQUEST_SELECT_FILE)
        } else {
            requestPermission(103, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * type names the caller: 101 checkLocation, 102 takePhoto, 103 selectPhoto, 104
     * didLocationAction. A grant is passed on by type only when every permission that type needs
     * is in the granted list. On denial, the pending upload is cancelled for 102 and 103, and a
     * dialog offers the system settings page or cancel.
     */
    private fun requestPermission(type: Int, vararg requestPermissions: String) {
        AndPermission.with(this)
                .runtime()
                .permission(*requestPermissions)
                .onGranted {
                    Log.w("=onGranted=", "type==" + type + "==permissions=" + it)
                    if (type == 101 && it.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        initLocation(CHECK_LOCATION)
                    }
                    if (type == 102 && it.contains(Manifest.permission.CAMERA) && it.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        takePhoto()
                    if (type == 103 && it.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        selectPhoto()

                    if (type == 104 && it.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        initLocation(GET_LOCATION)
                    }
                }
                .onDenied {
                    AppLog.e("==onDenied==权限拒绝=$it")
                    if (type == 102 || type == 103)
                        isInitOnReceiveValue()
                    val permissionNames = Permission.transformText(this@MainActivity, it)
                    val message = getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames))
                    AlertDialog.Builder(this@MainActivity).setCancelable(false).setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("设置") { dialog, which ->
                                // 如果用户继续：跳转权限设置页面
                                AndPermission.with(this@MainActivity).runtime().setting().start(type)
                                dialog.dismiss()
                            }
                            .setNegativeButton("取消") { dialog, which ->
                                this@MainActivity.runOnUiThread {
                                    // The cancel button sends androidSetLocation('0','0') whatever
                                    // type was denied.
                                    mWebView.loadUrl("javascript:androidSetLocation('0','0')")
                                }
                                dialog.dismiss()
                            }
                            .show()

                    AndPermission.hasAlwaysDeniedPermission(this@MainActivity, it)
                }.start()
    }

    /**
     * Builds a client for a single high-accuracy reading (scan span 0) in bd09ll coordinates with
     * address details, registers the listener chosen by flag, and starts it. A new client is built
     * on each call and kept in mLocationClient so onDestroy can stop it.
     */
    private fun initLocation(flag: Int) {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        //可选，设置定位模式

        option.coorType = "bd09ll"
        //可选，设置返回经纬度坐标类型
        //bd09ll：百度经纬度坐标；

        option.setScanSpan(0)
        //可选，设置发起定位请求的间隔，单位ms
        //设置为0，则代表单次定位，即仅定位一次

        option.setIsNeedAddress(true)
        //可选，设置是否需要地址信息

        option.setOpenGps(true)
        //可选，设置是否打开GPS

        option.setLocationNotify(true)
        //可选，设置是否当卫星定位有效时输出卫星定位结果

        option.setIsNeedLocationDescribe(true)
        //可选，设置是否需要位置语义化结果

        option.setIsNeedLocationPoiList(true)
        //可选，设置是否需要返回周边的POI信息

        option.setIgnoreKillProcess(false)
        //可选，设置stop时是否忽略杀死定位SDK的进程

        option.SetIgnoreCacheException(false)
        //可选，设置是否收集Crash信息

        option.setEnableSimulateGps(false)
        //可选，设置是否需要过滤gps仿真结果
        mLocationClient = LocationClient(this)
        //声明LocationClient类
        mLocationClient?.setLocOption(option)

        if (flag == CHECK_LOCATION) {
            if (checkLocationListener == null) {
                checkLocationListener = CheckLocationListener()
            }
            //注册监听函数
            mLocationClient?.registerLocationListener(checkLocationListener)
        } else if (flag == GET_LOCATION) {
            if (myLocationListener == null) {
                myLocationListener = GetLocationListener()
            }
            //注册监听函数
            mLocationClient?.registerLocationListener(myLocationListener)
        }

        mLocationClient?.start()
    }

    /**
     * Answers a pending Lollipop-or-later upload with null and resets isInit. It is called when
     * camera or storage permission is denied.
     */
    fun isInitOnReceiveValue() {
        if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
            isInit = true
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        AppLog.e("==onConfigurationChanged===")
    }

    /**
     * Window in milliseconds for the double-press exit.
     */
    private val BACK_PRESSED_INTERVAL = 2000
    private var currentBackPressedTime: Long = 0
    /**
     * Within web history, back goes back unless the current URL contains "tabbar". Otherwise the
     * first press shows a toast and a second press within 2000 ms finishes the activity. For
     * example, presses at 10000 and 11500 ms exit, while presses at 10000 and 13000 ms show the
     * toast twice. Because currentBackPressedTime starts at 0, the first press always shows the
     * toast.
     */
    override fun onBackPressed() {
        val mWebBackForwardList = mWebView.copyBackForwardList()
        if (mWebBackForwardList.currentIndex > 0) {
            if (!mWebView.url.contains("tabbar")) {
                mWebView.goBack()
                return
            }
        }
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis()
            toast("再按一次返回键退出程序")
            return
        }
        this.finish()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only stores the command here; onResume follows and loads it.
        setIntent(intent)
        targetUrl = intent.getStringExtra("url")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location updates before destroying the WebView the listeners write to. It then
        // clears the container and releases the share SDK.
        mLocationClient?.stop()
        mWebView.destroy()
        this.findViewById<FrameLayout>(R.id.frameLayoutWebView).removeAllViews()
        UMShareAPI.get(this).release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UMShareAPI.get(this).onSaveInstanceState(outState)
    }

    /**
     * Tests the reading against the circle set by checkLocation and calls
     * checkLocationCallBack(true or false). A null location sends nothing, so the page gets no
     * answer for that reading.
     */
    inner class CheckLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location == null)
                return
            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(location.direction)
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()

            // signLatlng and signRadius come from checkLocation. The device position uses bd09ll
            // as set in initLocation, and the result is true when it lies inside the radius,
            // otherwise false.
            if (signRadius != null) {
                //判断一个点是否在圆内
                val isInCircle: Boolean = SpatialRelationUtil.isCircleContainsPoint(signLatlng, signRadius!!, LatLng(locData.latitude, locData.longitude))
                mWebView.loadUrl("javascript:checkLocationCallBack($isInCircle)")
            }
        }
    }


    /**
     * Returns the reading for address filling, longitude first and then latitude. A null location
     * sends nothing.
     */
    inner class GetLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location == null)
                return

            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(location.direction)
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()

            if (signRadius != null) {
                //地址回填
                mWebView.loadUrl("javascript:androidSetLocation(${locData.longitude},${locData.latitude})")
            }

        }
    }

    /**
     * Glide's clearDiskCache and the blocking submit().get() must not run on the main thread, so a
     * plain thread is used. It empties Glide's disk cache, downloads the splash image to a file,
     * and copies it to splash_img.jpg in the external cache dir. Failures are only printed.
     */
    private fun downloadImg() {
        Thread(Runnable {
            try {
                Glide.get(this).clearDiskCache()
                val webFileUrl = "http://h5.farmapp.example/images/fx/screen.png"
                val file = Glide.with(this)
                        .asFile()
                        .load(webFileUrl)
                        .submit()
                        .get()
                AppLog.e("===下载图片11===" + file?.absolutePath)
                val outFile = File(getExternalCacheDir(), "splash_img.jpg")
                ResourceUtils.copy(file, outFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }
}
