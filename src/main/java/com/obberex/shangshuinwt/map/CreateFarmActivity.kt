/*
 * Lets the user place a single farm point on a Baidu map and submit it as a new farm. A point
 * comes from a one-shot location fix, a map tap, a marker drag or a picked keyword suggestion.
 * Each of these goes through addMarkers, which keeps exactly one marker and point, and through
 * latLng2Address, whose reverse-geocode callback fills the region and detail fields. Text watchers
 * on those fields and on the farm name re-run refreshButtonStatus, so OK is enabled only while all
 * three hold text and the region is not the failure tip. confirm posts the stored point and the
 * fields through Api.createFarm and, on success, finishes with lpId and the incoming needreload as
 * the result; setViewStatus switches the top bar between the map form and the suggestion search
 * list.
 */
package com.obberex.shangshuinwt.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.clickWithTrigger
import com.obberex.shangshuinwt.utils.CommonUtil
import com.obberex.shangshuinwt.utils.SoftInputUtil
import com.obberex.shangshuinwt.utils.StatusBarUtil
import com.obberex.shangshuinwt.utils.StringDialogCallback
import com.obberex.shangshuinwt.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_create_farm.*

import okhttp3.Call

import org.json.JSONObject

/**
 * 创建农场
 */
class CreateFarmActivity : AppCompatActivity() {


    /**
     * Backed by searchList itself, so clearing or refilling that list and then calling
     * notifyDataSetChanged is how the suggestion rows change.
     */
    private var adapter: BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>? = null
    private var searchList = ArrayList<SuggestionResult.SuggestionInfo>()

    /**
     * The initial "1" is replaced in onCreate by the needreload extra, so a launch without that
     * extra leaves null, and confirm echoes that null back in the result intent.
     */
    private var needreload: String? = "1"

    private var token: String? = null

    private var memberId: String? = null

    private var nickName: String? = null

    /**
     * Last result handed to MyLocationListener, null included; its city scopes the keyword
     * suggestions.
     */
    private var currentLocation: BDLocation? = null

    private var countyId: String? = null

    /**
     * 地图对象
     */
    private lateinit var baiduMap: BaiduMap
    /**
     * 定位服务
     */
    private var myLocationListener: MyLocationListener? = null

    /**
     * GeoCoder of the most recent reverse-geocode request; latLng2Address replaces it and
     * onDestroy releases it.
     */
    private var mCoder: GeoCoder? = null

    /**
     * The point list and the marker list stay parallel: addMarkers clears both before adding, so
     * each holds at most one entry and confirm reads index 0.
     */
    private val allPositionList = ArrayList<LatLng>()
    private val allMarkersList = ArrayList<Marker>()
    /**
     * Index in allMarkersList of the marker being dragged, set on drag start and written to on
     * drag end; with the single marker it is 0.
     */
    private var currentDragMarkerIndex: Int = 0

