/*
 * Edits a land parcel's boundary on a Baidu satellite map. On resume the parcel's points are
 * fetched from the server and drawn as draggable markers, a polyline and a filled polygon; the
 * user can then drag points, tap new ones, close the ring near the first point, or clear
 * everything. allPositionList, allMarkersList and the polyline's point list are kept in the same
 * order, because the drag handler uses one index across all three. Perimeter in meters and area in
 * mu are recomputed after each change. A search bar with three view states sends keywords to
 * SuggestionSearch, and confirm/commit open dialogs and take a map snapshot named after the plot.
 */
package com.obberex.shangshuinwt.map

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ZoomControls

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Polygon
import com.baidu.mapapi.map.PolygonOptions
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.baidu.mapapi.utils.AreaUtil
import com.baidu.mapapi.utils.DistanceUtil
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.bean.DetailBean
import com.obberex.shangshuinwt.bean.GroupBean
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.SuperDialog
import com.obberex.shangshuinwt.ui.MainActivity
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.clickWithTrigger
import com.obberex.shangshuinwt.utils.CommonUtil
import com.obberex.shangshuinwt.utils.PreferenceUtils
import com.obberex.shangshuinwt.utils.SoftInputUtil
import com.obberex.shangshuinwt.utils.StatusBarUtil
import com.obberex.shangshuinwt.utils.ToastUtil
import com.obberex.shangshuinwt.utils.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.zhy.http.okhttp.callback.StringCallback

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_draw_map.*

import okhttp3.Call

import org.json.JSONObject

class EditMapActivity : AppCompatActivity() {
    /**
     * Plot area in mu, written only by calculateArea.
     */
    var area: Double = 0.0//面积
    /**
     * Request ids read from the launching intent (and again in onNewIntent); commit returns
     * silently when token or lp_id is empty.
     */
    var token: String? = null
    var lp_id: String? = null
    var lpa_id: String? = null
    private var groupBean: GroupBean? = null
    /**
     * Filled from the detail response in getData; group_id is also defaulted to the first group by
     * the private getGroupData when it is still empty.
     */
    var mapName: String? = null
    var groupName: String? = null
    var group_id: String? = null
    private var mSuggestionSearch: SuggestionSearch? = null//建议搜索实例
    /**
     * The same list instance backs the adapter, so clearing or refilling it and then calling
     * notifyDataSetChanged is what updates the result list.
     */
    private var searchList: ArrayList<SuggestionResult.SuggestionInfo>? = ArrayList()
    private var adapter: BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>? = null
    /**
     * Last fix from MyLocationListener; while null, suggestion searches use the fallback city in
     * the text watcher.
     */
    private var currentLocation: BDLocation? = null
    private lateinit var baiduMap: BaiduMap
    private var mLocationClient: LocationClient? = null
    private var myLocationListener: MyLocationListener? = null
    private var onMarkerClickListener: BaiduMap.OnMarkerClickListener? = null
    /**
     * Slot in allMarkersList captured at drag start; onMarkerDrag writes the same slot in the
     * polyline points and in allPositionList.
     */
    private var currentDragMarkerIndex: Int = 0
    /**
     * Vertex coordinates in drawing order; allMarkersList holds the marker for each vertex at the
     * same index.
     */
    val allPositionList = ArrayList<LatLng>()               //存放点的坐标
    private val allMarkersList = ArrayList<Marker>()        //存放Marker
    /**
     * True once the ring is closed: map taps stop adding points and marker drags also redraw the
     * polygon.
     */
    private var hasDrawFinished = false
    /**
     * Single overlays reused for every redraw; null means not yet added to the map.
     */
    private var mPolyline: Polyline? = null
    private var mPolygon: Polygon? = null
    /**
     * Largest distance in meters seen by drawLine and commit; it is only ever raised, never
     * lowered.
     */
    private var maxDistance: Double = 0.0
    var groupList = ArrayList<GroupBean.DataBean>()
    /**
     * Perimeter text with two decimals, e.g. 123.456 m becomes "123.46".
     */
    var format: String = ""

    /**
     * View states passed to setViewStatus.
     */
    companion object {
        private const val TAG = "MAP"
        private const val NO_SEARCH = 0          //没搜索
        private const val INPUT_SEARCH_TEXT = 1  //点击搜索框，输入文字
        private const val SEARCHING = 2          //搜索中
    }

