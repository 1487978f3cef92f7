/*
 * Lets the user pick one point on a map and returns it to the calling screen as a result. The
 * caller's intent supplies the starting coordinates and address labels, and onCreate places one
 * draggable marker there. Any new point (a map tap, a marker drag, a chosen search suggestion or a
 * device location fix) replaces the marker through addMarkers and starts a reverse geocode through
 * latLng2Address. That geocode's listener writes the two address labels, and text watchers on
 * those labels turn the OK button on or off. confirm puts the stored marker position and the label
 * texts into the result, and setViewStatus switches the top search bar among three states.
 */
package com.obberex.shangshuinwt.map

import android.Manifest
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
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.clickWithTrigger
import com.obberex.shangshuinwt.utils.CommonUtil
import com.obberex.shangshuinwt.utils.SoftInputUtil
import com.obberex.shangshuinwt.utils.StatusBarUtil
import com.obberex.shangshuinwt.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_choice_address.*

class ChoiceAddressActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "MAP"
        /**
         * NO_SEARCH, INPUT_SEARCH_TEXT and SEARCHING are the only states setViewStatus handles;
         * any other value leaves the views unchanged.
         */
        private const val NO_SEARCH = 0
        private const val INPUT_SEARCH_TEXT = 1
        private const val SEARCHING = 2
        /**
         * The geocode listener writes this placeholder into the detail label, and confirm sends an
         * empty string in its place.
         */
        private const val ADDRESS_DETAIL_TIP = "未获取位置信息"
        /**
         * refreshButtonStatus treats this placeholder as no address, so OK stays disabled while it
         * is shown.
         */
        private const val ADDRESS_TIP = "未获取位置信息，请点击地图重新获取"
    }
    private var myLocationListener: MyLocationListener? = null
    private lateinit var baiduMap: BaiduMap

    // These four fields are read from the intent and used only to place the first marker and fill
    // the labels; confirm does not read them.
    private var latitude: String? = null
    private var longitude: String? = null
    private var address: String? = null
    private var address_detail: String? = null
    private var mLocationClient: LocationClient? = null
    // Set by MyLocationListener on each fix, null included; its city scopes the suggestion search.
    private var currentLocation: BDLocation? = null
    // Holds the newest GeoCoder; latLng2Address replaces it and onDestroy releases it.
    private var mCoder: GeoCoder? = null
    /**
     * 当前拖拽的maker的索引
     */
    private var currentDragMarkerIndex = 0
    // Copied from the intent and put back into the result unchanged.
    private var needreload:String?="1"
    override fun onCreate(savedInstanceState: Bundle?) {
        //避免输入控件弹出时,布局被顶上去
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_address)

        StatusBarUtil.setStatusBarColorAndStatusBarMode(this, Color.parseColor("#FFFFFF"), false)

        // baiduMap must be assigned before addMarkers below, which draws on it.
        baiduMap = mapView.map
        latitude = intent.getStringExtra("latitude")
        longitude = intent.getStringExtra("longitude")
        address = intent.getStringExtra("address")
        address_detail = intent.getStringExtra("address_detail")
        needreload = intent.getStringExtra("needreload")

        // Requires "latitude" and "longitude" extras that parse as doubles; a missing or malformed
        // one throws here. This call also fills allPositionList, which the zoom below reads at
        // index 0.
        addMarkers(LatLng(latitude!!.toDouble(), longitude!!.toDouble()))
        tv_address.text = address
        tv_address_detail.text = address_detail

        //隐藏室内图
        baiduMap.showMapIndoorPoi(false)
        baiduMap.mapType = BaiduMap.MAP_TYPE_SATELLITE

        // Must be created before initListener, which registers the suggestion listener on it
        // through a safe call; created later, no listener would be attached.
        mSuggestionSearch = SuggestionSearch.newInstance()

        initListener()
        initSearchListView()
        // Centres on the first marker at zoom 20; onMapLoaded may later animate to a fitted view.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(allPositionList[0], 20F))

        et_title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An empty box resets to INPUT_SEARCH_TEXT, which clears the list; any text
                // switches to SEARCHING. Both cases still send a suggestion request.
                setViewStatus(if (s.toString().isEmpty()) INPUT_SEARCH_TEXT else SEARCHING)
                mSuggestionSearch?.requestSuggestion(SuggestionSearchOption()
                        .city(if (currentLocation?.city != null) currentLocation?.city else "北京市")
                        .keyword(et_title.text.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // These two watchers are added after the labels are first filled above, so those first
        // values do not run refreshButtonStatus; later geocode results do.
        tv_address_detail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                refreshButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        tv_address.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                refreshButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }


    // The adapter's backing list: it is only cleared and refilled in place, so the adapter keeps
    // seeing the same instance.
    private var searchList: ArrayList<SuggestionResult.SuggestionInfo> = arrayListOf()
    private var adapter: BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>? = null


    /**
     * 初始化列表视图
     */
    private fun initSearchListView() {
        adapter = object : BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>(R.layout.item_search_list, searchList) {
            override fun convert(helper: BaseViewHolder, item: SuggestionResult.SuggestionInfo) {
                // Each row shows the suggestion key as its title and the city and district joined
                // as its content.
                helper.setText(R.id.tv_title, item.key)
                helper.setText(R.id.tv_content, item.city + item.district)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Picking a row centres the map on that point at zoom 20, replaces the marker, looks up
        // its address and closes the search panel.
        adapter?.setOnItemClickListener { _, _, position ->
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(searchList[position].pt, 20F))
            // The pt!! here relies on the filter in onGetSuggestionResult, which keeps no
            // point-less entry.
            addMarkers(searchList[position].pt!!)
            latLng2Address(searchList[position].pt!!)
            setViewStatus(NO_SEARCH)
        }
    }

    // Sets visibility, focus, keyboard and colours of the top bar and list for one search state.
    // INPUT_SEARCH_TEXT leaves the search and close icons as they were.
    private fun setViewStatus(searchStatus: Int) {
        when (searchStatus) {
            NO_SEARCH -> {
                et_title.isEnabled = false
                et_title.visibility = View.GONE
                recyclerView.visibility = View.GONE
                iv_search.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                ll_top?.setBackgroundColor(0x60000000)
            }
            INPUT_SEARCH_TEXT -> {
                et_title.isEnabled = true
                et_title.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                // Empties the list so suggestions from an earlier query do not show in the new,
                // empty search.
                searchList.clear()
                adapter?.notifyDataSetChanged()
                et_title.requestFocus()
                SoftInputUtil.showSoftKeyboard(this, et_title)
                et_title.requestFocus()
                ll_top?.setBackgroundColor(resources.getColor(R.color.black_96000000))
                recyclerView?.setBackgroundColor(0x7F000000)

            }
            SEARCHING -> {
                et_title.isEnabled = true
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

    // OK needs both labels non-empty and an address other than the tip; the detail tip is allowed.
    // Example: address "X" with detail ADDRESS_DETAIL_TIP enables OK, and confirm then sends an
    // empty detail.
    private fun refreshButtonStatus() {
        tv_ok.isEnabled = tv_address.text.toString().isNotEmpty() && tv_address_detail.text.toString().isNotEmpty() && tv_address.text.toString() != ADDRESS_TIP

    }

    private fun initListener() {
        // Closes an open search list, otherwise leaves the screen; unlike onBackPressed it keeps
        // the typed text and ignores the keyboard.
        iv_back.clickWithTrigger {
            if (recyclerView != null && recyclerView.visibility == View.VISIBLE) {
                setViewStatus(NO_SEARCH)
            } else {
                finish()
            }
        }
        cl_bottom.clickWithTrigger {  }

        tv_ok.clickWithTrigger { confirm() }

        iv_dingwei.visibility = View.VISIBLE
        iv_chang_type.visibility = View.VISIBLE

        iv_dingwei.clickWithTrigger {
            requestPermission()
        }
        enlarge.setOnClickListener { baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn()) }
        zoom.setOnClickListener { baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut()) }
        // Toggles between the satellite type set in onCreate and the normal type, switching the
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
        iv_close.clickWithTrigger {
            // Clearing the text fires the watcher, which switches to INPUT_SEARCH_TEXT, so
            // NO_SEARCH must come after it to win.
            et_title?.setText("")
            setViewStatus(NO_SEARCH)
        }
        iv_search.clickWithTrigger {
            // setText fires the watcher with empty text, which already selects INPUT_SEARCH_TEXT;
            // the next call applies it again.
            et_title.setText(null)
            setViewStatus(INPUT_SEARCH_TEXT)
        }
        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            // A tap moves the single marker to the tapped point and starts its address lookup; the
            // lookup runs asynchronously.
            override fun onMapClick(latLng: LatLng) {
                AppLog.e(TAG, "===onMapClick==经度=" + latLng.longitude + "==纬度=" + latLng.latitude)
                latLng2Address(latLng)
                addMarkers(latLng)
            }

            // Taps on map points of interest are ignored.
            override fun onMapPoiClick(mapPoi: MapPoi) {
            }
        })

        baiduMap.setOnMarkerDragListener(object : BaiduMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
                // This gives -1 if the marker is not in allMarkersList. The drag end stores the
                // marker's new position at this index.
                currentDragMarkerIndex = allMarkersList.indexOf(marker)
                AppLog.w(TAG, "===onMarkerDragStart=$currentDragMarkerIndex")
            }

            override fun onMarkerDrag(marker: Marker) {
            }

            // The same Marker object stays in allMarkersList; only its stored position is updated,
            // so confirm sends the dropped point.
            override fun onMarkerDragEnd(marker: Marker) {
                val latLng = marker.position
                allPositionList[currentDragMarkerIndex] = latLng
                latLng2Address(latLng)
            }
        })

        // Runs once the map has loaded and animates the camera to a box around all stored
        // positions, using an area 40 pixels narrower and shorter than the map view. With the
        // single marker addMarkers keeps, the box is one point.
        baiduMap.setOnMapLoadedCallback(object : BaiduMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                if (allPositionList.size == 0) {
                    return
                }
                var builder = LatLngBounds.Builder()
                allPositionList.forEach {
                    builder = builder.include(it)
                }
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.width - 40, mapView.height - 40))
            }
        })

        val suggestionListener = object : OnGetSuggestionResultListener {
            override fun onGetSuggestionResult(result: SuggestionResult) {
                // Each result replaces the list instead of adding to it.
                searchList.clear()
                if (result.allSuggestions != null) {
                    // Suggestions without a point (pt) cannot be shown on the map, so every one of
                    // them is dropped. An empty or null result leaves the list cleared.
                    result.allSuggestions.removeAll { it.pt == null }
                    searchList.addAll(result.allSuggestions)
                }
                adapter?.notifyDataSetChanged()
            }
        }
        // Attaches to the instance created in onCreate before this method runs.
        mSuggestionSearch?.setOnGetSuggestionResultListener(suggestionListener)
    }

    // One listener shared by every GeoCoder that latLng2Address creates; forward geocode results
    // are not used.
    var listener: OnGetGeoCoderResultListener = object : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {

        }

        override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
            // On failure the labels show the tips, so no earlier point's address stays with the
            // new point; the address tip keeps OK disabled.
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {//没取到详细地址
                tv_address?.text = ADDRESS_TIP
                tv_address_detail?.text = ADDRESS_DETAIL_TIP
                return
            } else {//取到详细地址信息
                val district = reverseGeoCodeResult.addressDetail.district//区县
                val city = reverseGeoCodeResult.addressDetail.city
                val province = reverseGeoCodeResult.addressDetail.province
                // The address is province, city and district joined with no separator: province P,
                // city C and district D give "PCD". The detail label is the street followed by the
                // semantic description.
                val address = province + city + district
                val address_detail = reverseGeoCodeResult.addressDetail.street + reverseGeoCodeResult.sematicDescription
                // If all parts are empty, the tip is shown instead, which keeps OK disabled.
                tv_address?.text = if (address.isEmpty()) ADDRESS_TIP else address
                tv_address_detail?.text = if (address_detail.isEmpty()) ADDRESS_DETAIL_TIP else address_detail
                // latLng2Address destroys the GeoCoder it replaces, so only the newest one answers
                // and mCoder is the one that answered.
                if (mCoder != null) {
                    mCoder!!.destroy()
                }
                return
            }
        }
    }

    private fun latLng2Address(latLng: LatLng) {
        // Each lookup destroys the previous GeoCoder, so its pending answer can't overwrite the
        // newer point's address, then creates a new one.
        mCoder?.destroy()
        mCoder = GeoCoder.newInstance()
        mCoder?.setOnGetGeoCodeResultListener(listener)
        //获取反向地理编码结果
        mCoder?.reverseGeoCode(ReverseGeoCodeOption()
                .location(latLng).newVersion(1).radius(500))
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        // Builds a one-shot, high-accuracy request that asks for address, description and POI
        // data, then replaces any previous client with a new started one.
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        option.setCoorType("bd09ll")
        // A scan span of 0 requests a single fix. A single fix does not stop the client, so the
        // previous client is stopped here and the last one in onDestroy.
        option.setScanSpan(0)
        option.setIsNeedAddress(true)
        option.setOpenGps(true)
        option.setLocationNotify(true)
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(false)
        option.setEnableSimulateGps(false)
        // The my-location layer stays off, so a fix appears as the ordinary marker that
        // MyLocationListener places.
        baiduMap.isMyLocationEnabled = false
        mLocationClient?.stop()
        mLocationClient =  LocationClient(this)
        mLocationClient?.setLocOption(option)
        // Each call to initLocation creates a new LocationClient, so the one listener is registered
        // on each of them.
        if (myLocationListener == null) {
            myLocationListener = MyLocationListener()
        }
        //注册监听函数
        mLocationClient!!.registerLocationListener(myLocationListener)
        // Fixes arrive in MyLocationListener.onReceiveLocation after start.
        mLocationClient!!.start()
    }

    /**
     * 确认选择，并回调到初始界面
     */
    private fun confirm() {
        // Returns RESULT_OK with the point, both label texts and needreload, then closes the
        // screen; it is reachable only while tv_ok is enabled.
        val intent = Intent()
        // This sends the marker's position, not the latitude and longitude fields; a drag stores
        // its end point here too.
        intent.putExtra("latitude", "" + allPositionList[0].latitude)
        intent.putExtra("longitude", "" + allPositionList[0].longitude)
        intent.putExtra("address", tv_address.text.toString())
        intent.putExtra("address_detail", if (tv_address_detail.text.toString() == ADDRESS_DETAIL_TIP) "" else tv_address_detail.text.toString())
        intent.putExtra("needreload",needreload)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * 所有标记的位置
     */
    private val allPositionList = arrayListOf<LatLng>()
    // Parallel to allPositionList: the marker at each index is the one drawn for the position at
    // that index. addMarkers leaves exactly one entry in each.
    private val allMarkersList = arrayListOf<Marker>()
    private var mSuggestionSearch: SuggestionSearch? = null

    /**
     * 添加标记点
     */
    private fun addMarkers(ll: LatLng) {
        val bitmapDescriptor = CommonUtil.getBitmapDescriptor(this, R.mipmap.farm_location)
        val options = MarkerOptions().position(ll).alpha(0.8f).anchor(0.5f, 0.5f).draggable(true).icon(bitmapDescriptor)
        baiduMap.clear()
        allPositionList.clear()
        allMarkersList.clear()
        // addOverlay is cast to Marker because MarkerOptions produce a Marker overlay.
        val marker = baiduMap.addOverlay(options) as Marker
        allMarkersList += marker
        allPositionList += ll
    }

    // The MapView follows the activity lifecycle through these forwarded calls.
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // Releases the location client, the current geocoder and the suggestion search before
        // destroying the map view.
        mLocationClient?.stop()
        mCoder?.destroy()
        mSuggestionSearch?.destroy()
        mapView.onDestroy()
        super.onDestroy()
    }

    // Back works in steps: it first only hides the keyboard, then closes an open search list and
    // clears its text, and only then leaves the screen.
    override fun onBackPressed() {
        if (SoftInputUtil.isSoftShowing(this)) {
            SoftInputUtil.hideSoftKeyboard(this)
            return
        }
        if (recyclerView != null && recyclerView.visibility == View.VISIBLE) {
            et_title?.setText("")
            setViewStatus(NO_SEARCH)
        } else {
            finish()
        }
    }

    /**
     * 请求权限
     */
    private fun requestPermission() {
        // Location tracking starts only once fine location is granted. A denial only logs, unless
        // it is permanent, and then a toast points the user to settings.
        AndPermission.with(this).runtime().permission(Manifest.permission.ACCESS_FINE_LOCATION).onGranted {
            //判断是否存在某权限
            if (it.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AppLog.w("==onGranted==定位权限已经OK=")
                initLocation()
            }
        }.onDenied {
            //判断某权限是否拒绝
            AppLog.e("==onDenied==权限拒绝=$it")
            if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                ToastUtil.toast(this, "地图部分功能需使用到定位权限,请在设置中开启")
            }
        }.start()
    }

    // Updates the stored fields but moves neither the marker nor the labels; of these values, only
    // needreload reaches the result.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        latitude = intent.getStringExtra("latitude")
        longitude = intent.getStringExtra("longitude")
        address = intent.getStringExtra("address")
        address_detail = intent.getStringExtra("address_detail")
        needreload = intent.getStringExtra("needreload")
    }




    /**
     * 获取定位信息
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        /**
         * Each fix recentres the map at zoom 20, replaces the marker and starts an address lookup,
         * so it overrides any point picked before it.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            // Stored even when null, so suggestion searches fall back to the default city after a
            // failed fix.
            currentLocation = location
            if (location != null) {
                val locData = MyLocationData.Builder()
                        .accuracy(location.radius)
                        .direction(location.direction)
                        .latitude(location.latitude)
                        .longitude(location.longitude).build()
                baiduMap.setMyLocationData(locData)
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 20F))
                addMarkers(LatLng(location.latitude, location.longitude))
                latLng2Address(LatLng(location.latitude, location.longitude))
            }
        }
    }
}