    companion object {
        private const val TAG = "MAP"
        private const val ADDRESS_DETAIL_TIP: String = "未获取位置信息，请手动输入"
        /**
         * Also acts as a sentinel: refreshButtonStatus keeps OK disabled while the region field
         * shows exactly this text.
         */
        private const val ADDRESS_TIP: String = "未获取位置信息，请点击地图重新获取"

        //0：非搜索；1：输入搜索词；2：搜索中
        private const val NO_SEARCH = 0
        private const val INPUT_SEARCH_TEXT = 1
        private const val SEARCHING = 2
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the window pans instead of resizing when the keyboard opens
        // over the map.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_farm)
        StatusBarUtil.setStatusBarColorAndStatusBarMode(this, Color.parseColor("#FFFFFF"), false)
        token = intent.getStringExtra("token")
        countyId = intent.getStringExtra("countyId")
        memberId = intent.getStringExtra("memberId")
        nickName = intent.getStringExtra("nickName")
        needreload = intent.getStringExtra("needreload")
        // baiduMap must be assigned before initListener, which registers the map listeners on it.
        baiduMap = mapView.map
        baiduMap.showMapIndoorPoi(false)
        baiduMap.mapType = BaiduMap.MAP_TYPE_SATELLITE
        // Created before initListener, which attaches the suggestion listener through a safe call;
        // if this ran later, that registration would be skipped without any error.
        mSuggestionSearch = SuggestionSearch.newInstance()
        initListener()
        initSearchListView()
        // Location starts only after the permission is granted; see requestPermission.
        requestPermission()
        et_title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Text set by the code also lands here: iv_search clears the field, giving
                // INPUT_SEARCH_TEXT, while resetting it to the title text gives SEARCHING until
                // the caller's setViewStatus(NO_SEARCH) overrides it. Either way, a suggestion
                // request is sent for the new text.
                setViewStatus(if (s.toString().isEmpty()) {
                    INPUT_SEARCH_TEXT
                } else {
                    SEARCHING
                })
                // The search falls back to a fixed city until a location fix has supplied one. The
                // keyword is re-read from the field instead of s, which holds the same text.
                mSuggestionSearch?.requestSuggestion(SuggestionSearchOption().city(if (currentLocation?.city != null) currentLocation?.city else "北京市").keyword(et_title.text.toString()))

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun initSearchListView() {
        // Each row shows the suggestion key and its city joined with its district, e.g. city "A市"
        // and district "B区" give "A市B区".
        adapter = object : BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>(R.layout.item_search_list, searchList) {
            override fun convert(helper: BaseViewHolder, item: SuggestionResult.SuggestionInfo) {
                helper.setText(R.id.tv_title, item.key)
                helper.setText(R.id.tv_content, item.city + item.district)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // 添加Item点击监听
        adapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            tv_title?.text = searchList[position].key
            // Centers on the chosen point at zoom level 20, the same zoom that a location fix
            // uses.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(searchList[position].pt, 20f))
            // Adds the marker and starts reverse geocoding before the view leaves search mode; the
            // list was filled with entries that have a point only.
            addMarkers(searchList[position].pt!!)
            latLng2Address(searchList[position].pt!!)

            setViewStatus(NO_SEARCH)
        }
    }

    /**
     * Switches the top bar between three modes. NO_SEARCH shows the title and the map form,
     * INPUT_SEARCH_TEXT opens an empty search box and list, and SEARCHING shows results with a
     * close icon. The name and detail fields are disabled in both search modes, so they can't be
     * edited while the list is open.
     */
    private fun setViewStatus(searchStatus: Int) {
        when (searchStatus) {
            NO_SEARCH -> {
                et_title.isEnabled = false
                et_farm_name.isEnabled = true
                et_address_detail.isEnabled = true
                tv_title.visibility = View.VISIBLE
                et_title.visibility = View.GONE
                recyclerView.visibility = View.GONE
                iv_search.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                //设置透明度
                ll_top?.setBackgroundColor(0x60000000)
            }
            // Leaves iv_search and iv_close as they were and clears any earlier suggestions, so
            // the list starts empty for a new keyword.
            INPUT_SEARCH_TEXT -> {
                et_title.isEnabled = true
                et_farm_name.isEnabled = false
                et_address_detail.isEnabled = false
                et_title.visibility = View.VISIBLE
                tv_title.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                searchList.clear()
                adapter?.notifyDataSetChanged()
                et_title.requestFocus()
                SoftInputUtil.showSoftKeyboard(this, et_title)
                et_title.requestFocus()

                //设置透明度
                ll_top?.setBackgroundColor(resources.getColor(R.color.black_96000000))
                recyclerView?.setBackgroundColor(0x7f000000)
            }
            // Keeps searchList as it is, because the suggestion callback refills it for each
            // change of the keyword.
            SEARCHING -> {
                et_title.isEnabled = true
                et_farm_name.isEnabled = false
                et_address_detail.isEnabled = false
                tv_title.visibility = View.GONE
                et_title.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                iv_search.visibility = View.GONE
                iv_close.visibility = View.VISIBLE
                et_title.requestFocus()
                SoftInputUtil.showSoftKeyboard(this, et_title)

                ll_top?.setBackgroundColor(Color.BLACK)
                recyclerView?.setBackgroundColor(Color.WHITE)
            }
        }
    }

    //点击手机物理返回键的处理
    override fun onBackPressed() {
        // Back first hides an open keyboard, then leaves search mode if the list is showing, and
        // only then closes the screen. Restoring the title text fires the search watcher, whose
        // mode is then overridden by NO_SEARCH.
        if (SoftInputUtil.isSoftShowing(this)) {
            SoftInputUtil.hideSoftKeyboard(this)
        } else {
            if (recyclerView != null && recyclerView.visibility == View.VISIBLE) {
                et_title?.setText("创建农场")
                setViewStatus(NO_SEARCH)
            } else {
                finish()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        // Set before the name watcher is added, so this fill doesn't run refreshButtonStatus.
        et_farm_name.setText(nickName)
        cl_bottom.clickWithTrigger {

        }

        // Focuses the farm name and puts the cursor after its last character.
        tv_end.clickWithTrigger {
            et_farm_name.requestFocus()
            SoftInputUtil.showSoftKeyboard(this, et_farm_name)
            et_farm_name.setSelection(et_farm_name.text.toString().length)
        }

        iv_back.clickWithTrigger {

            // Makes the same search-or-finish choice as onBackPressed, without the keyboard step;
            // here the title label, not the search box, is reset.
            if (recyclerView != null && recyclerView.visibility == View.VISIBLE) {
                tv_title?.text = "创建农场"
                setViewStatus(NO_SEARCH)
            } else {
                finish()
            }
        }

        tv_ok.clickWithTrigger {
            confirm()
        }

        iv_dingwei.visibility = View.VISIBLE
        iv_chang_type.visibility = View.VISIBLE
        // Re-runs the permission check, which starts a fresh one-shot fix; that fix replaces any
        // point the user has placed.
        iv_dingwei.clickWithTrigger {
            requestPermission()
        }

        enlarge.setOnClickListener({
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn())
        })
        zoom.setOnClickListener({
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut())
        })

        // Toggles between the satellite map, set in onCreate, and the normal map, swapping the
        // icon to match.
        iv_chang_type.clickWithTrigger {
            if (baiduMap.mapType == BaiduMap.MAP_TYPE_SATELLITE) {
                iv_chang_type.setImageResource(R.mipmap.change_map_type2)
                baiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL
            } else {
                iv_chang_type.setImageResource(R.mipmap.change_map_type)
                baiduMap.mapType = BaiduMap.MAP_TYPE_SATELLITE
            }
        }

        // All three watchers re-check the OK button on every change, including text set by the
        // reverse-geocode callback.
        tv_address.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                refreshButtonStatus()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        et_address_detail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                refreshButtonStatus()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        et_farm_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                refreshButtonStatus()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        iv_close.clickWithTrigger {
            et_title?.setText("创建农场")
            setViewStatus(NO_SEARCH)
        }

        iv_search.clickWithTrigger {
            et_title.setText(null)
            setViewStatus(INPUT_SEARCH_TEXT)
        }

        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapPoiClick(mapPoi: MapPoi?) {
            }

            // A tap replaces the single marker and starts an address lookup for the tapped point.
            override fun onMapClick(latLng: LatLng?) {
                AppLog.e(TAG, "===onMapClick==经度=" + latLng?.longitude + "==纬度=" + latLng?.latitude)
                latLng2Address(latLng!!)
                addMarkers(latLng)

            }
        })

        baiduMap.setOnMarkerDragListener(object : BaiduMap.OnMarkerDragListener {
            override fun onMarkerDrag(marker: Marker?) {
            }

            override fun onMarkerDragEnd(marker: Marker?) {
                // The drag end point replaces the stored point, so the farm is created where the
                // address fields say.
                allPositionList[currentDragMarkerIndex] = marker!!.position!!
                latLng2Address(marker.position!!)
            }

            // indexOf compares against the stored markers; the drag-end handler writes the new
            // point at this index.
            override fun onMarkerDragStart(marker: Marker?) {
                currentDragMarkerIndex = allMarkersList.indexOf(marker)//当前拖动的点的标记
                AppLog.w(TAG, "===onMarkerDragStart=" + currentDragMarkerIndex)
            }

        })

        // Fits the camera to the stored points once the map has loaded, inside an area 40 px
        // narrower and shorter than the view. With no stored point, the camera is left as it is.
        baiduMap.setOnMapLoadedCallback(object : BaiduMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                if (allPositionList.size == 0) {
                    return
                }
                var builder = LatLngBounds.Builder()
                for (p in allPositionList) {
                    builder = builder.include(p)
                }
                val bounds: LatLngBounds = builder.build()
                val status = MapStatusUpdateFactory.newLatLngBounds(bounds, mapView.width - 40, mapView.height - 40)
                baiduMap.animateMapStatus(status)
            }

        })

        // This local shadows the geocode listener property of the same name, so the registration
        // below gets the suggestion listener, while latLng2Address still uses the property.
        val listener = object : OnGetSuggestionResultListener {
            override fun onGetSuggestionResult(result: SuggestionResult?) {
                searchList.clear()
                // result is forced non-null, so a null result from the SDK throws before the list is
                // refreshed.
                if (result!!.allSuggestions != null) {
                    // Every suggestion without coordinates is dropped because the item click
                    // dereferences pt with !!.
                    result.allSuggestions.removeAll { it.pt == null }
                    searchList.addAll(result.allSuggestions)

                }
                adapter?.notifyDataSetChanged()
            }

        }
        mSuggestionSearch?.setOnGetSuggestionResultListener(listener)
    }

    /**
     * Example: region "P省C市D区", detail "X路" and name "N" enable OK; an empty name, an empty
     * detail, or a region equal to ADDRESS_TIP disables it. The stored point is not checked here;
     * confirm returns early when there is none.
     */
    private fun refreshButtonStatus() {
        tv_ok.isEnabled = (tv_address.text.toString().length > 0 && et_address_detail.text.toString().length > 0)
                && (et_farm_name.text.toString().length > 0) && (ADDRESS_TIP != tv_address.text.toString())
    }

    /**
     * Reverse-geocodes point into the region and detail fields through the listener property; the
     * result arrives later in that callback.
     */
    private fun latLng2Address(point: LatLng) {
        // Each lookup destroys the previous GeoCoder, so its pending answer can't overwrite the
        // newer point's address; the result callback destroys the one that answered.
        mCoder?.destroy()
        mCoder = GeoCoder.newInstance()
        mCoder?.setOnGetGeoCodeResultListener(listener)
        mCoder?.reverseGeoCode(ReverseGeoCodeOption().location(point).newVersion(1).radius(500))

    }

    /**
     * Reverse-geocode callback shared by every GeoCoder that latLng2Address creates.
     */
    private var listener = object : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(result: GeoCodeResult?) {
        }

        @SuppressLint("SetTextI18n")
        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                val district: String = result.addressDetail.district
                val city: String = result.addressDetail.city
                val province: String = result.addressDetail.province
                // The region text is province, city and district joined without separators, e.g.
                // "P省" + "C市" + "D区" gives "P省C市D区"; it falls back to the tip only when all three
                // are empty.
                var address = province + city + district
                // The detail is the street followed by the semantic description.
                var detail = result.addressDetail.street + result.sematicDescription

                tv_address?.text = if (address.isNullOrEmpty()) ADDRESS_TIP else address
                // An empty detail clears the field and shows the manual-entry hint, which keeps OK
                // disabled until the user types a detail.
                if (detail.isNullOrEmpty()) {
                    et_address_detail?.hint = ADDRESS_DETAIL_TIP
                    et_address_detail?.setText("")
                } else {
                    et_address_detail?.hint = ""
                    et_address_detail?.setText(detail)
                }
                mCoder?.destroy()
            } else {
                // A failed lookup shows the tip, which keeps OK disabled, instead of an earlier
                // point's address.
                tv_address?.text = ADDRESS_TIP
            }
        }

    }

    private var mLocationClient: LocationClient? = null
    /**
     * 初始化定位
     */
    private fun initLocation() {
        val option = LocationClientOption()
        option.locationMode = Hight_Accuracy//定位模式
        option.setCoorType("bd09ll")//返回百度地图经纬度坐标系
        option.setScanSpan(0)//设置发起定位请求的间隔(ms)0为一次性定位
        option.setIsNeedAddress(true)//设置定位结果包含地址信息
        option.setOpenGps(true)//设置使用gps
        option.setLocationNotify(true)//设置是否当GPS有效时按照1s/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true)//设置需要位置描述信息
        option.setIsNeedLocationPoiList(true)//设置:附近的poi列表
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(false)
        option.setEnableSimulateGps(false)//设置是否需要过滤GPS仿真结果
        // A new LocationClient is made on every call, after the previous one is stopped, and the
        // one listener is registered on each.
        mLocationClient?.stop()
        mLocationClient = LocationClient(this)
        //设置地图定位
        baiduMap.isMyLocationEnabled = false//true为定位,false不定位

        mLocationClient?.setLocOption(option)
        // One listener object is reused across the clients created by repeated calls.
        if (null == myLocationListener) {
            myLocationListener = MyLocationListener()
        }
        mLocationClient?.registerLocationListener(myLocationListener)//注册定位监听接口

        mLocationClient?.start()//开启定位
    }

    /**
     * 定位成功后回调函数
     */
    @SuppressLint("SetTextI18n")
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // Stored before the null check, so a null result resets the search city to the
            // fallback.
            currentLocation = location
            if (location == null || baiduMap == null) {
                return
            }
            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(location.direction)
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()
            // Each fix moves the camera to the point at zoom 20, makes it the single farm marker
            // and looks up its address, the same path that a map tap takes.
            baiduMap.setMyLocationData(locData)
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 20f))
            addMarkers(LatLng(location.latitude, location.longitude))
            latLng2Address(LatLng(location.latitude, location.longitude))
        }

    }

    private fun confirm() {
        // There is nothing to submit until a fix, tap, drag or pick has stored a point.
        if (allPositionList.size <= 0) return

        // Sends the single point's longitude before its latitude, then the detail, the region, and
        // the typed name with "的农场" appended; the nickName argument is the launch extra, not the
        // edited name.
        Api.createFarm(token, countyId, memberId, nickName, allPositionList[0].longitude.toString(), allPositionList[0].latitude.toString(), et_address_detail.text.toString(), tv_address.text.toString(), et_farm_name.text.toString() + "的农场",
                object : StringDialogCallback(this) {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        AppLog.e("onError" + e)
                        ToastUtil.toast(this@CreateFarmActivity, "网络异常")
                    }

                    override fun onResponse(response: String?, id: Int) {

                        // Success is detected by the substring "success" anywhere in the body; the
                        // new farm's lpId is read from the data object and returned together with
                        // needreload.
                        if (response != null && response.contains("success")) {
                            ToastUtil.toast(this@CreateFarmActivity, "创建完成")
                            val intent = Intent()
                            intent.putExtra("needreload", needreload)
                            val data = JSONObject(response).optJSONObject("data")
                            intent.putExtra("lpId", data?.optString("lpId"))
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            // This branch also runs when response is null or not JSON, such as an
                            // error page, which has no message to show.
                            val message = try { JSONObject(response).optString("message") } catch (e: Exception) { "创建失败" }
                            ToastUtil.toast(this@CreateFarmActivity, message)
                        }

                    }
                })
    }

    private var mSuggestionSearch: SuggestionSearch? = null

    /**
     * Replaces everything on the map with one draggable marker centered on ll. baiduMap.clear
     * removes every overlay, so both lists are cleared with it to stay in step.
     */
    private fun addMarkers(ll: LatLng) {
        val bitmapDescriptor = CommonUtil.getBitmapDescriptor(this, R.mipmap.farm_location)
        val option = MarkerOptions().position(ll)
                .alpha(0.8f)//图标的透明度
                .anchor(0.5f, 0.5f)//图标的横向和纵向百分比
                .draggable(true)//可以拖动
                .icon(bitmapDescriptor)
        baiduMap.clear()
        allPositionList.clear()
        allMarkersList.clear()
        val marker = baiduMap.addOverlay(option) as Marker
        allMarkersList.add(marker)
        allPositionList.add(ll)
    }

    /**
     * Asks for fine location at runtime. A grant starts initLocation, while a denial shows a
     * settings hint only when the denial is permanent.
     */
    private fun requestPermission() {

        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted {
                    if (it.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AppLog.w("==onGranted==定位权限已经OK=")
                        initLocation()
                    }
                }
                .onDenied {
                    AppLog.e("==onDenied==权限拒绝=" + it)
                    if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                        // 这些权限被用户总是拒绝。
                        ToastUtil.toast(this, "地图部分功能需使用到定位权限,请在设置中开启")
                    }
                }
                .start()
    }

    /**
     * The MapView lifecycle is forwarded from the activity's own callbacks.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * Releases the location, geocoding, suggestion and map resources before the superclass
     * teardown.
     */
    override fun onDestroy() {
        mLocationClient?.stop()
        mCoder?.destroy()
        mSuggestionSearch?.destroy()
        mapView.onDestroy()
        super.onDestroy()
    }

    /**
     * Refreshes only the launch extras; the map point and the fields keep their current values.
     * The refreshed nickName does not refill the name field, which initListener set once.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        token = intent.getStringExtra("token")
        countyId = intent.getStringExtra("countyId")
        memberId = intent.getStringExtra("memberId")
        nickName = intent.getStringExtra("nickName")
        needreload = intent.getStringExtra("needreload")
    }

}
