/*
 * Shows customers for push selection on a Baidu map and keeps the map's overlays in step with the
 * presenter's choices, in one of three modes: single big customers, areas, or routes. Refresh
 * requests show a progress dialog and start a worker thread; each worker takes the fragment's
 * monitor, checks the destroyed flag, rebuilds or patches the overlays, and then posts message 1
 * to mHandler, which updates the bottom view and dismisses the dialog. Overlays are tracked in
 * three maps keyed by model object, plus a list of big-customer wrappers used for marker clicks
 * and label visibility. A customer marker shared by several selected areas or routes is counted
 * with addTime and removeTime, and is removed only when canRemove allows it. When a worker's mode
 * differs from the current mode, it first wipes every overlay.
 */
package com.calnoren.saas.mvp.push;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.push.model.AreaTreeNode;
import com.calnoren.saas.mvp.push.model.AreaTreeNodeWithMark;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.mvp.push.model.ChooseRouteWithMark;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerForPushWithMark;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.mvp.util.LocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 选择客户的地图模式
 */

public class SelectCustomerMapFragment extends SelectCustomerFragment implements SensorEventListener{

    private static final String TAG = "SelectCustomerMapFragment";


    private TextureMapView mMapView;
    BaiduMap mBaiduMap;
    BitmapDescriptor bigChooseConsumerBitmap = null; //围圈点bitmap
    BitmapDescriptor bigDefaultConsumerBitmap = null; //点bitmap
    BitmapDescriptor normalConsumerBitmap = null; //普通点bitmap



    private MyLocationListener mMyLocationListener; //定位监听事件
    public LocationClient mLocationClient = null; //定位更新客户端

    /**
     * Set to 1 by the big-customer workers, 2 by the area worker and 3 by the route worker. A
     * worker whose mode differs from this value clears every overlay before drawing, so overlays
     * from two modes never mix.
     */
    private int mCurConumserTab; //选择客户tab模式

    // Set under the fragment's lock in onDestroy; worker threads check it before touching the map.
    private boolean mDestroyed = false;



    /**
     * Holds only the big-customer wrappers created in initBigConsumer. Marker clicks and
     * zoom-based label toggling look customers up here. The copy-on-write list lets the main
     * thread iterate while a worker clears or appends.
     */
    private List<ConsumerForPushWithMark> mCurConsumerForPushList = new CopyOnWriteArrayList<>();
    /**
     * Every customer marker on the map, keyed by the customer, so it depends on ConsumerForPush
     * equality. Big customers also keep their name label and range circle in the wrapper;
     * customers marked through initOverlay keep only the marker and a use count.
     */
    private HashMap<ConsumerForPush,ConsumerForPushWithMark> mCurOverlayConsumerMap = new HashMap<>(); //存放当前的mark
    /**
     * Outline overlays (dotted border and filled polygon) per drawn area, so that deselecting one
     * area removes just its shapes.
     */
    private HashMap<AreaTreeNode,AreaTreeNodeWithMark> mCurOverlayAreaMap = new HashMap<>(); //存放当前的区域覆盖物
    /**
     * Outline overlays per selected route, handled the same way as the area map.
     */
    private HashMap<ChooseRouteForPush,ChooseRouteWithMark> mCurOverlayRouteMap = new HashMap<>(); //存放路线覆盖物


