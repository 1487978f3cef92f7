/*
 * Lets the user outline a plot on a Baidu satellite map by tapping its corners, then measures the
 * plot and submits it. Each tap adds a draggable marker and extends one shared polyline. A tap
 * within 25dp of the first corner closes the outline into a polygon, and the perimeter in metres
 * and the area in mu are shown below the map. allPositionList, allMarkersList and the polyline
 * points are kept in the same order, so a marker drag can update all three through one index. A
 * search bar switches between three view states and moves the map to a chosen suggestion, while
 * location results center the map and supply the city for searches.
 */
package com.obberex.shangshuinwt.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ZoomControls

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatusUpdateFactory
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
import com.yanzhenjie.permission.AndPermission
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.activity_draw_map.*

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

import okhttp3.Call

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the drawing state in fields shared by the map listeners: tap handlers append corners, the
 * drag handler rewrites them, and the clear button resets them along with the overlays.
 */
@SuppressLint("CheckResult", "StaticFieldLeak")
class DrawMapActivity : AppCompatActivity() {
    /**
     * Assigned once in onCreate from mapView and used by the map listeners and lifecycle methods
     * after that.
     */
    private lateinit var  baiduMap:BaiduMap

    /**
     * Replaced by every location result; afterTextChanged reads its city to scope suggestion
     * searches.
     */
    private var currentLocation: BDLocation? = null    //当前位置
    /**
     * Created once and reused, so initLocation registers this same instance on each new
     * LocationClient.
     */
    private var myLocationListener: MyLocationListener? = null
    /**
     * Replaced on each initLocation call after the old client is stopped, and stopped again in
     * onDestroy.
     */
    private var mLocationClient: LocationClient? = null

    private var onMarkerClickListener: BaiduMap.OnMarkerClickListener? = null
    private var  adapter: BaseQuickAdapter<SuggestionResult.SuggestionInfo,BaseViewHolder>? = null

    /**
     * Open line through the corners in drawing order; the first drawLine call creates it, so it is
     * null while fewer than two corners exist.
     */
    private var mPolyline: Polyline? = null
    /**
     * Filled shape created when the outline closes; each later redraw replaces its points with
     * allPositionList.
     */
    private var mPolygon: Polygon? = null
    /**
     * Backing list of the search adapter; the suggestion listener adds only entries that carry
     * coordinates.
     */
    private var searchList=ArrayList<SuggestionResult.SuggestionInfo>()
    private var mSuggestionSearch: SuggestionSearch?=null
    /**
     * Plot area in mu, written by calculateArea.
     */
    internal var  area:Double=0.0
    /**
     * Perimeter in metres as text with two decimals, written by calculatePerimeter.
     */
    internal  var format : String? = ""
    /**
     * Overwritten in onCreate by the intent extra, which is null when absent; finish reopens
     * MainActivity only when it equals "1".
     */
    private var needreload:String?="1"
    /**
     * Largest distance in metres recorded so far and never lowered: drawLine raises it with each
     * segment and commit with each corner's distance to the center.
     */
    private var maxDistance:Double=0.0


    internal var token: String? = null//登录令牌
    internal var lp_id: String? = null
    internal var groupName: String? = null//分组名字
    /**
     * commit refuses to submit while this is empty; the private getGroupData sets it to the first
     * group's id when none was set.
     */
    internal var group_id: String? = null//分组id

    /**
     * Set when a tap closes the outline; while true, map taps add nothing and marker drags redraw
     * the polygon.
     */
    private var hasDrawFinished:Boolean=false//是否绘制完毕
    /**
     * Parallel to allMarkersList: index i of both lists holds the same corner, which onMarkerDrag
     * relies on.
     */
    private val allPositionList: ArrayList<LatLng> = ArrayList<LatLng>()//所有点的经纬度集合
    private val allMarkersList: ArrayList<Marker> = ArrayList<Marker>()//所有的maker集合
    /**
     * Both getGroupData overloads clear and refill this list and set isSelect on one entry.
     */
    internal var groupList = ArrayList<GroupBean.DataBean>()
    private var groupBean: GroupBean? = null
    /**
     * Set by onMarkerDragStart and read by each onMarkerDrag event of the same drag; indexOf gives
     * -1 for a marker that is not in allMarkersList.
     */
    private var currentDragMarkerIndex=0//当前正在拖拽的Marker的下标

    /**
     * States passed to setViewStatus; the search box's text watcher picks INPUT_SEARCH_TEXT for
     * empty text and SEARCHING otherwise.
     */
    companion object  {
        private const val NO_SEARCH=0//没有搜索
        private const val INPUT_SEARCH_TEXT=1//正在输入
        private const val SEARCHING=2//搜索中
        private const val TAG="MAP"
    }