    /**
     * Sets the soft input mode before the content view exists, configures the map and search, and
     * starts the group request; the parcel itself is loaded from onResume, not here. The map tips
     * dialog appears only while the CAN_SHOW_MAP_TIPS preference is true, which is its default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //解决软键盘输入框挡住EditText
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_map)
        StatusBarUtil.setStatusBarColorAndStatusBarMode(this, Color.parseColor("#FFFFFF"), false)
        if (PreferenceUtils.getPrefBoolean(this, "CAN_SHOW_MAP_TIPS", true)) {
            showtip4()
        }
        token = intent.getStringExtra("token")
        lp_id = intent.getStringExtra("lp_id")
        lpa_id = intent.getStringExtra("lpa_id")
        //地图初始化
        baiduMap = mapView.map
        // 设置地图底部Padding
        baiduMap.setViewPadding(0, 0, 0, 600)
        baiduMap.showMapIndoorPoi(false)
        baiduMap.mapType = BaiduMap.MAP_TYPE_SATELLITE
        //初始化 获取建议搜索的实例，用于搜索
        mSuggestionSearch = SuggestionSearch.newInstance()
        // Normal location mode with no direction arrow and the default marker; the two color
        // arguments are for the accuracy circle.
        val myLocationConfiguration = MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null, 0xFFFFFF, 0xFFFFFF)
        baiduMap.setMyLocationConfiguration(myLocationConfiguration)
        // initListener registers the suggestion listener before the adapter exists; the listener's
        // null-safe adapter call keeps that order harmless.
        initListener()
        initSearchListView()
        getGroupData()
        (findViewById<View>(R.id.et_title) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit switches the view state and sends a fresh suggestion request, so results
            // follow every keystroke; empty text selects INPUT_SEARCH_TEXT, which clears the old
            // results. A programmatic setText, as in the close and back handlers, fires this too,
            // which is why those handlers call setViewStatus(NO_SEARCH) right after.
            override fun afterTextChanged(s: Editable) {
                setViewStatus(if (s.toString().isEmpty()) INPUT_SEARCH_TEXT else SEARCHING)
                mSuggestionSearch?.requestSuggestion(SuggestionSearchOption()
                        .city(if (currentLocation?.getCity() != null) currentLocation?.getCity() else "北京市")
                        .keyword((findViewById<View>(R.id.et_title) as EditText).text.toString()))//建议查询请求

            }
        })
    }

    /**
     * Fetches the parcel detail and, when code is 0, rebuilds the whole drawing from its points;
     * any other result shows the server's message.
     */
    private fun getData() {
        Api.detail(token, lp_id, lpa_id, object : StringCallback() {
            override fun onResponse(response: String?, i: Int) {
                AppLog.e(response)
                val detailBean = Gson().fromJson(response, DetailBean::class.java)
                if (detailBean != null && detailBean.code == 0) {
                    groupName = detailBean.data.group_name
                    group_id = detailBean.data.lpa_lpag_id
                    mapName = detailBean.data.lpa_area_name
                    // Each response replaces the points, and with them the markers, line and plot
                    // drawn from them, so that the drag indices keep matching the points.
                    allPositionList.clear()
                    baiduMap.clear(); allMarkersList.clear(); mPolyline = null; mPolygon = null
                    for (point in detailBean.data.landParcelAreaPoints) {
                        allPositionList.add(LatLng(point.lpad_latitude!!.toDouble(), point.lpad_longitudde!!.toDouble()))
                    }
                    // For n points this draws segments j to (j+1)%n, so with 3 points the segments
                    // are 0-1, 1-2 and 2-0; drawLine skips points already in the polyline, which
                    // leaves it holding each point once in load order. hasDrawFinished becomes
                    // true only on the last pass, i.e. at j = 2 for 3 points.
                    for (j in allPositionList.indices) {
                        hasDrawFinished = j == allPositionList.size - 1
                        findViewById<TextView>(R.id.tv_ok)?.visibility = View.VISIBLE
                        // initMarkers adds only the marker, since the position was already stored
                        // by the loop above.
                        initMarkers(allPositionList[j])
                        drawLine(allPositionList[j], allPositionList[(j+1)%allPositionList.size])
                    }
                    // The polygon is drawn from allPositionList even when fewer than three points
                    // were loaded; setWindowZoom then fits the camera to them.
                    drawPolygon()
                    //让可视区域边框紧贴选定点
                    setWindowZoom()
                } else {
                   // Reached also when Gson yields null; the raw response is parsed again as JSON
                   // just to read its message field.
                   ToastUtil.toast(this@EditMapActivity,JSONObject(response).optString("message"))
                }
            }

            override fun onError(call: Call?, e: Exception?, i: Int) {
                ToastUtil.toast(this@EditMapActivity, "网络异常")
            }
        })
    }