    /**
     * Lets the first location fix move the camera. It is cleared once big customers have been
     * framed, so a later fix cannot pull the view away from them.
     */
    private boolean isFirstLoc = true; //首次定位


    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment, which
     * is the main thread. Every worker reports through it. Its handler ignores msg.what, so any
     * message updates the bottom view and hides the progress dialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPresenter.updateBottomView();
            dismissProgressDialog();
        }
    };


    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The map is configured here, but location and customer loading wait for the map's loaded
        // callback below, so the first camera moves happen on a ready map.
        View mRootView = inflater.inflate(R.layout.select_map_fragment,container,false);

        mMapView = mRootView.findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);

        mBaiduMap.setMyLocationEnabled(true); //当前定位的小圈点可用

        //设置地图加载提供
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                //地图加载完毕，定位
                initLocation();
                if(mPresenter != null){
                    mPresenter.getConsumerFormService(); //地图加载结束之后加载本地数据库客户信息
                }
            }
        });

        //mark 点击追加事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every click is consumed by returning true, including clicks on area or route
                // markers, which are not in this list and so change nothing.
                if(mCurConsumerForPushList == null || mCurConsumerForPushList.isEmpty()){
                    return true;
                }
                for (ConsumerForPushWithMark mark : mCurConsumerForPushList) {
                    if(mark == null || mark.getMarker() == null || mark.getMarker() != marker){
                        continue;
                    }
                    ConsumerForPush consumerForPush = mark.getConsumerForPush();
                    // Only big-customer markers toggle. The model's select flag is flipped before
                    // the presenter hears about it, so the presenter sees the new state.
                    if(consumerForPush == null || !consumerForPush.isBigConsumer()){
                        continue;
                    }
                    //选择改点之后改
                    consumerForPush.setSelect(!consumerForPush.isSelect());
                    mPresenter.onBigConsumerClick(consumerForPush);
                    break;
                }
                return true;
            }
        });
        //地图状态监听事件
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Labels show when the zoom is within 6 levels of the maximum. For example, with a
                // maximum of 21, a zoom of 15 gives 6 and shows names, while 14.5 gives 6.5 and
                // hides them. Selected customers are left alone by showConsumerName.
                Log.i(TAG, "mapStatus.zoom = " + mapStatus.zoom);
                Log.i(TAG,"mBaiduMap.getMaxZoomLevel() = " + mBaiduMap.getMaxZoomLevel());
                //地图缩放到一定层级隐藏客户名称
                if ((mBaiduMap.getMaxZoomLevel() - mapStatus.zoom) <= 6) {
                    showConsumerName(true); //展示客户名称
                } else {
                    showConsumerName(false); //隐藏客户名称
                }
            }
        });
        return mRootView;
    }

    //控制层级显示隐藏客户信息
    private synchronized void showConsumerName(boolean isShow){
        if(mCurConsumerForPushList == null){
            return;
        }
        for (ConsumerForPushWithMark mark : mCurConsumerForPushList) {
            if(mark == null || mark.getTextOptions() == null){
                continue;
            }
            ConsumerForPush consumerForPush = mark.getConsumerForPush();
            if(consumerForPush == null || consumerForPush.isSelect()){
                continue;
            }
            mark.getTextOptions().setVisible(isShow);
        }
    }



    //定义百度定位监听事件
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null){
                return;
            }
            // The client is stopped on the first fix, so location is a single reading rather than
            // tracking. The blue dot and the camera move happen once per start.
            mLocationClient.stop();
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setCompassEnable(false);

            //第一次启动地图时定位到定位位置
            if (isFirstLoc) {
                isFirstLoc = false;

                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom 18 is used only for the first fix, and only while no big customers have
                // been framed yet.
                builder.target(ll).zoom(18.0f);

                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(builder.build());
                mBaiduMap.animateMapStatus(update);
            }
        }
    }


    //初始化定位
    private void initLocation(){
        //检查权限
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||  ActivityCompat.checkSelfPermission(mContext,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            // If any needed permission is missing, the user is asked for all of them and location
            // is not started on this call. A granted result does not restart it here, because this
            // method runs only from the map-loaded callback.
            showToast(R.string.no_permission_and_start);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 (Q) on, background location is a separate permission, so it is
                // added to the request only on those versions.
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1012);
            } else {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE}, 1012);
            }
        }else {
            //初始化定位监听客户端
            LocationClient.setAgreePrivacy(true);
            // If construction throws, mLocationClient stays null and the guard below skips
            // listener setup.
            try{
                mLocationClient = new LocationClient(mContext.getApplicationContext());
            }catch (Exception e){
                e.printStackTrace();
            }
            // The listener is registered before start so the first fix is not missed.
            if(mLocationClient != null){
                mMyLocationListener = new MyLocationListener();
                mLocationClient.setLocOption(LocationUtils.getLocationOption()); //设置定位参数
                mLocationClient.registerLocationListener(mMyLocationListener); //注册定位监听事件
                mLocationClient.start(); //开启定位事件
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state, so the bundle is forwarded to it after the fragment
        // saves.
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 初始化地图时候的覆盖物用的
     * @param list 需要打点的客户
     */
    public void  initOverlay(List<ConsumerForPush> list){
        // Draws a plain marker for each selected customer with usable coordinates, and counts
        // repeats instead of stacking markers.
        if(list == null || list.isEmpty()){
            return;
        }
        for (ConsumerForPush consumerForPush : list) {
            // If a customer already has a marker, for example from another selected area, only its
            // use count rises. removeConsumerMark later needs one matching decrement per use
            // before the marker can go.
            ConsumerForPushWithMark consumerForPushWithMark = mCurOverlayConsumerMap.get(consumerForPush);
            if(consumerForPushWithMark != null){
                //说明已存在
                consumerForPushWithMark.addTime();
                continue;
            }
            // Customers with missing or zero coordinates, or not selected, get no marker and no
            // count. removeConsumerMark still clears their select flag.
            if(consumerForPush.getAddrLat() == null || consumerForPush.getAddrLng() == null || Utils.isZero(consumerForPush.getAddrLat()) || Utils.isZero(consumerForPush.getAddrLng()) || !consumerForPush.isSelect()){
                continue;
            }
            //打点&&增加次数
            LatLng point = new LatLng( consumerForPush.getAddrLat(),  consumerForPush.getAddrLng());
            //点icon
            OverlayOptions markerOptions = new MarkerOptions().position(point).icon(getNormalChooseConsumerBitmap());
            //plot
            Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
            // These wrappers carry no customer, label or circle, and are not added to
            // mCurConsumerForPushList, so these markers do not react to clicks or zoom label
            // changes.
            ConsumerForPushWithMark consumerForPushWithMark1 = new ConsumerForPushWithMark();
            consumerForPushWithMark1.setMarker(marker);
            consumerForPushWithMark1.addTime();
            mCurOverlayConsumerMap.put(consumerForPush,consumerForPushWithMark1);
        }
    }

    /**
     * Draws every big customer with coordinates, then frames the camera on the extreme north,
     * south, east and west points found. For example, points (30,120), (31,121) and (29.5,119)
     * give north = east = (31,121) and south = west = (29.5,119), so the bounds cover both
     * corners. An empty list returns before framing and leaves isFirstLoc unchanged.
     */
    public void initBigConsumerOverlay(List<ConsumerForPush> list){
        if(list == null || list.isEmpty()){
            return;
        }
        LatLng northPoint = null;
        LatLng southPoint = null;
        LatLng eastPoint = null;
        LatLng westPoint = null;
        List<LatLng> pointList = new ArrayList<LatLng>();
        for (ConsumerForPush consumerForPush : list) {
            if(consumerForPush.getAddrLat() == null || consumerForPush.getAddrLng() == null || Utils.isZero(consumerForPush.getAddrLat()) || Utils.isZero(consumerForPush.getAddrLng()) || !consumerForPush.isBigConsumer()){
                continue;
            }
            initBigConsumer(consumerForPush);
            // Each of the four extremes starts as the first valid point and is replaced only by a
            // strictly further point.
            LatLng point = new LatLng( consumerForPush.getAddrLat(),  consumerForPush.getAddrLng());
            //生成最大区域
            if(northPoint == null || point.latitude > northPoint.latitude){
                northPoint = point;
            }
            if(southPoint == null || point.latitude < southPoint.latitude){
                southPoint = point;
            }
            if(eastPoint == null || point.longitude > eastPoint.longitude){
                eastPoint = point;
            }
            if(westPoint == null || point.longitude < westPoint.longitude){
                westPoint = point;
            }
        }

        // Duplicate extremes are harmless, because the bounds builder only widens to include them.
        if(southPoint != null)
            pointList.add(southPoint);
        if(northPoint != null)
            pointList.add(northPoint);
        if(westPoint != null)
            pointList.add(westPoint);
        if(eastPoint != null)
            pointList.add(eastPoint);

        // If no customer had coordinates, the list is empty and setPointCenter does nothing.
        setPointCenter(pointList);

        // Stops a pending first location fix from re-centering the camera at zoom 18 over this
        // framing.
        isFirstLoc = false;
    }

    /**
     * Adds a bold name label and a marker for one big customer, records them, and draws or removes
     * its range overlays to match its selection. Callers have already checked its coordinates.
     */
    private void initBigConsumer(ConsumerForPush consumerForPush){
        LatLng point = new LatLng( consumerForPush.getAddrLat(),  consumerForPush.getAddrLng());
        //显示文字的覆盖物
        OverlayOptions textOptions = new TextOptions()
                .fontSize(26)
                .fontColor(0xFF0B4157)
                .text(consumerForPush.getName())
                .typeface(Typeface.create("normal", Typeface.BOLD))
                .visible(false)
                .position(point);
        Text nameText = (Text)mBaiduMap.addOverlay(textOptions);
        // The label sits at the top z-index, and starts visible only if the customer is selected.
        // Unselected labels are later switched by zoom in showConsumerName.
        nameText.setZIndex(Integer.MAX_VALUE);
        nameText.setVisible(consumerForPush.isSelect());
        //打点
        OverlayOptions markerOptions = new MarkerOptions().position(point).icon(consumerForPush.isSelect() ? getBigChooseConsumerBitmap() : getBigDefaultConsumerBitmap());
        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
        marker.setPerspective(true);
        // Selected markers get the top z-index and unselected ones the next lower value, so chosen
        // customers draw above the others where they overlap.
        if(consumerForPush.isSelect()){
            marker.setZIndex(Integer.MAX_VALUE);
        }else {
            marker.setZIndex(Integer.MAX_VALUE-1);
        }
        //存入map中,因为是选择大客户的，所以计数器一直都是1
        ConsumerForPushWithMark consumerForPushWithMark = new ConsumerForPushWithMark();
        consumerForPushWithMark.addTime(); //+1
        consumerForPushWithMark.setMarker(marker);
        consumerForPushWithMark.setTextOptions(nameText);
        consumerForPushWithMark.setConsumerForPush(consumerForPush);
        mCurOverlayConsumerMap.put(consumerForPush,consumerForPushWithMark);
        // Only here do wrappers enter mCurConsumerForPushList, which makes this marker clickable
        // and its label zoom-controlled.
        mCurConsumerForPushList.add(consumerForPushWithMark);

        //初始化覆盖物
        setBigConsumerChoosedOrNot(consumerForPush.isSelect(),consumerForPush,consumerForPushWithMark,mPresenter.getRangeConsumerList(consumerForPush));
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume(); //百度地图
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause(); //百度地图
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Each icon is decoded once on first use and shared by all markers; onDestroy recycles all
     * three.
     */
    private BitmapDescriptor getBigDefaultConsumerBitmap(){
        if(bigDefaultConsumerBitmap == null){
            bigDefaultConsumerBitmap =
                    BitmapDescriptorFactory.fromResource(R.drawable.mark);
        }
        return bigDefaultConsumerBitmap;
    }

    public BitmapDescriptor getBigChooseConsumerBitmap(){
        if(bigChooseConsumerBitmap == null){
            bigChooseConsumerBitmap =
                    BitmapDescriptorFactory.fromResource(R.drawable.big_consuemer_mark);
        }
        return bigChooseConsumerBitmap;
    }

    public BitmapDescriptor getNormalChooseConsumerBitmap(){
        if(normalConsumerBitmap == null){
            normalConsumerBitmap =
                    BitmapDescriptorFactory.fromResource(R.drawable.normal_consumer_mark);
        }
        return normalConsumerBitmap;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }


    /**
     * Replaces the whole big-customer view: the worker clears every overlay and redraws from this
     * list.
     */
    @Override
    public void refreshBigConsumer(List<ConsumerForPush> consumerForPushList) {
        showProgressDialog();
        new RefreshBigConsumer(consumerForPushList,mHandler).start();
    }

    /**
     * 大区域切换
     * @param areaTreeNodeList
     */
    @Override
    public void refreshAreaConsumer(List<AreaTreeNode> areaTreeNodeList) {
        // Full area refresh: needClear is true, so every overlay is wiped before the nodes are
        // redrawn.
        showProgressDialog();
        new SetAreaConsumer(areaTreeNodeList,mHandler,true).start();
    }

    /**
     * Fits the camera to the bounding box of the given points, using the map view's current pixel
     * size. Null or empty input leaves the camera where it is.
     */
    @Override
    public void setPointCenter(List<LatLng> pointsList) {
        if(pointsList == null || pointsList.isEmpty()){
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : pointsList) {
            builder = builder.include(latLng);
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(),mMapView.getWidth(), mMapView.getHeight());
        //改变地图状态
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Takes the same monitor as the workers, so clearing cannot interleave with a redraw in
     * progress.
     */
    @Override
    public synchronized void clearAllSelectConsumer() {
                clearAllMark();
    }

    /**
     * 路线切换
     * @param chooseRouteForPushList
     */
    @Override
    public void refreshRouteConsumer(List<ChooseRouteForPush> chooseRouteForPushList) {
        showProgressDialog();
        // needClear is true, so all overlays are redrawn from this full route list.
        new SetRouteConsumerThread(chooseRouteForPushList,mHandler,true).start();
    }

    /**
     * 区域切换
     * @param areaTreeNode
     */
    @Override
    public void refreshAreaList(AreaTreeNode areaTreeNode) {
        // Single-area change: needClear is false, so other areas stay drawn if the area mode is
        // already active.
        if(areaTreeNode == null){
            return;
        }
        showProgressDialog();
        List<AreaTreeNode> areaTreeNodeList = new ArrayList<>();
        areaTreeNodeList.add(areaTreeNode);
        new SetAreaConsumer(areaTreeNodeList,mHandler,false).start();
    }

    @Override
    public void refreshCustomerOtherInfo(List<ConsumerOtherInfo> consumerOtherInfoList) {
        Log.i(TAG,"no need refreshCustomerOtherInfo");
    }

    /**
     * Applies one big customer's selection change to its existing marker, label and range
     * overlays. If the fragment was in another mode, the clear leaves no wrapper, so nothing is
     * drawn for this customer.
     */
    class SetBigConsumerThread extends Thread{

        private Handler mHandler;
        private ArrayList<ConsumerForPush> consumerForPushList;
        private ConsumerForPush consumerForPush;

        public SetBigConsumerThread(ConsumerForPush consumerForPush,ArrayList<ConsumerForPush> consumerForPushList,Handler handler){
            this.consumerForPush = consumerForPush;
            this.consumerForPushList = consumerForPushList;
            mHandler = handler;
        }

        @Override
        public void run() {
            super.run();
            // All workers lock on the fragment, so they run one at a time, and onDestroy cannot
            // clear overlays while one is drawing.
            synchronized (SelectCustomerMapFragment.this) {
            if(mDestroyed){
                return;
            }
            // Leaving area or route mode wipes all overlays and the big-customer list before
            // switching to mode 1.
            if(mCurConumserTab != 1){
                clearAllMark();
                if(mCurConsumerForPushList != null){
                    mCurConsumerForPushList.clear();
                }
            }
            mCurConumserTab = 1;

            // The customer is looked up by equality in the marker map, so the model instance
            // passed in must match the one drawn by initBigConsumer.
            ConsumerForPushWithMark consumerForPushWithMark = mCurOverlayConsumerMap.get(this.consumerForPush);
            if(consumerForPushWithMark != null){
                Marker marker = consumerForPushWithMark.getMarker();
                if(marker != null){
                    marker.setZIndex(Integer.MAX_VALUE);
                    // The marker is raised to the top z-index even when it is being deselected.
                    marker.setIcon(this.consumerForPush.isSelect() ? getBigChooseConsumerBitmap() : getBigDefaultConsumerBitmap());
                    setBigConsumerChoosedOrNot(this.consumerForPush.isSelect(),this.consumerForPush,consumerForPushWithMark,consumerForPushList);
                }
                Text textOptions = consumerForPushWithMark.getTextOptions();
                if(textOptions != null){
                    textOptions.setVisible(this.consumerForPush.isSelect());
                }

            }

            // Sent only when the fragment is not destroyed. The early return above skips it,
            // leaving mHandler silent.
            mHandler.sendEmptyMessage(1);
            }
        }
    }


    /**
     * Draws the range circle and the in-range customer markers for a chosen big customer, or
     * removes them when it is not chosen. Nothing happens without a range string from the
     * presenter; in that case an existing circle also stays on the map.
     */
    private void setBigConsumerChoosedOrNot(boolean isChoose,ConsumerForPush consumerForPush,ConsumerForPushWithMark consumerForPushWithMark,ArrayList<ConsumerForPush> consumerForPushList){
        if(consumerForPush == null || consumerForPushWithMark == null){
            return;
        }
        String prec = mPresenter.getRange();
        if(StringUtils.isEmpty(prec)){
            return;
        }
        if(isChoose){
            //选中
            LatLng center = new LatLng(consumerForPush.getAddrLat(),consumerForPush.getAddrLng());
            // The range is scaled by 1000 and truncated, so "1.5" gives a circle radius of 1500.
            // The circle is kept on the wrapper so that deselecting or clearing can remove it.
            OverlayOptions circle = new CircleOptions().center(center).radius((int)(Utils.parseDouble(prec) * 1000)).fillColor(mContext.getResources().getColor(R.color.blue_map));
            consumerForPushWithMark.setOverlay(mBaiduMap.addOverlay(circle));
            // In-range customers are marked through the counted path, so customers shared by two
            // chosen big customers keep their marker until both are deselected.
            initOverlay(consumerForPushList);
        }else {
            //非选中状态
            Overlay overlay = consumerForPushWithMark.getOverlay();
            if(overlay != null){
                overlay.remove();
            }
            // Lowers each in-range customer's count, and removes markers that have no remaining
            // users.
            removeConsumerMark(consumerForPushList);
            consumerForPushWithMark.setOverlay(null);
        }
    }

    /**
     * Rebuilds mode 1 from scratch: clears everything, then draws unselected customers first and
     * selected ones second.
     */
    class RefreshBigConsumer extends Thread{
        private Handler mHandler;
        private List<ConsumerForPush> consumerForPushList;
        public RefreshBigConsumer(List<ConsumerForPush> consumerForPushList, Handler handler){
            mHandler = handler;
            this.consumerForPushList = consumerForPushList;
        }

        @Override
        public void run() {
            super.run();
            synchronized (SelectCustomerMapFragment.this) {
            if(mDestroyed){
                return;
            }
            // Both the overlay maps and the big-customer list are emptied, so the redraw starts
            // with zero counts and no clickable stale wrappers.
            clearAllMark();
            if(mCurConsumerForPushList != null){
                mCurConsumerForPushList.clear();
            }
            mCurConumserTab = 1;
            List<ConsumerForPush> selectConsumerList = new ArrayList<>();
            List<ConsumerForPush> notSelectConsumerList = new ArrayList<>();
            //打点
            for (ConsumerForPush consumerForPush : this.consumerForPushList) {
                if(consumerForPush.isSelect()){
                    selectConsumerList.add(consumerForPush);
                }else {
                    notSelectConsumerList.add(consumerForPush);
                }
            }
            // Each call frames its own group, so the second call animates to the selected
            // customers whenever any of them have coordinates. Selected overlays are also added
            // last.
            initBigConsumerOverlay(notSelectConsumerList);
            initBigConsumerOverlay(selectConsumerList);


            mHandler.sendEmptyMessage(1);
            }
        }
    }



    /**
     * Draws an outline around the customers using points supplied by the presenter: a dotted
     * closed border plus a filled polygon. Returns null when there are fewer than 3 points, and
     * later removals skip that null.
     */
    private List<Overlay> drawOverLayout(List<ConsumerForPush> consumerForPushList){
        List<LatLng> points = mPresenter.getViewLine(consumerForPushList);
        //画多边形
        if(points == null || points.isEmpty() || points.size() < 3){
            return null;
        }
        List<Overlay> overlayList = new ArrayList<>();
        // The first point is appended to a copy, so the dotted line closes the loop while the
        // polygon keeps the original points.
        List<LatLng> lineList = new ArrayList<>(points);
        lineList.add(points.get(0));
        OverlayOptions plyLineOp = new PolylineOptions().points(lineList).color(mContext.getResources().getColor(R.color.btn_back_color)).dottedLine(true).width(mContext.getResources().getDimensionPixelOffset(R.dimen.margin_2_dp));
        overlayList.add(mBaiduMap.addOverlay(plyLineOp));

        OverlayOptions polygonOp = new PolygonOptions().points(points).fillColor(mContext.getResources().getColor(R.color.blue_map));
        overlayList.add(mBaiduMap.addOverlay(polygonOp));
        return overlayList;
    }



    /**
     * Draws or removes areas. With needClear false and area mode already active, only the listed
     * nodes change, which lets a single area toggle without redrawing the others.
     */
    class SetAreaConsumer extends Thread{

        private Handler mHandler;
        private List<AreaTreeNode> areaTreeNodeList;
        private boolean needClear = false;

        public SetAreaConsumer(List<AreaTreeNode> areaTreeNodeList,Handler handler,boolean needClear){
            mHandler = handler;
            this.areaTreeNodeList = areaTreeNodeList;
            this.needClear = needClear;
        }

        @Override
        public void run() {
            super.run();
            synchronized (SelectCustomerMapFragment.this) {
            if(mDestroyed){
                return;
            }
            // An empty request still sends the message, so the progress dialog is dismissed.
            if (areaTreeNodeList == null || areaTreeNodeList.isEmpty()){
                mHandler.sendEmptyMessage(1);
                return;
            }
            // A full refresh or a mode switch wipes every overlay first; otherwise the existing
            // areas stay.
            if(needClear || mCurConumserTab != 2){
                clearAllMark();
                if(mCurConsumerForPushList != null){
                    mCurConsumerForPushList.clear();
                }
            }
            mCurConumserTab = 2;
            //加载覆盖物
            for (AreaTreeNode areaTreeNode : areaTreeNodeList) {
                // Only nodes in choose state 2 are drawn; any other state removes what the node
                // had drawn.
                if(areaTreeNode.getChooseState() == 2){
                    initOverlay(areaTreeNode.getConsumerForPushList());
                    AreaTreeNodeWithMark areaTreeNodeWithMark = new AreaTreeNodeWithMark();
                    areaTreeNodeWithMark.setOverlayList(drawOverLayout(areaTreeNode.getConsumerForPushList()));
                    mCurOverlayAreaMap.put(areaTreeNode,areaTreeNodeWithMark);
                }else {
                    // Markers are decremented only for a node that had been drawn. That keeps
                    // addTime and removeTime balanced, so shared markers are not removed early.
                    AreaTreeNodeWithMark areaTreeNodeWithMark = mCurOverlayAreaMap.remove(areaTreeNode);
                    if(areaTreeNodeWithMark != null){
                        List<Overlay> overlayList = areaTreeNodeWithMark.getOverlayList();
                        if(overlayList != null){
                            for (Overlay overlay : overlayList) {
                                if(overlay == null){
                                    continue;
                                }
                                overlay.remove();
                            }
                        }
                        removeConsumerMark(areaTreeNode.getConsumerForPushList());
                    }
                }
            }
            // After any change the camera fits all points the presenter reports as selected.
            setPointCenter(mPresenter.getSelectPoints());
            mHandler.sendEmptyMessage(1);
            }
        }
    }



    /**
     * Same flow as the area worker, for routes, using the route's own select flag and mode 3.
     */
    class SetRouteConsumerThread extends Thread{
        private Handler mHandler;
        private List<ChooseRouteForPush> chooseRouteForPushList;
        private boolean needClear = false;
        public SetRouteConsumerThread(List<ChooseRouteForPush> chooseRouteForPushList,Handler handler,boolean needClear){
            mHandler = handler;
            this.chooseRouteForPushList = chooseRouteForPushList;
            this.needClear = needClear;
        }
        @Override
        public void run() {
            super.run();
            synchronized (SelectCustomerMapFragment.this) {
            if(mDestroyed){
                return;
            }
            if(chooseRouteForPushList == null || chooseRouteForPushList.isEmpty()){
                mHandler.sendEmptyMessage(1);
                return;
            }
            // A full refresh or a mode switch clears all overlays; otherwise other drawn routes
            // are kept.
            if(needClear || mCurConumserTab != 3){
                clearAllMark();
                if(mCurConsumerForPushList != null){
                    mCurConsumerForPushList.clear();
                }
            }
            mCurConumserTab = 3;
            for (ChooseRouteForPush route : chooseRouteForPushList) {
                if(route.isSelect()){
                    initOverlay(route.getConsumerForPushList());
                    ChooseRouteWithMark chooseRouteWithMark = new ChooseRouteWithMark();
                    chooseRouteWithMark.setOverlayList(drawOverLayout(route.getConsumerForPushList()));
                    mCurOverlayRouteMap.put(route,chooseRouteWithMark);
                }else {
                    // Deselecting a route that was never drawn finds no wrapper and leaves marker
                    // counts untouched.
                    ChooseRouteWithMark chooseRouteWithMark = mCurOverlayRouteMap.remove(route);
                    if(chooseRouteWithMark != null){
                        List<Overlay> overlayList = chooseRouteWithMark.getOverlayList();
                        if(overlayList != null){
                            for (Overlay overlay : overlayList) {
                                if(overlay == null){
                                    continue;
                                }
                                overlay.remove();
                            }
                        }
                        removeConsumerMark(route.getConsumerForPushList());
                    }
                }
            }
            // The camera is refit to the presenter's selected points after each batch.
            setPointCenter(mPresenter.getSelectPoints());
            mHandler.sendEmptyMessage(1);
            }
        }
    }



    /**
     * Single-route toggle: needClear is false, so other drawn routes stay when mode 3 is already
     * active.
     */
    @Override
    public void refreshRouteConsumer(ChooseRouteForPush chooseRouteForPush) {
        if(chooseRouteForPush == null){
            return;
        }
        showProgressDialog();
        List<ChooseRouteForPush> chooseRouteForPushList = new ArrayList<>();
        chooseRouteForPushList.add(chooseRouteForPush);
        new SetRouteConsumerThread(chooseRouteForPushList,mHandler,false).start();
    }

    //清除mark
    private void removeConsumerMark(List<ConsumerForPush> consumerForPushList){
        // Undoes initOverlay for these customers. Every listed customer is first marked
        // unselected, and a customer still used by another area or route is switched back to
        // selected.
        if(consumerForPushList == null || consumerForPushList.isEmpty()){
            return;
        }
        //去除旧的
        for (ConsumerForPush consumerForPush : consumerForPushList) {
            if(consumerForPush == null){
                continue;
            }
            consumerForPush.setSelect(false);
            ConsumerForPushWithMark consumerForPushWithMark = mCurOverlayConsumerMap.get(consumerForPush);
            if(consumerForPushWithMark != null){
                consumerForPushWithMark.removeTime();
                Marker marker = consumerForPushWithMark.getMarker();
                if(marker != null){
                    // When the count allows removal, the marker and its map entry go, so a later
                    // initOverlay draws a fresh marker. Otherwise the marker stays and the
                    // customer is kept selected.
                    if(consumerForPushWithMark.canRemove()){
                        marker.remove();
                        consumerForPush.setSelect(false);
                        mCurOverlayConsumerMap.remove(consumerForPush);
                    }else {
                        //保持选中状态
                        consumerForPush.setSelect(true);
                    }
                }
            }
        }
    }


    /**
     * Runs synchronously on the caller's thread, under the fragment's monitor. Unlike
     * addSignalConsumer, it sends no handler message and does not touch the progress dialog.
     */
    @Override
    public synchronized void removeSignalConsumer(ConsumerForPush consumerForPush, ArrayList<ConsumerForPush> consumerForPushList) {
        if(mCurConsumerForPushList != null){
            //将当前mark恢复为未选中样式
            ConsumerForPushWithMark consumerForPushWithMark = mCurOverlayConsumerMap.get(consumerForPush);
            if(consumerForPushWithMark != null){
                Marker marker = consumerForPushWithMark.getMarker();
                if(marker != null){
                    // The icon is reset to the default even if the model is still selected; the
                    // range overlays below follow the model's flag.
                    marker.setIcon(getBigDefaultConsumerBitmap());
                    Text textOptions = consumerForPushWithMark.getTextOptions();
                    if(textOptions != null){
                        // The label is hidden only when zoomed out more than 6 levels below the
                        // maximum. This is the same rule as in the map status listener, so at
                        // close zoom the name stays visible.
                        if((mBaiduMap.getMaxZoomLevel() - mBaiduMap.getMapStatus().zoom) > 6){
                            textOptions.setVisible(false);
                        }
                    }
                    // With the flag cleared, this removes the range circle and lowers the counts
                    // of in-range customer markers.
                    setBigConsumerChoosedOrNot(consumerForPush.isSelect(),consumerForPush,consumerForPushWithMark,consumerForPushList);
                }
            }
        }
    }

    /**
     * Selection runs on a worker. The dialog shown here is dismissed by the message the worker
     * sends when it finishes.
     */
    @Override
    public void addSignalConsumer(ConsumerForPush consumerForPush,ArrayList<ConsumerForPush> consumerForPushList) {
        showProgressDialog();
        new SetBigConsumerThread(consumerForPush,consumerForPushList, mHandler).start();
    }


    /**
     * Removes every overlay this fragment tracks and empties all three maps. It does not empty
     * mCurConsumerForPushList; the workers clear that themselves after calling this.
     */
    private void clearAllMark(){
        if(mCurOverlayConsumerMap != null && !mCurOverlayConsumerMap.isEmpty()){
            for (Map.Entry<ConsumerForPush, ConsumerForPushWithMark> entry : mCurOverlayConsumerMap.entrySet()) {
                ConsumerForPushWithMark consumerForPushWithMark =  entry.getValue();
                if(consumerForPushWithMark == null){
                    continue;
                }
                // Counts are reset before the entries are dropped, in case a wrapper object is
                // referenced elsewhere.
                consumerForPushWithMark.resetTime();
                Marker marker = consumerForPushWithMark.getMarker();
                if(marker != null){
                    //删除点
                    marker.remove();
                }
                Text textOptions = consumerForPushWithMark.getTextOptions();
                if(textOptions != null){
                    textOptions.remove();
                }

                Overlay overlay = consumerForPushWithMark.getOverlay();
                if(overlay != null){
                    overlay.remove();
                }
            }
            // The map is cleared after the loop, so the entry set is not modified while it is
            // being iterated.
            mCurOverlayConsumerMap.clear();
        }

        // Area and route wrappers hold only outline overlays; their customer markers were already
        // removed with the customer map above.
        if(mCurOverlayAreaMap != null && !mCurOverlayAreaMap.isEmpty()){
            for (Map.Entry<AreaTreeNode, AreaTreeNodeWithMark> entry : mCurOverlayAreaMap.entrySet()) {
                AreaTreeNodeWithMark areaTreeNodeWithMark =  entry.getValue();
                if(areaTreeNodeWithMark == null){
                    continue;
                }
                List<Overlay> overlayList = areaTreeNodeWithMark.getOverlayList();
                if(overlayList == null){
                    continue;
                }
                for (Overlay overlay : overlayList) {
                    if(overlay == null){
                        continue;
                    }
                    overlay.remove();
                }
            }
            mCurOverlayAreaMap.clear();
        }

        if(mCurOverlayRouteMap != null && !mCurOverlayRouteMap.isEmpty()){
            for (Map.Entry<ChooseRouteForPush, ChooseRouteWithMark> entry : mCurOverlayRouteMap.entrySet()) {
                ChooseRouteWithMark chooseRouteWithMark =  entry.getValue();
                if(chooseRouteWithMark == null){
                    continue;
                }
                List<Overlay> overlayList = chooseRouteWithMark.getOverlayList();
                if(overlayList == null){
                    continue;
                }
                for (Overlay overlay : overlayList) {
                    if(overlay == null){
                        continue;
                    }
                    overlay.remove();
                }
            }
            mCurOverlayRouteMap.clear();
        }
    }



    /**
     * Cleans up in order: overlays under the lock, pending messages, location, map view, then
     * icons. super.onDestroy runs last, so everything above still has the fragment's state.
     */
    @Override
    public void onDestroy() {
        // Setting the flag under the monitor means a worker that starts later returns without
        // drawing or messaging.
        synchronized (this) {
            mDestroyed = true;
            clearAllMark();
        }
        // Drops any completion message still queued, so updateBottomView is not called after
        // destruction.
        if(mHandler != null){
            mHandler.removeMessages(1);
        }
        // The listener is unregistered after stopping, so a late fix does not reach a destroyed
        // map view.
        if(mLocationClient != null){
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }
        if(mBaiduMap != null){
            mBaiduMap.setMyLocationEnabled(false);
        }

        // The map view is destroyed before the icons are recycled, so no live marker still draws
        // with a recycled bitmap.
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        // Each icon is recycled only if it was ever created by its lazy getter.
        if(bigChooseConsumerBitmap != null){
            bigChooseConsumerBitmap.recycle();
        }
        if(bigDefaultConsumerBitmap != null){
            bigDefaultConsumerBitmap.recycle();
        }
        if(normalConsumerBitmap != null){
            normalConsumerBitmap.recycle();
        }

        super.onDestroy();
    }
}
