/*
 * Shows the user's land plots as polygons on a map and hands taps and tab choices to MainActivity
 * as URL extras. Token, lp_id and role come from intent extras in onCreate or onNewIntent. Each
 * onResume with a non-empty token and lp_id calls getData, which parses the list into mapListBean,
 * rebuilds allPositionList and the overlays, and zooms to fit every point. A map tap finds the
 * polygon holding the point and reads the same index in mapListBean.data, so the two lists must
 * stay in step. When no plots come back, the activity instead asks for fine location permission
 * and centres on one location fix.
 */
package com.obberex.shangshuinwt.map

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ZoomControls
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Polygon
import com.baidu.mapapi.map.PolygonOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.utils.SpatialRelationUtil
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.bean.MapListBean
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.SuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.obberex.shangshuinwt.ui.MainActivity
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.clickWithTrigger
import com.obberex.shangshuinwt.utils.CommonUtil
import com.obberex.shangshuinwt.utils.PreferenceUtils
import com.obberex.shangshuinwt.utils.StatusBarUtil
import com.obberex.shangshuinwt.utils.StringDialogCallback
import com.obberex.shangshuinwt.utils.ToastUtil
import com.obberex.shangshuinwt.utils.Utils
import com.google.gson.Gson
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_map_main.*
import okhttp3.Call