    /**
     * @Description:  搜索结果列表
     */
    private fun initSearchListView() {
        // Each row shows the suggestion key as title and city followed by district as content.
        adapter = object : BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>(R.layout.item_search_list, searchList) {
            override fun convert(helper: BaseViewHolder, item: SuggestionResult.SuggestionInfo) {
                helper.setText(R.id.tv_title, item.key)
                helper.setText(R.id.tv_content, item.city + item.district)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Selecting a row shows its key as the static title, jumps to its point at zoom 20 and
        // leaves search mode; rows without a point were filtered out by the suggestion listener,
        // so pt is set.
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                findViewById<TextView>(R.id.tv_title)?.text = searchList?.get(position)?.key
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(searchList?.get(position)?.pt, 20f))
                setViewStatus(NO_SEARCH)
            }
        })
    }

    /**
     * Switches the top bar between static title, empty input and active search. ll_area is GONE in
     * both search states, which the back handlers use to detect search mode. INPUT_SEARCH_TEXT
     * leaves iv_search and iv_close as they were and empties the results.
     */
    private fun setViewStatus(status: Int) {
        when (status) {
            NO_SEARCH -> {//没搜索
                findViewById<EditText>(R.id.et_title)!!.isEnabled = false
                findViewById<TextView>(R.id.tv_title)!!.visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_title)!!.visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_search)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_close)!!.visibility = View.GONE
                findViewById<View>(R.id.ll_area)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_top)?.setBackgroundColor(0x60000000)
            }
            INPUT_SEARCH_TEXT -> {//输入框输入文字
                findViewById<EditText>(R.id.et_title)!!.isEnabled = true
                findViewById<EditText>(R.id.et_title)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.ll_area)!!.visibility = View.GONE
                searchList?.clear()
                adapter?.notifyDataSetChanged()
                (findViewById<View>(R.id.et_title) as EditText).requestFocus()
                SoftInputUtil.showSoftKeyboard(this@EditMapActivity, (findViewById<View>(R.id.et_title) as EditText))
                (findViewById<View>(R.id.et_title) as EditText).requestFocus()
                findViewById<LinearLayout>(R.id.ll_top)?.setBackgroundColor(resources.getColor(R.color.black_96000000))
                findViewById<RecyclerView>(R.id.recyclerView)?.setBackgroundColor(0x7F000000)
            }
            SEARCHING -> {//搜索中
                findViewById<EditText>(R.id.et_title)!!.isEnabled = true
                findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
                findViewById<EditText>(R.id.et_title)!!.visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_search)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_close)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.ll_area)!!.visibility = View.GONE
                (findViewById<View>(R.id.et_title) as EditText).requestFocus()
                SoftInputUtil.showSoftKeyboard(this@EditMapActivity, (findViewById<View>(R.id.et_title) as EditText))
                findViewById<LinearLayout>(R.id.ll_top)?.setBackgroundColor(Color.BLACK)
                findViewById<RecyclerView>(R.id.recyclerView)?.setBackgroundColor(Color.WHITE)
            }
        }
    }

    /**
     * @Description: 初始化监听事件
     */
    private fun initListener() {
        // In search mode the back icon restores the placeholder title and leaves search; otherwise
        // it calls finish, which here opens MainActivity.
        findViewById<ImageView>(R.id.iv_back).clickWithTrigger {
            if (findViewById<View>(R.id.ll_area) != null && findViewById<View>(R.id.ll_area)!!.visibility == View.GONE) {
                findViewById<EditText>(R.id.et_title)?.setText("绘制地块")
                setViewStatus(NO_SEARCH)
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_ok).clickWithTrigger {
            confirm()
        }
        findViewById<ImageView>(R.id.iv_dingwei)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_chang_type)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_dingwei).clickWithTrigger {
            requestPermission()
        }
        findViewById<ImageView>(R.id.iv_chang_type).clickWithTrigger {
            // Toggles between satellite and normal maps, and swaps the icon to match the new type.
            if (baiduMap.mapType == BaiduMap.MAP_TYPE_SATELLITE) {
                findViewById<ImageView>(R.id.iv_chang_type).setImageResource(R.mipmap.change_map_type2)
                baiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL
            } else {
                findViewById<ImageView>(R.id.iv_chang_type).setImageResource(R.mipmap.change_map_type)
                baiduMap.mapType = BaiduMap.MAP_TYPE_SATELLITE
            }
        }
        findViewById<ImageView>(R.id.iv_close).clickWithTrigger {
            findViewById<EditText>(R.id.et_title)?.setText("绘制地块")
            setViewStatus(NO_SEARCH)
        }
        findViewById<ImageView>(R.id.iv_search).clickWithTrigger {
            // Clearing the text makes the watcher see an empty string, so it also selects
            // INPUT_SEARCH_TEXT before the explicit call below.
            et_title.setText(null)
            setViewStatus(INPUT_SEARCH_TEXT)
        }
        //隐藏百度地图上默认的缩放控件
        val childAt = findViewById<MapView>(R.id.mapView).getChildAt(1)
        if (childAt != null && (childAt is ImageView || childAt is ZoomControls)) {
            childAt.visibility = View.INVISIBLE
        }
        // Clears every overlay and all drawing state, hides the confirm and delete buttons and
        // resets both labels to zero, so the next tap starts a new first point.
        findViewById<RelativeLayout>(R.id.rl_delete_map).clickWithTrigger {
            baiduMap.clear()
            allPositionList.clear()
            allMarkersList.clear()
            hasDrawFinished = false
            tv_ok?.visibility =View.GONE
            rl_delete_map.visibility = View.INVISIBLE
            if (mPolyline != null) {
                mPolyline!!.remove()
            }

            if (mPolygon != null) {
                mPolygon!!.remove()
            }

            mPolyline = null
            mPolygon = null
            tvMapPerimeter.text ="周长: 0米"
            tvMapArea.text = "面积: 0亩"
        }

        // While the ring is open, a tap with at least three points is measured in screen pixels
        // against the first point. For example, at 3 px per dp the limit is 75 px, and a tap 40 px
        // across and 50 px down gives sqrt(1600+2500), truncated to 64, so the ring closes. The
        // tapped coordinate itself is not stored on close; addMarkers only joins the last point to
        // the first.
        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                AppLog.e(TAG,"===onMapClick==经度="+latLng.longitude+"==纬度="+latLng.latitude)
                if (!hasDrawFinished) {
                    if (allPositionList.size > 2) {
                        //最后一个点和第一个点之间的距离控制在25dp之内
                        val currentTapPoint = baiduMap.projection.toScreenLocation(latLng)
                        val startPoint = baiduMap.projection.toScreenLocation(allPositionList[0])
                        val disX = Math.abs(currentTapPoint.x - startPoint.x)
                        val disY = Math.abs(currentTapPoint.y - startPoint.y)
                        val disValue = Math.sqrt(Math.pow(disX.toDouble(), 2.0) + Math.pow(disY.toDouble(), 2.0))
                        if (disValue.toInt() < Utils.dp2px(applicationContext, 25f)) {
                            findViewById<TextView>(R.id.tv_ok)?.visibility = View.VISIBLE
                            hasDrawFinished = true
                            addMarkers(latLng)
                            drawPolygon()
                            return
                        }
                    }
                    // Taps farther away, or taps made while fewer than three points exist, add a
                    // new vertex.
                    addMarkers(latLng)
                }
            }

            // POI taps go through this callback instead of onMapClick, so the same close-or-add
            // logic runs on the POI position.
            override fun onMapPoiClick(mapPoi: MapPoi) {
                AppLog.e(TAG,"===onMapPoiClick==经度="+mapPoi.position.longitude+"==纬度="+mapPoi.position.latitude)
                if (!hasDrawFinished) {
                    if (allPositionList.size > 2) {
                        //最后一个点和第一个点之间的距离控制在25dp之内
                        val currentTapPoint = baiduMap.projection.toScreenLocation(mapPoi.position)
                        val startPoint = baiduMap.projection.toScreenLocation(allPositionList[0])
                        val disX = Math.abs(currentTapPoint.x - startPoint.x)
                        val disY = Math.abs(currentTapPoint.y - startPoint.y)
                        val disValue = Math.sqrt(Math.pow(disX.toDouble(), 2.0) + Math.pow(disY.toDouble(), 2.0))
                        if (disValue.toInt() < Utils.dp2px(applicationContext, 25f)) {
                            findViewById<TextView>(R.id.tv_ok)?.visibility =View.VISIBLE
                            hasDrawFinished = true
                            addMarkers(mapPoi.position)
                            drawPolygon()
                            return
                        }
                    }
                    addMarkers(mapPoi.position)
                }
            }
        })

        baiduMap.setOnMarkerDragListener(object : BaiduMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
                // Markers were appended in the same order as the points, so the marker's index is
                // also its point's index.
                currentDragMarkerIndex = allMarkersList.indexOf(marker)
                AppLog.w(TAG,"===onMarkerDragStart="+currentDragMarkerIndex)
            }

            // With more than one point, the polyline's point list is edited at the dragged index
            // and assigned back so the line redraws. The new position is also written to
            // allPositionList, the perimeter is recomputed, and a closed ring's polygon is
            // redrawn. With a single point no polyline exists, so only slot 0 is replaced.
            override fun onMarkerDrag(marker: Marker) {
                val position = marker.position

                if (allPositionList.size > 1) {
                    val linePoints : MutableList<LatLng> ? = mPolyline?.points
                    if (linePoints != null) {
                        linePoints[currentDragMarkerIndex] = position
                        allPositionList[currentDragMarkerIndex] = position
                        mPolyline?.points = linePoints//重绘轮廓边线
                    }
                    calculatePerimeter()
                    if (hasDrawFinished) {
                        drawPolygon()//重绘多边形
                    }
                } else {
                    allMarkersList[0] = marker
                    allPositionList[0] = position
                }
            }

            // Drag end only logs; all updates happen during the drag.
            override fun onMarkerDragEnd(marker: Marker) {
                val position = marker.position
                AppLog.w(TAG,"===onMarkerDragEnd==经度="+position.longitude+"==纬度="+position.latitude)

            }
        })
        // Fits the camera to the points once the map loads; if the detail response has not arrived
        // yet the list is empty and this returns, and getData fits the camera itself later.
        baiduMap.setOnMapLoadedCallback(object : BaiduMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                if (allPositionList.size == 0) {
                    return
                }

                var builder = LatLngBounds.Builder()
                for (latLng in allPositionList) {
                    builder = builder.include(latLng)
                }
                val bounds = builder.build()
                val update = MapStatusUpdateFactory.newLatLngBounds(bounds, findViewById<MapView>(R.id.mapView).width - 40, findViewById<MapView>(R.id.mapView).height - 40)
                baiduMap.animateMapStatus(update)
            }
        })
        // Each result replaces the list; a null suggestion set leaves it empty, and entries
        // without a point are dropped before display.
        val listener = OnGetSuggestionResultListener { res ->
            searchList?.clear()
            if (res.allSuggestions != null) {
                // 去掉没有坐标的建议
                res.allSuggestions.removeAll { it.pt == null }
                searchList?.addAll(res.allSuggestions)
            }
            adapter?.notifyDataSetChanged()
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch!!.setOnGetSuggestionResultListener(listener)
        }
    }


    /**
     * Requests one high-accuracy fix in bd09ll coordinates with address and POI data. Any previous
     * client is stopped before a new one is created, and the single listener instance is reused
     * across calls.
     */
    private fun initLocation() {
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)//设置定位模式：高精度
        option.setCoorType("bd09ll")//设置返回的定位结果坐标系
        option.setScanSpan(0)//设置发起定位请求的间隔，0为仅定位一次
        option.setIsNeedAddress(true)//需要地址信息
        option.setOpenGps(true)//使用gps
        option.setLocationNotify(true)//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true)//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true)//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false)//设置是否在stop的时候杀死定位SDK的进程
        option.SetIgnoreCacheException(false)//设置是否收集CRASH信息
        option.setEnableSimulateGps(false)//设置是否需要过滤GPS仿真结果
        baiduMap.isMyLocationEnabled = true
        mLocationClient?.stop()
        mLocationClient = LocationClient(this)
        mLocationClient?.locOption = option
        if (myLocationListener == null) {
            myLocationListener = MyLocationListener()
        }
        //注册监听函数
        mLocationClient?.registerLocationListener(myLocationListener)
        mLocationClient?.start()
    }

    /**
     * Opens the bottom info dialog, whose listener receives this activity.
     */
    private fun confirm() {
        SuperDialog.init().setLayoutId(R.layout.dialog_map_info)
                .setConvertListener(EditMapConfirmListener(this))
                .setDimAmount(0.3f)
                .setOutCancel(true)
                .setShowBottom(true)
                .show(supportFragmentManager)
    }

    /**
     * Hint dialog that can be dismissed by touching outside it.
     */
    fun showtip2() {
        SuperDialog.init().setLayoutId(R.layout.dialog_info_hint)
                .setConvertListener(EditMapTip2Listener(this))
                .setDimAmount(0.3f)
                .setOutCancel(true)
                .show(supportFragmentManager)
    }

    /**
     * Group selection dialog; the passed TextView goes to its listener.
     */
    private fun showtip3(textview: TextView) {
        SuperDialog.init().setLayoutId(R.layout.dialog_info_select)
                .setConvertListener(EditMapTip3Listener(this, textview))
                .setDimAmount(0.3f)
                .setOutCancel(true)
                .show(supportFragmentManager)
    }

    /**
     * Map tips dialog shown from onCreate; touching outside does not dismiss it.
     */
    private fun showtip4() {
        SuperDialog.init().setLayoutId(R.layout.dialog_map)
                .setConvertListener(EditMapActivityShowTip4Listener(this))
                .setDimAmount(0.3f)
                .setOutCancel(false)
                .show(supportFragmentManager)
    }

    /**
     * 提交
     * @param dialog
     * @param name
     */
    fun commit(dialog: BaseSuperDialog, name: String) {
        // Checks ids, name and group in that order, and only the last two show a toast. Then it
        // centers the map on the mean point, fits the view to the points and takes a map snapshot
        // passed to EditMapSnapshotCallback with the plot name; the rectangle argument given to
        // snapshotScope is null.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(lp_id)) return
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toast(this@EditMapActivity, "请填写地块名称")
            return
        }
        if (TextUtils.isEmpty(group_id)) {
            ToastUtil.toast(this@EditMapActivity, "请选择地块分组")
            return
        }

        //动态设置地图的中心位置
        val center = getCenter(allPositionList)
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center))
        //allPositionList 点集合的外接矩形

        var minLatLng = LatLng(Double.MIN_VALUE, Double.MAX_VALUE)
        var maxLatLng = LatLng(Double.MAX_VALUE, Double.MIN_VALUE)
        for (i in allPositionList.indices) {
            // Raises maxDistance to the farthest point from the center, measured in meters.
            if (maxDistance < DistanceUtil.getDistance(center, allPositionList[i])) {
                maxDistance = DistanceUtil.getDistance(center, allPositionList[i])
            }
            minLatLng = LatLng(Math.max(minLatLng.latitude, allPositionList[i].latitude), Math.min(minLatLng.longitude, allPositionList[i].longitude))
            maxLatLng = LatLng(Math.min(maxLatLng.latitude, allPositionList[i].latitude), Math.max(maxLatLng.longitude, allPositionList[i].longitude))
        }

        //让可视区域边框紧贴选定点
        setWindowZoom()
        val minLeft = baiduMap.projection.toScreenLocation(minLatLng).x - 20
        val minTop = baiduMap.projection.toScreenLocation(minLatLng).y - 20
        val maxRight = baiduMap.projection.toScreenLocation(maxLatLng).x + 20
        val maxBottom = baiduMap.projection.toScreenLocation(maxLatLng).y + 20
        val rect = Rect(minLeft, minTop, maxRight, maxBottom)
        baiduMap.snapshotScope(null, EditMapSnapshotCallback(this, name))
    }

    /**
     * 让可视区域框紧贴选定点
     */
    private fun setWindowZoom() {
        // 原理：利用设置显示范围跟随来展示拖拽点集
        var builder = LatLngBounds.Builder()
        for (latLng in allPositionList) {
            builder = builder.include(latLng)
        }
        val bounds = builder.build()
        val update = MapStatusUpdateFactory.newLatLngBounds(bounds, findViewById<MapView>(R.id.mapView).width - 40, findViewById<MapView>(R.id.mapView).height - 40)
        baiduMap.animateMapStatus(update)
    }


    /**
     * There are three cases. The first point gets a marker and a stored position. On a closed ring
     * only the closing line is requested, and since both ends are already in the polyline this
     * adds nothing and just refreshes the perimeter. Otherwise a marker and position are appended
     * and a line is drawn from the previous point.
     */
    private fun addMarkers(latLng: LatLng) {
        // The delete button appears as soon as any point is placed.
        rl_delete_map.visibility = View.VISIBLE
        if (allPositionList.size == 0) { //第一个点
            val icon = CommonUtil.getBitmapDescriptor(this@EditMapActivity, R.drawable.oval_1)
            val markerOptions = MarkerOptions().position(latLng).alpha(0.8f).anchor(0.5f, 0.5f).draggable(true).icon(icon)
            val marker = baiduMap.addOverlay(markerOptions) as Marker
            allMarkersList.add(marker)
            allPositionList.add(latLng)//保存点集合
        } else if (hasDrawFinished) {//闭合
            drawLine(allPositionList[allPositionList.size - 1], allPositionList[0])
        } else {//大于2 开始划线
            AppLog.w(TAG,"===addMarker===大于2 开始划线")
            val icon = CommonUtil.getBitmapDescriptor(this@EditMapActivity, R.drawable.oval_1)
            val markerOptions = MarkerOptions().position(latLng).alpha(0.8f).anchor(0.5f, 0.5f).draggable(true).icon(icon)
            val marker = baiduMap.addOverlay(markerOptions) as Marker
            allMarkersList.add(marker)
            allPositionList.add(latLng)//保存点集合
            val startIndex = allPositionList.indexOf(latLng)
            drawLine(allPositionList[startIndex - 1], latLng)
        }
    }

    /**
     * Adds only the marker; the caller has already stored the position in allPositionList.
     */
    private fun initMarkers(latLng: LatLng) {
        rl_delete_map.visibility = View.VISIBLE
        //初始化点
        val icon = CommonUtil.getBitmapDescriptor(this@EditMapActivity, R.drawable.oval_1)
        val markerOptions = MarkerOptions().position(latLng).alpha(0.8f).anchor(0.5f, 0.5f).draggable(true).icon(icon)
        val marker = baiduMap.addOverlay(markerOptions) as Marker
        allMarkersList.add(marker)
    }

    /**
     * @Description: 划线
     */
    private fun drawLine(startPoint: LatLng, endPoint: LatLng) {

        //记录最长的两点的距离
        if (maxDistance < DistanceUtil.getDistance(startPoint, endPoint)) {
            maxDistance = DistanceUtil.getDistance(startPoint, endPoint)
        }

        // The first call creates the polyline from the two endpoints. Later calls append whichever
        // endpoint the line lacks and assign the list back, so the polyline keeps each point once
        // in first-seen order, matching allPositionList.
        if (mPolyline == null) {
            val linePoints = ArrayList<LatLng>()
            if (!linePoints.contains(startPoint)) {
                linePoints.add(startPoint)
            }
            if (!linePoints.contains(endPoint)) {
                linePoints.add(endPoint)
            }
            val polylineOptions = PolylineOptions()//显示轮廓边
                    .width(5)
                    .color(resources.getColor(R.color.green_right_line_color))
                    .points(linePoints)
            mPolyline = baiduMap.addOverlay(polylineOptions) as Polyline?
        } else {

            val linePoints = mPolyline?.points
            if (linePoints != null) {
                if (!linePoints.contains(startPoint)) {
                    linePoints.add(startPoint)
                }
                if (!linePoints.contains(endPoint)) {
                    linePoints.add(endPoint)
                }
            }
            mPolyline?.points = linePoints
        }
        AppLog.e(TAG, "===drawLine==折线上的数据个数=" + mPolyline?.points?.size)
        // The perimeter is refreshed after every line change, including ones that add no point.
        calculatePerimeter()
    }


    /**
     * @Description: 绘制多边形并计算面积
     */
    private fun drawPolygon() {
        // The first call adds the polygon in green. With more than three points,
        // CommonUtil.isApprovedPolygon decides between the green and red fill and stroke and
        // whether tv_tip shows. Later calls recolor the existing polygon and replace its points.
        // With three or fewer points the color and tip are left as they were.
        if (mPolygon == null) {
            val oPts = PolygonOptions()
                    .points(allPositionList) //设置多变形的顶点链表
                    .fillColor(resources.getColor(R.color.green_right_map_color))
                    .stroke(Stroke(5, resources.getColor(R.color.green_right_line_color)))

            if (allPositionList.size > 3) {//4个点以上才检查是否为凸多边形
                val approvedPolygon = CommonUtil.isApprovedPolygon(allPositionList)
                if (approvedPolygon) {//是合法的凸多边形的话
                    oPts.fillColor(resources.getColor(R.color.green_right_map_color))
                    oPts.stroke(Stroke(5, resources.getColor(R.color.green_right_line_color)))
                } else {//不是合法的凸多边形的话
                    oPts.fillColor(resources.getColor(R.color.red_error_map_color))
                    oPts.stroke(Stroke(5, resources.getColor(R.color.red_error_line_color)))
                }
                findViewById<View>(R.id.tv_tip)?.visibility = if (approvedPolygon) View.GONE else View.VISIBLE
            }

            mPolygon = baiduMap.addOverlay(oPts) as Polygon?
        } else {
            //重绘多边形到地图上
            if (allPositionList.size > 3) {
                val approvedPolygon = CommonUtil.isApprovedPolygon(allPositionList)
                if (approvedPolygon) {
                    mPolygon?.fillColor = resources.getColor(R.color.green_right_map_color)
                    mPolygon?.stroke = Stroke(5, resources.getColor(R.color.green_right_line_color))
                } else {
                    mPolygon?.fillColor = resources.getColor(R.color.red_error_map_color)
                    mPolygon?.stroke = Stroke(5, resources.getColor(R.color.red_error_line_color))
                }
                findViewById<View>(R.id.tv_tip)?.visibility = if (approvedPolygon) View.GONE else View.VISIBLE
            }
            mPolygon?.points = allPositionList
        }
        // Area follows every polygon update.
        calculateArea()
    }

    /**
     * @Description:  计算周长
     */
    private fun calculatePerimeter() {
        // Sums distances between consecutive polyline points, wrapping the last back to the first,
        // so three points give d(0,1)+d(1,2)+d(2,0). With two points 100 m apart the segment is
        // counted both ways and the label shows 200.00.
        if (mPolyline != null) {
            val latLngs = mPolyline?.points
            if (latLngs != null) {
                var allDistance = 0.0
                for (i in latLngs.indices) {
                    allDistance += DistanceUtil.getDistance(latLngs[i], latLngs[(i + 1) % latLngs.size])
                }
                format = String.format("%.2f", allDistance)//保留两位小数

                findViewById<TextView>(R.id.tvMapPerimeter)?.text = "周长:$format"+"米"
            }
        }
    }


    /**
     * @Description:  计算面积：面积单位转换（平方米 - 亩 ）
     */
    private fun calculateArea() {
        // Scales the square-meter area from AreaUtil by 0.0015 to mu, so 6667 m² becomes about
        // 10.00.
        if (mPolygon != null) {
            val latLngs = mPolygon?.points
            if (latLngs != null) {
                area = 0.0015f * AreaUtil.calculateArea(latLngs)
                findViewById<TextView>(R.id.tvMapArea)?.text = "面积:${String.format("%.2f", area)}"+"亩"
            }
        }
    }


    /**
     * The MapView must be resumed together with the activity; the parcel reload below depends on
     * allPositionList being empty.
     */
    override fun onResume() {
        super.onResume()
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume()
        // The first resume loads the parcel from the server and draws its points; later ones
        // reload it only while none is loaded, so a return to the screen keeps the user's edits.
        if (allPositionList.isEmpty()) getData()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause()
    }

    /**
     * Map overlays and location updates are released before mapView.onDestroy, since they need the
     * map still alive; the suggestion search is released last.
     */
    override fun onDestroy() {
        baiduMap.clear()
        mLocationClient?.stop()
        baiduMap.isMyLocationEnabled = false
        if (mapView != null) {
            mapView?.onDestroy()
        }
        mSuggestionSearch?.destroy() // 释放建议搜素对象


        super.onDestroy()
    }

    /**
     * @Description:  返回
     */
    override fun onBackPressed() {
        // A first back press only hides the keyboard; the next one leaves search mode, and only
        // outside search mode does it call finish.
        if (SoftInputUtil.isSoftShowing(this)) {
            SoftInputUtil.hideSoftKeyboard(this)
        } else {
            if (findViewById<View>(R.id.ll_area) != null && findViewById<View>(R.id.ll_area)!!.visibility == View.GONE) {
                findViewById<EditText>(R.id.et_title)?.setText("绘制地块")
                setViewStatus(NO_SEARCH)
                return
            }
            finish()
        }
    }

    /**
     * Converts to radians, averages, and converts back, which works out to the plain mean in
     * degrees: (30,120) and (32,122) give (31,121). An empty list divides by zero and yields NaN
     * coordinates.
     */
    fun getCenter(geoCoordinateList: List<LatLng>): LatLng {
        val total = geoCoordinateList.size
        var lat = 0.0
        var lon = 0.0
        for (geoCoordinate in geoCoordinateList) {
            lat += Math.PI * geoCoordinate.latitude / 180.0
            lon += Math.PI * geoCoordinate.longitude / 180.0
        }
        //取经纬度的平均值，返回坐标中心点
        return LatLng(lat / total * 180.0 / Math.PI, lon / total * 180.0 / Math.PI)
    }

    /**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
     */
    private fun requestPermission() {
        // Asks for fine location at runtime; a grant starts a location fix. A denial shows a toast
        // only when the user chose never to be asked again, and otherwise does nothing.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        //就是用户同意了我们的权限申请。
                        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AppLog.w("==onGranted==定位权限已经OK=")
                            initLocation()
                        }
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        AppLog.e("==onDenied==权限拒绝=$permissions")
                        if (AndPermission.hasAlwaysDeniedPermission(this@EditMapActivity, permissions)) {
                            //用户拒绝了权限，并且勾选了不再提示
                            ToastUtil.toast(this@EditMapActivity, "地图部分功能需使用到定位权限,请在设置中开启")
                        }
                    }
                })
                .start()
    }

    /**
     * 定位SDK监听函数
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        /**
         * The location is stored before the null check, so a null callback also clears
         * currentLocation and searches fall back to the default city. A valid fix updates the
         * my-location layer and centers the map on it at zoom 20.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            currentLocation = location

            if (location == null || baiduMap == null) {
                return
            }
            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.direction).latitude(location.latitude)
                    .longitude(location.longitude).build()
            baiduMap.setMyLocationData(locData)
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 20f))


        }
    }


    /**
     * Loads groups and marks as selected the one whose lpag_id equals group_id, or the first when
     * group_id is empty. It then opens the selection dialog, even with an empty list. Unlike the
     * private overload it does not write group_id, and network errors show a toast.
     */
    fun getGroupData(textview: TextView) {
        Api.getGroup(token, lp_id, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                AppLog.e(e.toString())
                ToastUtil.toast(this@EditMapActivity, "网络异常")
            }

            override fun onResponse(response: String, i: Int) {
                AppLog.e(response)
                groupBean = Gson().fromJson(response, GroupBean::class.java)
                if (groupBean != null && groupBean!!.code == 0) {
                    // Clearing and refilling with freshly parsed beans discards any isSelect flags
                    // from an earlier load.
                    groupList.clear()
                    if (groupBean != null) {
                        val data = groupBean!!.data
                        if (data != null) {
                            groupList.addAll(data)
                            if (groupList.size > 0) {
                                if (!TextUtils.isEmpty(group_id)) {
                                    for (bean in groupList) {
                                        if (group_id.equals(bean.lpag_id)) {
                                            bean.isSelect = true
                                            break
                                        }
                                    }
                                } else {
                                    groupList[0].isSelect = true
                                }
                            }
                        }
                    }
                    showtip3(textview)
                } else {
                    ToastUtil.toast(this@EditMapActivity, JSONObject(response).optString("message"))

                }

            }
        })
    }

    /**
     * Runs once from onCreate. Besides marking the matching group, it sets group_id to the first
     * group when none is known yet, so commit's group check can pass without opening the dialog.
     * Network errors are only logged.
     */
    private fun getGroupData() {
        Api.getGroup(token, lp_id, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                AppLog.e(e.toString())
            }

            override fun onResponse(response: String,id : Int) {
                AppLog.e(response)
                groupBean = Gson().fromJson(response, GroupBean::class.java)
                if (groupBean != null && groupBean!!.code == 0) {
                    groupList.clear()
                    if (groupBean != null) {
                        val data = groupBean!!.data
                        if (data != null) {
                            groupList.addAll(data)
                            if (!TextUtils.isEmpty(group_id)) {
                                for (bean in groupList) {
                                    if (group_id.equals(bean.lpag_id)) {
                                        bean.isSelect = true
                                        break
                                    }
                                }
                            } else if (groupList.size > 0) {
                                groupList[0].isSelect = true
                                group_id = groupList[0].lpag_id
                            }
                        }
                    }
                } else {
                    ToastUtil.toast(this@EditMapActivity, JSONObject(response).optString("message"))

                }

            }
        })
    }

    /**
     * Opens MainActivity with "url" set to "refresh"; super.finish is not called here.
     */
    override fun finish() {
        startActivity(Intent(this@EditMapActivity, MainActivity::class.java).putExtra("url", "refresh"))
    }

    /**
     * Replaces the stored intent and the three ids; the drawn points stay, and onResume reloads
     * only when none are loaded.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        //接收传递过来的值
        token = intent.getStringExtra("token")
        lp_id = intent.getStringExtra("lp_id")
        lpa_id = intent.getStringExtra("lpa_id")
    }

}