    /**
     * Reads token, lp_id and needreload from the intent, sets up the satellite map and its
     * listeners, then asks for the location permission and loads the groups. The soft input mode
     * is set before the content view is created.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_map)
        //  状态栏 颜色修改
        StatusBarUtil.setStatusBarColorAndStatusBarMode(this, Color.parseColor("#FFFFFF"), false)

        //绘制地块提示
        val canShowMapTips = PreferenceUtils.getPrefBoolean(this@DrawMapActivity, "CAN_SHOW_MAP_TIPS", true)
        // The preference defaults to true, so the tip dialog is shown on every start until false
        // is stored under CAN_SHOW_MAP_TIPS.
        if(canShowMapTips){
            showtip4()
        }

        token = intent.getStringExtra("token")
        lp_id = intent.getStringExtra("lp_id")
        needreload = intent.getStringExtra("needreload")
        baiduMap= mapView.map
        // Reserves 600 pixels of padding at the bottom of the map view.
        baiduMap.setViewPadding(0,0, 0,  600)

        // 不显示室内图标注
        baiduMap.showMapIndoorPoi(false)
        baiduMap.mapType=BaiduMap.MAP_TYPE_SATELLITE
        mSuggestionSearch = SuggestionSearch.newInstance()


        // Both colors have alpha 0, so the accuracy circle around the location is drawn fully
        // transparent.
        val  configuration = MyLocationConfiguration(
            MyLocationConfiguration.LocationMode.NORMAL, false, null,
            0x00FFFFFF, 0x00FFFFFF
        )
        baiduMap.setMyLocationConfiguration(configuration)

        initListener()

        initSearchListView()

        // Location starts only from the permission callback. getGroupData runs at once and may
        // preselect a group before the user confirms.
        requestPermission()//请求定位权限
        getGroupData()     //获取分组信息

        val  editText = findViewById<EditText>(R.id.et_title)
        editText.addTextChangedListener(object : TextWatcher{

            // Every edit lands here, including the setText calls from the close and back handlers,
            // and sends a new suggestion request. Before any location result arrives, the city
            // falls back to Beijing.
            override fun afterTextChanged(editable: Editable) {
                //这里执行和文字相关操作
                val status=if(editable.toString().isEmpty()) INPUT_SEARCH_TEXT else SEARCHING
                setViewStatus(status)
                if(mSuggestionSearch!=null){
                    mSuggestionSearch?.requestSuggestion(SuggestionSearchOption().city(if(currentLocation?.city!=null) currentLocation?.city else "北京市")
                        .keyword(et_title.text.toString()))
                }




            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //这里写 文字改变之前的操作

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //这里写 文字改变过程 操作

            }
        })

    }

    /**
     * Binds searchList to the recycler view; each row shows the suggestion's key, then its city
     * followed by its district.
     */
    private fun initSearchListView() {
        adapter= object : BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>(
            R.layout.item_search_list, searchList
        ) {
            override fun convert(helper: BaseViewHolder, item: SuggestionResult.SuggestionInfo) {
                helper.setText(R.id.tv_title, item.key)
                helper.setText(
                    R.id.tv_content,
                    (item.city + item.district)
                )
            }
        }
        recyclerView.layoutManager=LinearLayoutManager(this)
        recyclerView.adapter=adapter
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                // pt cannot be null here, because the suggestion listener drops entries without
                // coordinates before they reach searchList.
                tv_title?.text= searchList[position].key

                //点击搜索列表后进行地图居中展示，且缩放级别为20
                baiduMap.setMapStatus(  MapStatusUpdateFactory.newLatLngZoom(searchList[position].pt,20F))
                //切换内容显示
                setViewStatus(NO_SEARCH)
            }

        })

    }


    /**
     * Switches the top bar between the map view and the search view. Both search states hide
     * ll_area, which is how the back handlers tell search mode apart. Any value other than the
     * three constants leaves the views unchanged.
     */
    private fun setViewStatus(searchStatus: Int) {
        when (searchStatus) {
            INPUT_SEARCH_TEXT -> {
                //输入搜索内容，展示搜索内容
                et_title.isEnabled=true
                et_title.visibility = View.VISIBLE
                tv_title.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                ll_area.visibility = View.GONE
                // Starting a fresh search empties the previous results, so clearing the search box
                // also clears the list.
                searchList.clear()
                adapter?.notifyDataSetChanged()
                //有搜索条件之后UI样式要发生改变
                et_title.requestFocus()
                SoftInputUtil.showSoftKeyboard(this@DrawMapActivity, et_title)
                et_title.requestFocus()
                ll_top?.setBackgroundColor(resources.getColor(R.color.black_96000000))
                recyclerView?.setBackgroundColor(0x7F000000)



            }
            SEARCHING -> {
                //正在搜索，展示搜索结果
                et_title.isEnabled=true
                tv_title.visibility = View.GONE
                et_title.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                iv_search.visibility = View.GONE
                iv_close.visibility = View.VISIBLE
                ll_area.visibility = View.GONE
                et_title.requestFocus()
                SoftInputUtil.showSoftKeyboard(this@DrawMapActivity, et_title)

                //有搜索条件之后UI样式要发生改变
                ll_top?.setBackgroundColor(Color.BLACK)
                recyclerView?.setBackgroundColor(Color.WHITE)
            }
            // Hides the result list and shows ll_area again, so the back button goes back to
            // closing the activity.
            NO_SEARCH -> {
                et_title.isEnabled=false
                tv_title.visibility = View.VISIBLE
                et_title.visibility = View.GONE
                recyclerView.visibility = View.GONE
                iv_search.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                ll_area.visibility = View.VISIBLE
                ll_top?.setBackgroundColor(0x60000000)

            }
            else -> {
            }
        }
    }


    /**
     * Wires the buttons and the map, drag, load and search callbacks. It must run after baiduMap
     * is assigned, because the map listeners are set on it.
     */
    private fun initListener() {
        iv_back.clickWithTrigger {
            //如果当前绘制面积展示区域消失
            if((ll_area != null) && (ll_area.visibility == View.GONE)){
                // The text is reset before NO_SEARCH because setText fires the text watcher, which
                // switches to SEARCHING. The explicit call after it is what leaves the bar closed.
                et_title?.setText("绘制地块")
                setViewStatus(NO_SEARCH)
            }else{
                finish()
            }
        }

        tv_ok.clickWithTrigger {
            confirm()
        }

        iv_dingwei.visibility= View.VISIBLE
        iv_chang_type.visibility= View.VISIBLE

        // Each tap asks for the permission again, and each grant runs initLocation again for a new
        // one-shot location request.
        iv_dingwei.clickWithTrigger {
            requestPermission()
        }
        iv_chang_type.clickWithTrigger {
            // Toggles between the satellite and normal map types and shows the icon for the other
            // type.
            if(baiduMap.mapType== BaiduMap.MAP_TYPE_SATELLITE){
                iv_chang_type?.setImageResource(R.mipmap.change_map_type2)
                baiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL
            }else{
                iv_chang_type?.setImageResource(R.mipmap.change_map_type)
                baiduMap.mapType = BaiduMap.MAP_TYPE_SATELLITE
            }
        }

        //点击关闭
        iv_close.clickWithTrigger {
            // As with the back button, setText fires the watcher first, and this NO_SEARCH call
            // then restores the closed bar.
            et_title?.setText("绘制地块")
            setViewStatus(NO_SEARCH)
        }
        //点击搜索area
        iv_search.clickWithTrigger {
            // Clearing the text makes the watcher pick INPUT_SEARCH_TEXT, which empties the list
            // and opens the keyboard; the explicit call then applies the same state again.
            et_title?.setText(null)
            setViewStatus(INPUT_SEARCH_TEXT)
        }


        //隐藏地图的第二个子控件(图片或缩放控件)
        val child = mapView.getChildAt(1)
        // INVISIBLE rather than GONE keeps the child's layout space.
        if (child != null && (child is ImageView || child is ZoomControls)) {
            child.visibility = View.INVISIBLE
        }


        //清空地图采点信息
        rl_delete_map.clickWithTrigger {
            // baiduMap.clear() removes every overlay, markers included, so the lists, flags and
            // labels are reset to match. The polyline and polygon fields are nulled so that the
            // next taps create new overlays.
            baiduMap.clear()
            allPositionList.clear()
            allMarkersList.clear()
            hasDrawFinished = false
            tv_ok.visibility = View.GONE
            rl_delete_map.visibility = View.INVISIBLE
            if (mPolyline != null) {
                mPolyline!!.remove()
            }
            if (mPolygon != null) {
                mPolygon!!.remove()
            }
            mPolyline = null
            mPolygon = null
            tvMapPerimeter.text = "周长: 0米"
            tvMapArea.text = "面积: 0亩"
        }



        //百度地图点击的坐标
        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener{
            // Taps on a POI are handled by this callback, so it repeats the add-or-close logic of
            // onMapClick using the POI's position.
            override fun onMapPoiClick(mapPoi: MapPoi) {
                val position: LatLng = mapPoi.position
                AppLog.e(TAG,"===onMapPoiClick==经度=" + position.longitude + "==纬度=" + position.latitude)
                if (hasDrawFinished) {
                } else {
                    //判断当地图绘制的线 超过两条以上时  当前点击事件在 第一个mark的25dp 以内的屏幕像素点时 闭合多边形
                    if (allPositionList.size > 2) {
                        // Closing is tested in screen pixels, not metres, so the snap radius looks
                        // the same at any zoom. Example: a first corner at (100, 200) and a tap at
                        // (112, 209) give dx 12 and dy 9, a length of 15 pixels, which closes the
                        // outline whenever 25dp converts to more than 15 pixels.
                        val currentTapPoint = baiduMap.projection.toScreenLocation(mapPoi.position)
                        val startPointX =
                            baiduMap.projection.toScreenLocation(allPositionList[0]).x
                        val startPointY =
                            baiduMap.projection.toScreenLocation(allPositionList[0]).y
                        //计算当前点在x轴 和y轴的绝对像素值
                        val x1 = abs(currentTapPoint!!.x - startPointX)
                        val y1 = abs(currentTapPoint.y - startPointY)
                        //计算当前点  跟 起始点的绝对像素直线距离
                        val length = sqrt(
                            x1.toDouble().pow(2.0) + y1.toDouble().pow(2.0)
                        ).toInt()

                        //如果当前点 距离起始点小于25dp
                        if (length < Utils.dp2px(applicationContext, 25F)) {
                            tv_ok.visibility = View.VISIBLE
                            hasDrawFinished = true
                            //终点与起始点连线
                            addMarkers(mapPoi.position)
                            //绘制多边形
                            drawPolygon()
                            // Returning here keeps the closing tap from also being added as a new
                            // corner.
                            return
                        }
                    }
                    //添加一个普通的定点Marker
                    addMarkers(position)
                }
            }

            // With more than two corners, a tap within 25dp of the first corner closes the
            // outline; any other tap becomes the next corner. Once the outline is closed, taps are
            // ignored.
            override fun onMapClick(latLng: LatLng) {
                //获取当前地图点击的点 的经纬度
                AppLog.e(
                    TAG,
                    "===onMapClick==经度=" + latLng.longitude + "==纬度=" + latLng.latitude
                )
                //如果地图没有画出封闭的多边形
                if (hasDrawFinished) {
                } else {
                    //判断当地图绘制的线 超过两条以上时  当前点击事件在 第一个mark的25dp 以内的屏幕像素点时 闭合多边形
                    if (allPositionList.size > 2) {
                        val currentTapPoint = baiduMap.projection.toScreenLocation(latLng)
                        val startPointX =
                            baiduMap.projection.toScreenLocation(allPositionList[0]).x
                        val startPointY =
                            baiduMap.projection.toScreenLocation(allPositionList[0]).y

                        //计算当前点在x轴 和y轴的绝对像素值
                        val x1 = abs(currentTapPoint!!.x - startPointX)
                        val y1 = abs(currentTapPoint.y - startPointY)
                        //计算当前点  跟 起始点的绝对像素直线距离
                        val length = sqrt(
                            x1.toDouble().pow(2.0) + y1.toDouble().pow(2.0)
                        ).toInt()

                        //如果当前点 距离起始点小于25dp
                        if (length < Utils.dp2px(applicationContext, 25F)) {
                            // tv_ok becomes visible only here, so the confirm dialog can open only
                            // for a closed outline.
                            tv_ok.visibility = View.VISIBLE
                            hasDrawFinished = true
                            //终点与起始点连线
                            addMarkers(latLng)
                            //绘制多边形
                            drawPolygon()
                            return
                        }
                    }
                    //添加一个普通的定点Marker
                    addMarkers(latLng)
                }
            }

        })
        //marker的拖放事件
        baiduMap.setOnMarkerDragListener(object : BaiduMap.OnMarkerDragListener{
            // Finds the dragged corner by marker identity. Because drawLine appends corners in
            // drawing order, the same index also addresses allPositionList and the polyline
            // points.
            override fun onMarkerDragStart(marker: Marker) {
                currentDragMarkerIndex = allMarkersList.indexOf(marker)//当前正在拖拽的Marker的下标
                AppLog.w(TAG,"===onMarkerDragStart="+currentDragMarkerIndex)
            }

            override fun onMarkerDrag(marker: Marker) {
                val position = marker.position
                // With two or more corners a polyline exists, so its point at the drag index is
                // moved. allPositionList is updated with it so the polygon redraw uses the new
                // corner, and the perimeter is recomputed on every move event.
                if (allPositionList.size > 1) {
                    val points = mPolyline?.points
                    if (points != null) {
                        points[currentDragMarkerIndex] = position
                        allPositionList[currentDragMarkerIndex] = position
                        mPolyline?.points = points
                    }
                    calculatePerimeter()
                    //绘制完毕则重新绘制多边形
                    if (hasDrawFinished) {
                        //绘制多边形
                        drawPolygon()
                    }
                } else {
                    // A lone corner has no polyline yet, so only the two lists are updated.
                    allMarkersList[0] = marker
                    allPositionList[0] = position
                }
            }

            // Nothing is stored when the drag ends, because onMarkerDrag has already updated the
            // lists.
            override fun onMarkerDragEnd(marker: Marker) {
                val position = marker.position
                AppLog.w(TAG, "===onMarkerDragEnd==经度=" + position.longitude + "==纬度=" + position.latitude)


            }

        })

        baiduMap.setOnMapLoadedCallback(object : BaiduMap.OnMapLoadedCallback{
            // Fits the map to the drawn corners, using 40 pixels less than the view size. On first
            // load the list is empty, so the map keeps its current status.
            override fun onMapLoaded() {
                //地图加载完成回调

                //地图首次加载完成时需要执行的代码
                if (allPositionList.isEmpty()) return
                var builder   = LatLngBounds.Builder()
                allPositionList.forEach{point ->
                     builder = builder.include(point)
                }

                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.width-40, mapView.height-40))
            }

        })

        //返回搜索结果监听
        val suggestionResultListener = object : OnGetSuggestionResultListener {
            // Replaces the whole result list on each response; a null suggestion list leaves
            // searchList empty.
            override fun onGetSuggestionResult(res: SuggestionResult) {
                //获取在线建议检索结果
                searchList.clear()
                //存在但是经纬度为空的情况过滤掉，否则无法定位到对应的位置
                if(res.allSuggestions != null){
                    // Every suggestion without coordinates is dropped, wherever it sits in the
                    // list.
                    res.allSuggestions.removeAll { it?.pt == null }
                    searchList.addAll(res.allSuggestions)
                }

                adapter?.notifyDataSetChanged()
            }
        }

        mSuggestionSearch?.setOnGetSuggestionResultListener(suggestionResultListener)

    }



    /**
     * Builds a high-accuracy, one-shot request with address, description and POI details, then
     * replaces the LocationClient. Enabling my-location on baiduMap lets MyLocationListener's
     * result be drawn on the map.
     */
    private fun initLocation() {
        val option =  LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy//设置定位模式为高精度
        option.coorType = "bd09ll"//设置返回的定位结果坐标系
        // A scan span of 0 requests a single fix. Each tap on the locate button stops the previous
        // client and starts a new one.
        option.setScanSpan(0)//0为仅定位一次
        option.setIsNeedAddress(true)//需要地址信息
        option.setOpenGps(true) //使用gps
        option.setLocationNotify(true)//当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true)//需要位置语义化结果
        option.setIsNeedLocationPoiList(true)//需要POI结果
        option.setIgnoreKillProcess(false)//stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false)//收集CRASH信息
        option.setEnableSimulateGps(false)//过滤GPS仿真结果
        baiduMap.isMyLocationEnabled = true
        // The old client is stopped before its reference is replaced by the new one.
        mLocationClient?.stop()
        mLocationClient =  LocationClient(this)

        mLocationClient?.setLocOption(option)

        // initLocation can run again after each permission grant; the one listener is registered on
        // each new client.
        if (myLocationListener == null) {
            myLocationListener =
                MyLocationListener()

        }
        mLocationClient!!.registerLocationListener(myLocationListener)
        mLocationClient!!.start()
    }


    /**
     * Opens the bottom dialog from dialog_map_info, bound through ConfirmConvertListener with this
     * activity. Its trigger here, tv_ok, is visible only after the outline has closed.
     */
    private fun confirm() {

        SuperDialog.init().setLayoutId(R.layout.dialog_map_info).setConvertListener(ConfirmConvertListener(this))
            .setDimAmount(0.3f)
            .setOutCancel(true)
            .setShowBottom(true)
            .show(supportFragmentManager)
    }

    /**
     * Not called within this class; internal visibility makes it reachable from elsewhere in the
     * module.
     */
    internal fun showtip2() {
        SuperDialog.init().setLayoutId(R.layout.dialog_info_hint)
            .setConvertListener(Tip2ConvertListener(this))
            .setDimAmount(0.3f)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * textview must not be null, because the !! throws otherwise. Within this class it is called
     * only from getGroupData(textview), after the group list has been refreshed.
     */
    private fun showtip3(textview: TextView?) {
        SuperDialog.init().setLayoutId(R.layout.dialog_info_select)
            .setConvertListener(GroupConvertListener(this, textview!!))
            .setDimAmount(0.3f)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * Shown from onCreate while the tip preference is true.
     */
    private fun showtip4(){
        SuperDialog.init().setLayoutId(R.layout.dialog_map).setConvertListener(
            ShowTip4ConvertListener(
                this
            )
        ).setDimAmount(0.3f).setOutCancel(false).show(supportFragmentManager)
    }

    /**
     * Does nothing unless both token and lp_id are present, then requires a name and a group and
     * shows a toast for whichever is missing. It centers the map on the corners' average, raises
     * maxDistance to the farthest corner from that center, and fits the map to the corners. It
     * then packs the corners into a JSON array and takes a map snapshot.
     */
    internal fun commit(dialog: BaseSuperDialog?, name: String?, btn: View?) {

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(lp_id)) {
            if (TextUtils.isEmpty(name)) {
                ToastUtil.toast(this,"请填写地块名称")
                return
            }
            if (TextUtils.isEmpty(group_id)) {
                ToastUtil.toast(this,"请选择地块分组")
                return
            }


            //添加绘制完毕后的地块展示信息
            //构造者模式获取边界经纬度（东北 西南顶点）
            var boundsBuilder = LatLngBounds.Builder()
            //求地块的中心点坐标
            val center = getCenter(allPositionList)
            //居中显示绘制的地块
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center))
            //计算各点到中心点的最大距离
            for (j in allPositionList.indices) {
                // Any longer segment already recorded by drawLine is kept; the distances to the
                // center can only raise the value.
                if (maxDistance < DistanceUtil.getDistance(center, allPositionList[j])) {
                    maxDistance = DistanceUtil.getDistance(center, allPositionList[j])
                }

            }

            allPositionList.forEach{
                boundsBuilder = boundsBuilder.include(it)
            }



            //获取到包裹全部点的边界对象

            val bounds = boundsBuilder.build()
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, mapView.width-40, mapView.height-40))

            var northeast = LatLng(Double.MIN_VALUE, Double.MAX_VALUE)
            var southwest = LatLng(Double.MAX_VALUE, Double.MIN_VALUE)

            //获取东北西南方向的坐标
            val jsonArray = JSONArray()


            // One JSON object per corner, in the order the corners were tapped.
            for (i in allPositionList.indices) {
                val jsonObject = JSONObject()
                jsonObject.put("latitude", allPositionList[i].latitude   )     //纬度
                jsonObject.put("longitudde", allPositionList[i].longitude  ) //经度
                jsonArray.put(jsonObject)

                northeast = LatLng(max(northeast.latitude, allPositionList[i].latitude),min(northeast.longitude, allPositionList[i].longitude))
                southwest = LatLng(min(southwest.latitude, allPositionList[i].latitude),max(southwest.longitude, allPositionList[i].longitude)
                )
            }



            val left =baiduMap.projection.toScreenLocation(northeast).x-20
            val top =baiduMap.projection.toScreenLocation(northeast).y-20
            val right =baiduMap.projection.toScreenLocation(southwest).x+20
            val bottom =baiduMap.projection.toScreenLocation(southwest).y+20
            val picrec = Rect(left,top,right,bottom)



            // The snapshot goes to CommitSnapshotReadyCallback, which also receives this activity,
            // the corner array and the name.
            baiduMap.snapshotScope(null, CommitSnapshotReadyCallback(this,  jsonArray, name))

        }
    }

    /**
     * The first corner gets only a marker, since a line needs two ends. Each later corner gets a
     * draggable marker and a line from the previous corner. Once the outline is closed, the call
     * adds no marker and only asks drawLine to join the last corner to the first.
     */
    private fun addMarkers(latLng: LatLng) {
        rl_delete_map.visibility = View.VISIBLE
        if (allPositionList.size == 0) {
            //第一个点
            val icon: BitmapDescriptor =
                CommonUtil.getBitmapDescriptor(this, R.drawable.oval_1)
            val  option =MarkerOptions().position(latLng).alpha(0.8f).anchor(0.5f, 0.5f).draggable(true)
                    .icon(icon)
            val  marker:Marker =baiduMap.addOverlay(option) as Marker
            allMarkersList.add(marker)
            allPositionList.add(latLng)
        } else {
            if (hasDrawFinished) {
                drawLine(
                    allPositionList[allPositionList.size - 1], allPositionList[0]
                )
            } else {
                AppLog.w(TAG, "===addMarker===大于2 开始划线")
                //显示添加到的专题点
                val icon: BitmapDescriptor =
                    CommonUtil.getBitmapDescriptor(this, R.drawable.oval_1)
                val  option =MarkerOptions().position(latLng).alpha(0.8f).anchor(0.5f, 0.5f).draggable(true)
                    .icon(icon)
                val  marker:Marker =baiduMap.addOverlay(option) as Marker
                allMarkersList.add(marker)

                allPositionList.add(latLng)
                // For a point not already in the list this is the last index, so index - 1 is the
                // previous corner.
                val index = allPositionList.indexOf(latLng)
                drawLine(allPositionList[index - 1], latLng)
            }
        }
    }


    //绘制折线并计算周长
    private fun drawLine(startPoint: LatLng, endPoint: LatLng) {

        //记录最大距离
        if (maxDistance < DistanceUtil.getDistance(startPoint, endPoint)) {
            maxDistance = DistanceUtil.getDistance(startPoint, endPoint)
        }


        // The contains checks skip points already on the line, so each corner appears once. The
        // closing call from addMarkers passes two existing corners and leaves the line unchanged,
        // but calculatePerimeter still counts the closing side.
        if (mPolyline == null) {
            val latLngs = ArrayList<LatLng>()
            if (!latLngs.contains(startPoint)) {
                latLngs.add(startPoint)
            }
            if (!latLngs.contains(endPoint)) {
                latLngs.add(endPoint)
            }

            // On the first call the line starts with exactly the two ends given, which are the
            // first two corners.
            val option =PolylineOptions().width(5)
                    .color(resources.getColor(R.color.green_right_line_color))
                    .points(latLngs)
            mPolyline= baiduMap.addOverlay(option) as Polyline?
        } else {
            val points = mPolyline?.points
            if (points != null) {
                if (!points.contains(startPoint)) {
                    points.add(startPoint)
                }
                if (!points.contains(endPoint)) {
                    points.add(endPoint)
                }

            }
            mPolyline?.points=points
        }
        AppLog.e(TAG, "===drawLine==折线上的数据个数=" + mPolyline?.points?.size)


        calculatePerimeter()

    }

    //绘制多边形
    private fun drawPolygon(){

        // The first call creates the polygon in green; later calls, made by drags after closing,
        // recolor it and replace its points. With more than three corners,
        // CommonUtil.isApprovedPolygon chooses between green and red and whether tv_tip shows.
        // With exactly three corners the check is skipped and the shape keeps its green.
        if (mPolygon == null) {

            //添加一个多边形
            val polygonOption = PolygonOptions()
                    .points(allPositionList)
                    .fillColor(resources.getColor(R.color.green_right_map_color))
                    .stroke(Stroke(5, resources.getColor(R.color.green_right_line_color)))

            if (allPositionList.size > 3) {
                val result = CommonUtil.isApprovedPolygon(allPositionList)
                if (result) {
                    polygonOption.fillColor(resources.getColor(R.color.green_right_map_color))
                    polygonOption.stroke(Stroke(5, resources.getColor(R.color.green_right_line_color)))
                } else {
                    polygonOption.fillColor(resources.getColor(R.color.red_error_map_color))
                    polygonOption.stroke(Stroke(5, resources.getColor(R.color.red_error_line_color)))
                }
                //显示提示框
                if(tv_tip!=null){
                    tv_tip?.visibility=if(result) View.GONE else View.VISIBLE
                }

            }
            mPolygon = baiduMap.addOverlay(polygonOption) as Polygon?

        } else {
            if (allPositionList.size > 3) {
                val result = CommonUtil.isApprovedPolygon(allPositionList)
                if (result) {
                    mPolygon?.fillColor=resources.getColor(R.color.green_right_map_color)
                    mPolygon?.stroke=(Stroke(5, resources.getColor(R.color.green_right_line_color)))
                } else {
                    mPolygon?.fillColor=resources.getColor(R.color.red_error_map_color)
                    mPolygon?.stroke=(Stroke(5, resources.getColor(R.color.red_error_line_color)))
                }
                //显示提示框
                if(tv_tip!=null){
                    tv_tip.visibility=if(result) View.GONE else View.VISIBLE
                }



            }
            // Passing allPositionList again picks up the corner moved by onMarkerDrag.
            mPolygon?.points= allPositionList
        }



        // The area label is refreshed after every polygon change.
        calculateArea()
    }

    /*
	 * 计算周长
	 */
    private fun calculatePerimeter() {
        // Sums the distances between consecutive polyline points and wraps from the last point
        // back to the first, so the closing side is always counted. Example: corners A, B, C give
        // AB + BC + CA; with only A and B the sum is AB + BA.
        val points = mPolyline?.points
        if (points != null) {
            var perimeter = 0.0
            for (i in points.indices) {
                perimeter += DistanceUtil.getDistance(points[i], points[(i + 1) % points.size])
            }
            format = String.format("%.2f", perimeter)
            tvMapPerimeter.text="周长:${format}米"
        }

    }


    /**
     * 计算面积
     */
    private fun calculateArea() {
        // AreaUtil gives square metres, and one mu is about 666.7 of them. Example: 10,000 square
        // metres shows as 15.00 mu. With no polygon yet, the label keeps its last text.
        if (mPolygon != null) {
            val points = mPolygon!!.points
            if (points != null) {
                //面积平方米转换为亩, 乘以0.0015
                area = AreaUtil.calculateArea(points) * 0.0015f
                val format = String.format("%.2f", area)
                tvMapArea.text="面积:${format}亩"
            }
        }

    }



    //*********************************************地图生命周期start
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        // Clears the overlays and stops location before mapView.onDestroy, and the suggestion
        // search is released as well.
        baiduMap.clear()
        mLocationClient?.stop()
        baiduMap.isMyLocationEnabled = false
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mapView.onDestroy()
        if(mSuggestionSearch!=null){
            mSuggestionSearch?.destroy()
        }
        super.onDestroy()
    }

    /**
     * Back first closes the keyboard, then leaves a search state, and only after that finishes.
     * The text is reset before NO_SEARCH for the same watcher reason as in iv_back.
     */
    override fun onBackPressed() {
        //如果输入键盘状态下，点击返回，只需要关闭键盘即可
        if(SoftInputUtil.isSoftShowing(this)){
            SoftInputUtil.hideSoftKeyboard(this)
            return
        }
        //如果当前绘制面积展示区域消失
        if((ll_area != null) && (ll_area.visibility == View.GONE)){
            et_title?.setText("绘制地块")

            setViewStatus(NO_SEARCH)
        }else{
            finish()
        }
    }


    //*********************************************地图生命周期end

    //根据经纬度数组计算中心点坐标(经纬度分别取平均值)
    fun getCenter(geoCoordinateList: List<LatLng>): LatLng {
        // Converting to radians, averaging and converting back gives the plain mean of the
        // degrees. Example: (30, 120) and (32, 122) give (31, 121). An empty list divides 0.0 by 0
        // and returns NaN coordinates.
        val size: Int = geoCoordinateList.size
        var lat = 0.0
        var lon = 0.0
        for (geoCoordinate in geoCoordinateList) {
            lat += geoCoordinate.latitude * Math.PI / 180
            lon += geoCoordinate.longitude * Math.PI / 180
        }
        return LatLng(lat / size * 180 / Math.PI, lon / size * 180 / Math.PI)
    }


    /**
     * Only a grant that includes fine location starts initLocation. A permanent denial shows a
     * toast pointing to the settings, while a one-time denial is only logged.
     */
    private fun requestPermission() {
        AndPermission.with(this)
                .runtime()
                .permission( Manifest.permission.ACCESS_FINE_LOCATION )
                .onGranted {
                    if (it.contains(Manifest.permission.ACCESS_FINE_LOCATION)  ){
                        AppLog.w("==onGranted==定位权限已经OK=")
                        //定位权限已经OK
                        initLocation()
                    }
                }
                .onDenied {
                    AppLog.e("==onDenied==权限拒绝="+it)
                    if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                        ToastUtil.toast( this@DrawMapActivity,"地图部分功能需使用到定位权限,请在设置中开启")
                    }
                }
                .start()
    }


    /**
     * Each result is stored for the search city, drawn as the my-location point with its accuracy
     * and direction, and centered at zoom 20, which moves the map after every initLocation
     * request.
     */
    inner class MyLocationListener : BDAbstractLocationListener(){
        override fun onReceiveLocation(location: BDLocation?) {
            currentLocation=location
            if (location != null && baiduMap != null){

                val locData = MyLocationData.Builder()
                        .accuracy(location.radius)
                        .direction(location.direction).latitude(location.latitude)
                        .longitude(location.longitude).build()

                baiduMap.setMyLocationData(locData)
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(location.latitude,location.longitude),20f))


            }
        }

    }



    /**
     * Unlike the private overload, this marks the chosen group, or the first one when none is
     * chosen, without assigning group_id, and then opens the group-selection dialog for the given
     * text view.
     */
    internal fun getGroupData(textview: TextView?) {
        // A network error shows a toast here. showtip3 runs for every code 0 response, even when
        // data is null; any other code shows the response's message field.
        Api.getGroup(token, lp_id, object : StringCallback() {

            override fun onError(call: Call, e: Exception, id: Int) {
                AppLog.e(e.toString())
                ToastUtil.toast(this@DrawMapActivity, "网络异常")
            }

            override fun onResponse(response: String, id: Int) {
                AppLog.e( response)
                groupBean = Gson().fromJson(response, GroupBean::class.java)
                if (groupBean != null && groupBean!!.code == 0) {
                    groupList.clear()
                    if ((groupBean?.data != null)) {
                        groupList.addAll(groupBean?.data!!)
                        // The chosen group stays marked; group_id is not updated here.
                        if (groupList.size > 0) {
                            if (!TextUtils.isEmpty(group_id)) groupList.firstOrNull { it.lpag_id == group_id }?.isSelect = true
                            else groupList[0].isSelect = true
                        }
                    }
                    showtip3(textview)
                } else {
                    ToastUtil.toast(this@DrawMapActivity,JSONObject(response).optString("message"))
                }
            }
        })
    }


    /**
     * 获取分组数据
     */
    private fun getGroupData() {
        // Called once from onCreate. When group_id is empty, it marks the first group and adopts
        // its lpag_id, so commit finds a group without the user choosing one; a matching group_id
        // is only marked. Network errors are only logged.
        Api.getGroup(token, lp_id, object : StringCallback() {

            override fun onError(call: Call, e: Exception, id: Int) {
                AppLog.e(e.toString())
            }

            override fun onResponse(response: String, id: Int) {
                AppLog.e( response)
                groupBean = Gson().fromJson(response, GroupBean::class.java)
                if (groupBean != null && groupBean!!.code == 0) {
                    groupList.clear()
                    if ((groupBean?.data != null)) {
                        groupList.addAll(groupBean?.data!!)
                        if(!TextUtils.isEmpty(group_id)){
                            for (bean in groupList) {
                                if(group_id.equals(bean.lpag_id)){
                                    bean.isSelect=true
                                    break
                                }
                            }

                        }else if (groupList.isNotEmpty()){
                            //标记
                            groupList[0].isSelect = true
                            group_id = groupList[0].lpag_id
                        }

                    }

                } else {
                    ToastUtil.toast(this@DrawMapActivity,JSONObject(response).optString("message"))
                }
            }
        })
    }

    /**
     * When needreload is "1", MainActivity is started with url=refresh instead of calling
     * super.finish(), so this call does not finish the activity. iv_back and onBackPressed both
     * end up here.
     */
    override fun finish() {
        if ("1"==needreload) {
            startActivity(Intent(this,MainActivity::class.java).putExtra("url","refresh"))
        } else {
            super.finish()
        }
    }



    /**
     * Only token and lp_id are refreshed; needreload, group_id, the group list and the drawn
     * corners keep their values.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        token = intent.getStringExtra("token")
        lp_id = intent.getStringExtra("lp_id")
    }

}