class MapMainActivity : AppCompatActivity() {
    /**
     * Last parsed list response; the tap handler reads data[i] for the i-th entry of
     * allPositionList, so this object and that list are rebuilt together in getData.
     */
    private var mapListBean: MapListBean? = null
    private var token: String? = null
    private var lp_id: String? = null
    private var role: String? = null
    /**
     * Assigned in onCreate before any listener or lifecycle method that reads it can run.
     */
    private lateinit var baiduMap: BaiduMap
    private var context: Activity? = null
    /**
     * Each initLocation stops and replaces this client, and onDestroy stops whichever one remains.
     */
    private var mLocationClient: LocationClient? = null
    private var myLocationListener: MyLocationListener? = null
    private var currentLocation: BDLocation? = null  //当前用户所在位置信息
    /**
     * Holds only the overlay added by the most recent drawPolygon call; each call overwrites it.
     */
    private var mPolygon: Polygon? = null //地块区域

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_main)
        token = intent.getStringExtra("token")
        lp_id = intent.getStringExtra("lp_id")
        role = intent.getStringExtra("role")
        StatusBarUtil.setStatusBarColorAndStatusBarMode(this@MapMainActivity, Color.parseColor("#FFFFFF"), false)

        baiduMap = bdMapView.map
        context = this
        //重新计算适配
        baiduMap.setViewPadding(0, 0, 0, 300)

        // 定位
        val configuration = MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,  //定位模式
                false, null, 0xFFFFFF, 0xFFFFFF
        )
        // As ARGB ints, 0xFFFFFF has an alpha of 0, so the accuracy circle's fill and stroke draw
        // fully transparent.
        baiduMap.setMyLocationConfiguration(configuration)
        //去百度Logo
        val child = bdMapView.getChildAt(1)
        // Only the child at index 1 is checked; any other child keeps its visibility.
        if (child is ImageView || child is ZoomControls) {
            child.visibility = View.INVISIBLE
        }
        // Back goes to MainActivity with the "goBack" extra instead of finishing this activity;
        // onBackPressed does the same.
        ivBack.clickWithTrigger {
            startActivity(Intent(this, MainActivity::class.java).putExtra("url", "goBack"))
        }
        ivMenu.clickWithTrigger {
            startActivity(Intent(this, MainActivity::class.java).putExtra("url", "http://h5.farm-portal.example/Farms_v2/map/parcels"))
        }
        // Position 0 has no action. Because onResume reselects tab 0, choosing the same tab again
        // after returning fires onTabSelected again.
        tabLayoutMap.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    1 -> startActivity(Intent(context, MainActivity::class.java).putExtra("url", "http://h5.farm-portal.example/Farms_v2/statistics"))
                    2 -> startActivity(Intent(context, MainActivity::class.java).putExtra("url", "http://h5.farm-portal.example/Farms_v2/checkWork"))
                    3 -> startActivity(Intent(context, MainActivity::class.java).putExtra("url", "http://h5.farm-portal.example/Farms_v2/plant"))
                    4 -> startActivity(Intent(context, MainActivity::class.java).putExtra("url", "http://h5.farm-portal.example/Farms_v2/archives"))
                    else -> {
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // DrawMapActivity gets the same token and lp_id. When it returns, onResume reloads the
        // plots.
        fabAdd.clickWithTrigger {
            startActivity(Intent(this, DrawMapActivity::class.java).putExtra("token", token).putExtra("lp_id", lp_id))
        }
        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                // The first polygon that contains the point wins, and the loop stops there. A tap
                // outside every polygon does nothing.
                val size = allPositionList.size
                for (i in 0 until size) {
                    //判断点击的点在哪个多边形内
                    if (SpatialRelationUtil.isPolygonContainsPoint(allPositionList[i], latLng)) {
                        startActivity(Intent(this@MapMainActivity, MainActivity::class.java).putExtra("url", "http://h5.farm-portal.example/Farms_v2/map/parcels/" + mapListBean?.data?.get(i)?.lpa_id))
                        break
                    }
                }
            }

            override fun onMapPoiClick(mapPoi: MapPoi?) {}
        })
    }

    override fun onResume() {
        super.onResume()
        bdMapView.onResume()
        // Resets the tab strip to the map tab each time the activity comes back into view.
        tabLayoutMap.getTabAt(0)?.select()
        // Runs on every resume, not just the first, so plots drawn or changed elsewhere show up on
        // return.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(lp_id)) {
            //获取接口数据
            getData()
        }
    }

    override fun onPause() {
        super.onPause()
        bdMapView.onPause()
    }

    override fun onDestroy() {
        // Overlays and the location client are released before the map view is destroyed and
        // before super.onDestroy.
        baiduMap.clear()  //删除所有的覆盖物
        mLocationClient?.stop()
        bdMapView.onDestroy()
        super.onDestroy()
    }


    private fun initLocation() {
        val option = LocationClientOption()
        // bd09ll asks for coordinates in the same system the map uses, so fixes can go straight to
        // setMyLocationData.
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        option.coorType = "bd09ll"
        // A scan span of 0 asks for a single fix per start, not periodic updates.
        option.setScanSpan(0) // 0:单次定位
        option.setIsNeedAddress(true)
        option.setOpenGps(true)
        option.setLocationNotify(true)
        option.setIsNeedLocationDescribe(true)//可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true)//可选，设置是否需要周边POI信息
        option.setIgnoreKillProcess(false)//可选，默认false，定位SDK内部是一个Service，并放到了独立进程。设置是否在Stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false)//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false) //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        // The my-location layer must be on before a fix arrives, or setMyLocationData has nothing
        // to show.
        baiduMap.isMyLocationEnabled = true
        mLocationClient?.stop()
        mLocationClient = LocationClient(this)
        mLocationClient?.setLocOption(option)
        //初始化位置侦听对象
        if (myLocationListener == null) {
            myLocationListener = MyLocationListener()
        }
        mLocationClient?.registerLocationListener(myLocationListener)
        //开始定位
        mLocationClient?.start()
    }

    // 所有地块的坐标点
    private val allPositionList: ArrayList<ArrayList<LatLng>> = ArrayList()

    //绘制地块区域
    private fun drawPolygon(positionList: java.util.ArrayList<LatLng>) {
        val size = positionList.size
        // An empty point list adds no overlay and leaves tv_tip unchanged.
        if (size <= 0) return
        val polygonOptions = PolygonOptions()
        polygonOptions.points(positionList).fillColor(resources.getColor(R.color.green_right_map_color))
        // Only polygons with more than three points are checked by CommonUtil.isApprovedPolygon.
        // Smaller ones keep the green fill, so tv_tip ends up showing the result of the last
        // checked polygon.
        if (size > 3) {
            val approvedPolygon = CommonUtil.isApprovedPolygon(positionList)
            if (approvedPolygon) {
                polygonOptions.fillColor(resources.getColor(R.color.green_right_map_color))
            } else {
                polygonOptions.fillColor(resources.getColor(R.color.red_error_map_color))
            }
            tv_tip?.visibility = if (approvedPolygon) View.GONE else View.VISIBLE
        }
        mPolygon = baiduMap.addOverlay(polygonOptions) as Polygon
    }

    //定位接口
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // Stored before the null check, so a null callback also clears the saved location.
            currentLocation = location
            if (location == null || baiduMap == null) {
                return
            }
            //构建定位数据
            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(location.direction)
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()
            baiduMap.setMyLocationData(locData)
            // Centres on the fix at zoom level 20.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 20F))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent keeps later getIntent calls in step. The onResume that follows uses
        // the new extras.
        setIntent(intent)
        token = intent.getStringExtra("token")
        lp_id = intent.getStringExtra("lp_id")
        role = intent.getStringExtra("role")
    }

    private fun getData() {
        Api.list(token, lp_id, object : StringDialogCallback(this) {
            override fun onResponse(response: String?, id: Int) {
                mapListBean = Gson().fromJson<MapListBean>(response, MapListBean::class.java)

                if (mapListBean?.data != null && mapListBean?.data!!.size > 0) {
                    // Both the list and the overlays are cleared before rebuilding, so repeated
                    // resumes don't stack duplicate polygons or stale indices.
                    allPositionList.clear()
                    baiduMap.clear()
                    val size = mapListBean?.data!!.size
                    for (j in 0 until size) {
                        val positionList = ArrayList<LatLng>()
                        val landParcelAreaPoints = mapListBean?.data!![j].landParcelAreaPoints
                        val size2 = landParcelAreaPoints.size
                        for (i in 0 until size2) {
                            positionList.add(LatLng(landParcelAreaPoints[i].lpad_latitude.toDouble(), landParcelAreaPoints[i].lpad_longitudde.toDouble()))
                        }
                        allPositionList.add(positionList)
                        //地块区域
                        drawPolygon(positionList)
                    }
                    //缩放地图以显示所有地块
                    var builder = LatLngBounds.Builder()
                    // Every point of every plot extends the bounds, so the zoom covers all plots
                    // at once.
                    for (list in allPositionList) {
                        for (latLng in list) {
                            builder = builder.include(latLng)
                        }
                    }
                    // The bounds are fitted to the screen size minus 40 pixels on each axis, e.g.
                    // a 1080×1920 screen gives a 1040×1880 box.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), Utils.getScreenWidth(this@MapMainActivity) - 40, Utils.getScreenHeight(this@MapMainActivity) - 40))
                } else {
                    // When the list is empty or missing, the previous overlays and allPositionList
                    // go too, so a tap can't reach a plot that data no longer holds. The tip
                    // dialog, until acknowledged, and the location request follow.
                    allPositionList.clear()
                    baiduMap.clear()
                    // The preference defaults to true and is set to false only by the dialog's
                    // acknowledge button. The permission request runs either way.
                    if (PreferenceUtils.getPrefBoolean(this@MapMainActivity, "CAN_SHOW_MAP_TIPS", true)) showtip4()
                    requestPermission()
                    return
                }
            }

            // On a network error, only a toast appears; the overlays and lists from the previous
            // load stay as they were.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.toast(this@MapMainActivity, "网络异常")
            }
        })
    }


    private fun requestPermission() {
        // 申请权限。
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        // Location starts only when the granted list actually includes fine
                        // location.
                        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AppLog.w("==onGranted==定位权限已经OK=")
                            initLocation()
                        }
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        AppLog.e("==onDenied==权限拒绝=$permissions")
                        val hasPermanentDenied = AndPermission.hasAlwaysDeniedPermission(this@MapMainActivity, permissions)
                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权
                        if (hasPermanentDenied) {
                            ToastUtil.toast(this@MapMainActivity, "地图部分功能需使用到定位权限,请在设置中开启")
                        }
                    }
                }).start()
    }

    /**
     * super isn't called, so Back never finishes this activity on its own; it always launches
     * MainActivity with "goBack".
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java).putExtra("url", "goBack"))
    }

    /**
     * The dialog dims the background by 0.3 and can't be dismissed by touching outside it, so the
     * acknowledge button is the way to close it and to stop it from showing again.
     */
    private fun showtip4() {
        SuperDialog.init().setLayoutId(R.layout.dialog_map)
                .setConvertListener(object : ViewConvertListener {
                    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
                        holder.setOnClickListener(R.id.tv_right_i_know, object : View.OnClickListener {
                            override fun onClick(v: View) {
                                PreferenceUtils.setPrefBoolean(this@MapMainActivity, "CAN_SHOW_MAP_TIPS", false)
                                dialog.dismiss()
                            }
                        })
                    }
                }).setDimAmount(0.3f)
                .setOutCancel(false)
                .show(supportFragmentManager)
    }
}
