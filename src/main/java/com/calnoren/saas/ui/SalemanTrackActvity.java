/*
 * Shows one employee's field day on a map for the date held in tv_date. startLoadSalemans asks the
 * presenter for the employee list. updateSalemanDatas then picks the current employee and calls
 * startLoadTrackList, which fires three requests (store points, track points and stay points). The
 * presenter answers through the draw callbacks, which add overlays and fill the lists behind the
 * two RecyclerViews. Marker titles encode a kind and an index or id, so the marker click listener
 * can find the matching list entry. Track playback moves a marker from a worker thread through the
 * main-looper handler, and a playId counter cancels stale playbacks.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BitmapUtil;
import com.calnoren.saas.commons.CommonUtil;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MapUtil;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.maptrack.SalemanAdapter;
import com.calnoren.saas.mvp.maptrack.SalemanTrackContract;
import com.calnoren.saas.mvp.maptrack.SalemanTrackInfoAdapter;
import com.calnoren.saas.mvp.maptrack.SalemanTrackPresenterImpl;
import com.calnoren.saas.mvp.visitorder.LegendIntrDialog;
import com.calnoren.saas.mvp.visitorder.OnShowUnvisitCustomerListener;
import com.calnoren.saas.pojo.RouteStayPoint;
import com.calnoren.saas.pojo.RouteStorePoint;
import com.calnoren.saas.pojo.RouteTrackPoint;
import com.calnoren.saas.pojo.RouteTrackPoint.TrackPoint;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the view of the track presenter and the click listener for both adapters. It also
 * receives the legend dialog's toggle for showing unvisited customers.
 */
public class SalemanTrackActvity
        extends IMVPBaseActivity<SalemanTrackContract.SalemanTrackView, SalemanTrackPresenterImpl>
        implements SalemanTrackContract.SalemanTrackView, OnIViewClickListener,
        OnShowUnvisitCustomerListener {


    /**
     * Request code for the employee search screen; onActivityResult reads the chosen index from
     * the returned "position" extra.
     */
    public static final int SEARCH_SALEMAN = 0x0001;
    private static final String TAG = "SalemanTrackActvity";
    /**
     * Marker title prefixes. Unvisited titles are "prefix;consumerId;lastVisitDate", never-visited
     * and stay titles are "prefix;index", and visited-store markers use the bare index, so the
     * click handler tells them apart by substring.
     */
    private static final String UNVISIT = "UNVISIT_POINT";//未拜访
    private static final String NEVERVISIT = "NEVERVISIT_POINT";//从不拜访
    private static final String STAY = "STAY_POINT";//驻留点
    @BindView(R.id.ry_saleman)
    RecyclerView ry_saleman;
    @BindView(R.id.mapView)
    MapView mMapView;
    @BindView(R.id.iv_map_play)
    ImageView iv_map_play;
    @BindView(R.id.tv_date)
    TextView tv_date;
    @BindView(R.id.layout_stay)
    View layout_stay;
    @BindView(R.id.ry_track)
    RecyclerView ry_track;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_time_rang)
    TextView tv_time_rang;
    /**
     * The same instance is handed to salemanAdapter in initData, so it is only cleared and
     * refilled, never reassigned, or the adapter would keep showing the old list.
     */
    private List<Salesman> salesmanList;
    private BitmapDescriptor signInExcepBitmap;
    private BitmapDescriptor visitBitmap;
    private BitmapDescriptor startBitmap;
    private BitmapDescriptor endBitmap;
    private BitmapDescriptor carBitmap;
    private BitmapDescriptor salemanBitmap;
    private BitmapDescriptor stayBitmap;
    private BitmapDescriptor noVisitBitmap;
    private BaiduMap mBaiduMap;
    private SalemanAdapter salemanAdapter;
    private SalemanTrackInfoAdapter trackInfoAdapter;
    /**
     * Kept as a field so selection changes can scroll the employee strip to currentPosition.
     */
    private LinearLayoutManager linearLayoutManager = null;
    /**
     * Replaced by the point list of each track response; playback copies it before handing it to
     * the worker thread.
     */
    private List<RouteTrackPoint.TrackPoint> trackPoints;
    /**
     * Backing list of trackInfoAdapter (same instance). It holds either every store visited that
     * day or a single store shown by showSalemanVisitInfo.
     */
    private List<RouteStorePoint> routeStorePoints;
    /**
     * Assigned straight from the presenter's result map in drawAllVisitPointByMapDatas;
     * visited-store marker titles are indexes into this list.
     */
    private List<RouteStorePoint> visitedTodayConsumerList;
    private List<RouteStorePoint> noVisitedInSomeDaysConsumerList;
    /**
     * Never-visited marker titles hold an index into this list, counted over every item, including
     * ones skipped for missing coordinates.
     */
    private List<RouteStorePoint> neverVisitedConsumerList;
    /**
     * Own copy of the stay points; STAY marker titles index into it, so it must not be reordered
     * while its markers are on the map.
     */
    private List<RouteStayPoint> routeStayPoints = new ArrayList<>();
    /**
     * Blocks a second playback; reset by the playback's final runnable or by startLoadTrackList.
     */
    private boolean isPlayingTrack;
    /**
     * Generation counter read by the playback thread; each reload increments it, and a thread
     * whose snapshot no longer matches stops at its next check.
     */
    private volatile int playId;
    /**
     * Index of the selected employee in salesmanList; it is clamped to 0 when a reloaded list is
     * shorter.
     */
    private int currentPosition = 0;
    /**
     * Employee key built as id followed by device number, e.g. id "42" and device "A1" give
     * "42A1". It reselects the same employee after the list is reloaded for another date.
     */
    private String currSalemanUniqId;
    private MapUtil mapUtil = null;
    private Handler mHandler;
    /**
     * Page number sent with the employee list request.
     */
    private int mPage = 1;

    private List<LatLng> allStoresLatLngs = new ArrayList<>();//所有门店经纬度
    private List<LatLng> visitLatLngs = new ArrayList<>();//已拜访门店经纬度
    private List<LatLng> trackLatLngs = new ArrayList<>();//轨迹点经纬度
    /**
     * Zoom level applied when centring on a store card.
     */
    private float zoom = 15;
    /**
     * True for the car icon, which is turned to face each segment; false for the person icon,
     * which stays upright.
     */
    private boolean isNeedRotate = true;
    LegendIntrDialog legendIntrDialog;

    @Override
    protected SalemanTrackPresenterImpl createPresenter() {
        return new SalemanTrackPresenterImpl();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_saleman_track;
    }

    @Override
    protected void initRight() {

    }

    @Override
    protected void initData() {
        setmNameForMobclickAgent("外勤轨迹");
        // Paired with BitmapUtil.clear in onDestroy.
        BitmapUtil.init();
        // Main-looper handler; the playback worker thread posts every marker change through it.
        mHandler = new Handler(Looper.getMainLooper());
        signInExcepBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_sign_excep);
        visitBitmap = BitmapDescriptorFactory.fromResource(R.drawable.iv_today_visit_new);
        startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_loaction_start_new);
        endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_end_new);
        carBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_car_new);
        salemanBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_saleman_map_new);
        stayBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_orign_new);
        noVisitBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_unvisit_new);

        mapUtil = MapUtil.getInstance();
        mapUtil.init(mMapView);
        mBaiduMap = mMapView.getMap();
        salesmanList = new ArrayList<>();
        routeStorePoints = new ArrayList<>();
        // Both adapters wrap the activity's own lists, so later in-place changes plus
        // notifyDataSetChanged are enough to refresh them.
        salemanAdapter = new SalemanAdapter(mContext, R.layout.item_saleman, salesmanList);
        trackInfoAdapter = new SalemanTrackInfoAdapter(mContext, R.layout.item_saleman_track, routeStorePoints);
    }

    //自定义地图样式
    private void setMapCustomFile() {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = getAssets().open("custom_config");
            // The buffer is sized from available() and filled with one read call.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            String bundlePath = getFilesDir().getAbsolutePath();
            String moduleName = "map_style.txt";
            File file = new File(bundlePath + "/" + moduleName);
            // An older copy is deleted and a new file created, so the written bytes replace the
            // previous style.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            //将自定义样式文件写入应用私有目录
            outputStream = new FileOutputStream(file);
            outputStream.write(b);
            Log.i("GT", "setCustomMapStylePath->  " + bundlePath + "/" + moduleName);
            MapView.setCustomMapStylePath(bundlePath + "/" + moduleName);

        } catch (IOException e) {
            Log.e(TAG, "error = " + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }

    }


    @Override
    protected void initView() {
        linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_transp_5dp));
        ry_saleman.addItemDecoration(itemDecoration);
        ry_saleman.setLayoutManager(linearLayoutManager);
        ry_saleman.setAdapter(salemanAdapter);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ry_track.setLayoutManager(layoutManager);
        ry_track.setAdapter(trackInfoAdapter);
        ry_track.setNestedScrollingEnabled(false);
        // Snapping makes a scroll end on a single card; the scroll listener then centres the map
        // on that card's store.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(ry_track);
        tv_date.setText(Utils.getTodayDate2());
        startLoadSalemans();
        // -1 means no employee was passed. All three extras must be present for the preselection
        // to apply.
        Long id = getIntent().getLongExtra("workOperId", -1L);
        String visitDate = getIntent().getStringExtra("visitDate");
        String deviceNo = getIntent().getStringExtra("deviceNo");
        if (id != -1L && StringUtils.isNotEmpty(visitDate)
                && StringUtils.isNotEmpty(deviceNo)) {
            tv_date.setText(visitDate);
            // Matched against each loaded employee's id plus device number in updateSalemanDatas.
            currSalemanUniqId = id + deviceNo;
        }

    }

    /**
     * Requests employees for the company id and the date currently shown in tv_date; the answer
     * arrives in updateSalemanDatas.
     */
    private void startLoadSalemans() {
        Map<String, Object> map = new HashMap<>();
        map.put("cid", AppCache.getInstance().getUser().getCid());
        map.put("visitDate", tv_date.getText().toString());
        map.put("page", mPage);
        mPresenter.loadSalemanList(map);
    }

    /**
     * 获取轨迹列表
     */
    private void startLoadTrackList() {
        // Also removes a playing marker, since clear drops every overlay on the map.
        mBaiduMap.clear();
        if (trackPoints != null) {
            trackPoints.clear();
        }
        if (routeStayPoints != null) {
            routeStayPoints.clear();
        }
        if (visitedTodayConsumerList != null) {
            visitedTodayConsumerList.clear();
        }
        if (noVisitedInSomeDaysConsumerList != null) {
            noVisitedInSomeDaysConsumerList.clear();
        }
        if (neverVisitedConsumerList != null) {
            neverVisitedConsumerList.clear();
        }
        if (visitLatLngs != null) {
            visitLatLngs.clear();
        }
        if (trackLatLngs != null) {
            trackLatLngs.clear();
        }

        ry_track.setVisibility(View.GONE);
        layout_stay.setVisibility(View.GONE);
        iv_map_play.setImageResource(R.drawable.ic_map_play_new);
        isPlayingTrack = false;
        // Ends any playback thread, which compares playId with the value it captured at start.
        playId++;
        if (salesmanList != null && !salesmanList.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("cid", AppCache.getInstance().getUser().getCid());
            map.put("visitDate", tv_date.getText().toString());
            // Relies on currentPosition being in range; updateSalemanDatas clamps it before
            // calling here.
            map.put("deviceNo", salesmanList.get(currentPosition).getDeviceNo());
            map.put("workOperId", salesmanList.get(currentPosition).getId());
            // The employee's show-no-recent-visit flag goes with the store request; the legend
            // dialog changes that flag.
            mPresenter.loadStorePoints(map, salesmanList.get(currentPosition).isShowNoRecentVisit());
            mPresenter.loadTrackPoints(map);
            mPresenter.loadStayPoints(map);
        } else {
            showToast("暂未获取到业务员送货员数据");
        }
    }

    /**
     * Asks the presenter for one customer's visit record, for the given visit date and the
     * selected employee.
     */
    private void startLoadUnVisitAndNeverInfo(String visitDate, Long consumerId, boolean isToday) {
        Map<String, Object> map = new HashMap<>();
        map.put("cid", AppCache.getInstance().getUser().getCid());
        map.put("visitDate", visitDate);
        map.put("workOperId", salesmanList.get(currentPosition).getId());
        map.put("consumerId", consumerId);
        mPresenter.loadSalemanVisitInfo(map, isToday);
    }

    @Override
    protected void initViewData() {
        // Before any data arrives, the map starts centred on the device's current position.
        mapUtil.setCurrentPositionCenter(MainApplication.getInstance(), true);
    }

    @Override
    protected void initListener() {
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {//地图加载完毕
            @Override
            public void onMapLoaded() {
            }
        });

        // Dispatches marker taps by title. Start and end markers have no title and fall through.
        // Returning false leaves the map's default marker handling in place.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            //marker点击事件
            @Override
            public boolean onMarkerClick(Marker marker) {
                String title = marker.getTitle();
                if (StringUtils.isNotEmpty(title)) {
                    if (title.contains(UNVISIT)) {
                        layout_stay.setVisibility(View.GONE);
                        // Title layout "UNVISIT_POINT;consumerId;lastVisitDate": field 1 is the
                        // customer id, field 2 the date the visit query uses.
                        Long consumerId = Long.parseLong(title.split(";")[1]);
                        String visitDate = title.split(";")[2];
                        startLoadUnVisitAndNeverInfo(visitDate, consumerId, false);
                    } else if (title.contains(NEVERVISIT)) {
                        layout_stay.setVisibility(View.GONE);
                        try {
                            // Field 1 is the index into neverVisitedConsumerList. Parse errors are
                            // caught and logged, and an out-of-range index is ignored.
                            int position = Integer.parseInt(title.split(";")[1]);
                            if (position < neverVisitedConsumerList.size()) {
                                showSalemanVisitInfo(neverVisitedConsumerList.get(position));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "parseint exception =" + e.getMessage());
                        }
                    } else if (title.contains(STAY)) {
                        // The stay panel animates in and replaces the store cards.
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.map_anim);
                        layout_stay.startAnimation(animation);

                        ry_track.setVisibility(View.GONE);
                        if (layout_stay.getVisibility() == View.GONE) {
                            layout_stay.setVisibility(View.VISIBLE);
                        }
                        // The index matches routeStayPoints because drawStayPointsByMapDatas
                        // counts every item, skipped ones included.
                        int position = Integer.parseInt(title.split(";")[1]);
                        RouteStayPoint routeStayPoint = routeStayPoints.get(position);
                        String startTime = routeStayPoint.getStartTime();
                        String endTime = routeStayPoint.getEndTime();
                        String strStartTime = "";
                        String strendTime = "";
                        if (StringUtils.isNotEmpty(startTime)) {
                            strStartTime = Utils.parseDate(Utils.parseStr(startTime), "HH:mm");
                        }
                        if (StringUtils.isNotEmpty(endTime)) {
                            strendTime = Utils.parseDate(Utils.parseStr(endTime), "HH:mm");
                        }
                        // Integer division by 60, so a duration of 150 shows as 2.
                        tv_time.setText(String.format(mContext.getString(R.string.msg_map_10), String.valueOf(routeStayPoint.getDuration() / 60)));
                        tv_time_rang.setText(String.format(mContext.getString(R.string.msg_map_9)
                                , strStartTime, strendTime));
                    } else {
                        layout_stay.setVisibility(View.GONE);
                        // Remaining titles are bare indexes of visited-today stores. The card list
                        // is rebuilt from that full list first, because showSalemanVisitInfo may
                        // have left a single card, and then the strip is scrolled to the tapped
                        // store.
                        String extraTitle = title;
                        int position = Integer.parseInt(extraTitle);
                        if (routeStorePoints != null) {
                            routeStorePoints.clear();
                        }
                        if (visitedTodayConsumerList != null && !visitedTodayConsumerList.isEmpty()) {
                            routeStorePoints.addAll(visitedTodayConsumerList);
                        }
                        trackInfoAdapter.notifyDataSetChanged();
                        if (routeStorePoints != null && !routeStorePoints.isEmpty()) {
                            if (ry_track.getVisibility() != View.VISIBLE) {
                                ry_track.setVisibility(View.VISIBLE);
                            }
                            ry_track.scrollToPosition(position);
                        } else {
                            showTips("暂无数据");
                        }
                    }
                }
                return false;
            }
        });

        // Any scroll hides the stay panel. When scrolling settles, the map centres on the first
        // visible card's store, unless no visited store has coordinates.
        ry_track.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (layout_stay.getVisibility() == View.VISIBLE) {
                    layout_stay.setVisibility(View.GONE);
                }
                if (visitLatLngs == null || visitLatLngs.isEmpty()) {
                    return;
                }
                //滑动结束时将地图中心移到对应的已拜访门店
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The first visible card's position picks the card whose store the map is
                    // centred on. Out-of-range cards or cards without coordinates are ignored.
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    centerOnCard(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Tapping empty map closes the card strip and the stay panel.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (ry_track.getVisibility() == View.VISIBLE) {
                    ry_track.setVisibility(View.GONE);
                }
                if (layout_stay.getVisibility() == View.VISIBLE) {
                    layout_stay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });

        // Only dotted lines, which mark time gaps, react to taps; returning true consumes the tap,
        // and false lets solid lines pass it on.
        mBaiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
            @Override
            public boolean onPolylineClick(Polyline polyline) {
                if (polyline.isDottedLine()) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.map_anim);
                    layout_stay.startAnimation(animation);
                    if (layout_stay.getVisibility() == View.GONE) {
                        layout_stay.setVisibility(View.VISIBLE);
                    }
                    // The bundle exists only when onDrawLine had both gap endpoints. Without it
                    // the panel opens with its previous texts.
                    Bundle pointsData = polyline.getExtraInfo();
                    if (pointsData != null) {
                        RouteTrackPoint.TrackPoint startPoint = (RouteTrackPoint.TrackPoint) pointsData.getSerializable("BUNDLE_START");
                        RouteTrackPoint.TrackPoint endPoint = (RouteTrackPoint.TrackPoint) pointsData.getSerializable("BUNDLE_END");
                        String createTime = startPoint.getCreate_time();
                        String endTime = endPoint.getCreate_time();
                        String startTimeStr = "";
                        String endTimeStr = "";
                        if (StringUtils.isNotEmpty(createTime)) {
                            startTimeStr = Utils.parseDate(Utils.parseStr(createTime), "HH:mm");
                        }
                        if (StringUtils.isNotEmpty(endTime)) {
                            endTimeStr = Utils.parseDate(Utils.parseStr(endTime), "HH:mm");
                        }
                        // Gap length from the two endpoints' loc_time. For example 1800 - 1200 =
                        // 600, shown as 10 after the integer division by 60.
                        int time = endPoint.getLoc_time() - startPoint.getLoc_time();
                        tv_time.setText(String.format(mContext.getString(R.string.msg_map_8), String.valueOf(time / 60)));
                        tv_time_rang.setText(String.format(mContext.getString(R.string.msg_map_9)
                                , startTimeStr, endTimeStr));
                    }
                    return true;
                }
                return false;
            }
        });

        salemanAdapter.setOnIViewClickListener(this);
        trackInfoAdapter.setOnIViewClickListener(this);
    }

    @Override
    public void updateSalemanDatas(boolean isRefresh, List<Salesman> salesmanList) {
        if (!mPresenter.isViewAttached()) {
            return;
        }
        if (!isRefresh) {
            this.salesmanList.clear();
        }
        this.salesmanList.addAll(salesmanList);
        salemanAdapter.notifyDataSetChanged();
        if (!this.salesmanList.isEmpty()) {
            if (StringUtils.isNotEmpty(currSalemanUniqId)) {
                for (int i = 0; i < this.salesmanList.size(); i++) {
                    // Same id-plus-device key as currSalemanUniqId; the first match wins.
                    String key = this.salesmanList.get(i).getId() + this.salesmanList.get(i).getDeviceNo();
                    if (key.equals(currSalemanUniqId)) {
                        currentPosition = i;
                        break;
                    }
                }
            }
            // For example, index 5 carried over from a list of 8 becomes 0 when the new list has 3
            // entries.
            if (currentPosition >= this.salesmanList.size()) {
                currentPosition = 0;
            }
            // Loading uses currentPosition, so it has to be settled above before this call.
            startLoadTrackList();
            linearLayoutManager.scrollToPosition(currentPosition);
            salemanAdapter.setSelectPosition(currentPosition);
            salemanAdapter.notifyDataSetChanged();
        }
        salemanAdapter.notifyDataSetChanged();
    }

    @Override
    public void drawStayPointsByMapDatas(List<RouteStayPoint> routeStayPoints) {
        if (!mPresenter.isViewAttached()) {
            return;
        }
        if (this.routeStayPoints != null) {
            this.routeStayPoints.clear();
        }
        if (routeStayPoints != null && !routeStayPoints.isEmpty()) {
            this.routeStayPoints.addAll(routeStayPoints);
        }
        if (this.routeStayPoints != null && !this.routeStayPoints.isEmpty()) {
            int i = 0;
            List<OverlayOptions> overlayOptionsList = new ArrayList<>();
            for (RouteStayPoint item : this.routeStayPoints) {
                Double latitude = item.getLatitude();
                Double longitude = item.getLongitude();
                // A null or zero latitude or longitude counts as no position, so no marker is
                // added.
                if (latitude != null && latitude != 0 && longitude != null && longitude != 0) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    OverlayOptions overlayOptions = new MarkerOptions()
                            .position(latLng)
                            .zIndex(2)
                            .animateType(MarkerOptions.MarkerAnimateType.grow)
                            .title(STAY + ";" + String.valueOf(i))
                            .icon(stayBitmap);
                    overlayOptionsList.add(overlayOptions);
                }
                // Incremented even for skipped points, so titles stay equal to list positions.
                i++;
            }
            mBaiduMap.addOverlays(overlayOptionsList);
        }
    }

    /**
     * 地图上画轨迹线
     */
    @Override
    public void drawTrackLineByMapDatas(RouteTrackPoint list) {
        if (!mPresenter.isViewAttached()) {
            return;
        }
        if (trackPoints != null && !trackPoints.isEmpty()) {
            trackPoints.clear();
            trackLatLngs.clear();
        }
        if (list != null && list.getPoints() != null && !list.getPoints().isEmpty()) {
            Boolean isShowDottedLine = null;
            // Threshold compared with loc_time differences between neighbouring points.
            int suspendTime = list.getSuspendTime();
            trackPoints = list.getPoints();
            LatLng startLatLng = null;
            LatLng endLatLng = null;
            // A single point gives equal start and end and no line.
            if (trackPoints.size() == 1) {
                startLatLng = new LatLng(trackPoints.get(0).getLatitude(),
                        trackPoints.get(0).getLongitude());
                endLatLng = new LatLng(trackPoints.get(0).getLatitude(),
                        trackPoints.get(0).getLongitude());
            } else {
                int lastIndex = trackPoints.size() - 1;
                startLatLng = new LatLng(trackPoints.get(0).getLatitude(),
                        trackPoints.get(0).getLongitude());
                endLatLng = new LatLng(trackPoints.get(lastIndex).getLatitude(),
                        trackPoints.get(lastIndex).getLongitude());

                //连成一条虚线和实线轨迹,以及灰色异常点轨迹
                List<LatLng> points2 = new ArrayList<>();
                List<LatLng> points3 = new ArrayList<>();
                LatLng endPoint = null;
                TrackPoint trackPoint1 = null;
                TrackPoint trackPoint2 = null;
                // i advances inside get(++i), so the continue for null coordinates still moves on
                // and that pair is left out of every run.
                for (int i = 0; i < trackPoints.size() - 1; ) {
                    TrackPoint start = trackPoints.get(i);
                    TrackPoint end = trackPoints.get(++i);
                    if (start.getLatitude() == null
                            || start.getLongitude() == null
                            || end.getLongitude() == null
                            || end.getLatitude() == null) {
                        continue;
                    }
                    LatLng startPoint = new LatLng(start.getLatitude(), start.getLongitude());
                    trackLatLngs.add(startPoint);
                    endPoint = new LatLng(end.getLatitude(), end.getLongitude());
                    boolean isShowPolyLine2 = false;
                    // Strictly greater: a gap equal to suspendTime stays solid.
                    if ((end.getLoc_time() - start.getLoc_time()) > suspendTime) {
                        isShowPolyLine2 = true;
                    }
                    // The first usable pair fixes the initial mode, so the first run is not
                    // treated as a switch.
                    if (isShowDottedLine == null) {
                        isShowDottedLine = isShowPolyLine2;
                    }
                    if (isShowPolyLine2) {//是虚线
                        // Worked trace with suspendTime 300 and points A(0), B(60), C(1000),
                        // D(1060): A-B is solid, so points2 = [A]. B-C is a gap, so B is appended,
                        // [A,B] is drawn solid, and the dotted run starts as [B] with endpoints B
                        // and C. C-D is solid, so C is appended and [B,C] is drawn dotted. After
                        // the loop D is appended and [C,D] is drawn solid.
                        if (!isShowDottedLine) {//上一段不是虚线，说明虚线开始了
                            isShowDottedLine = true;
                            //上一个实线的点也是虚线的点，用来上下连接两条线
                            if (points2.size() > 0) {
                                // The shared boundary point ends the old run and also starts the
                                // new one, so neighbouring lines meet.
                                points2.add(startPoint);
                                onDrawLine(false, points2, null, null);
                                points2.clear();
                            }
                            trackPoint1 = null;
                            trackPoint2 = null;
                        }

                        points2.add(startPoint);
                        if (trackPoint1 == null) {
                            trackPoint1 = start;
                        }
                        trackPoint2 = end;
                    } else {
                        //上一段虚线到此结束，可以画了
                        if (isShowDottedLine) {
                            if (points2.size() > 0) {
                                points2.add(startPoint);
                                onDrawLine(true, points2, trackPoint1, trackPoint2);
                                points2.clear();
                            }
                            isShowDottedLine = false;
                        }
                        points2.add(startPoint);
                    }
                }
                // The last run is still open when the loop ends; its final point is added here and
                // the run is drawn in its current mode.
                points2.add(endPoint);
                trackLatLngs.add(endPoint);
                if (isShowDottedLine) {
                    onDrawLine(true, points2, trackPoint1, trackPoint2);
                } else {
                    onDrawLine(false, points2, trackPoint1, trackPoint2);
                }
                //画灰色轨迹
                for (int i = 0; i < trackPoints.size() - 1; ) {
                    TrackPoint start = trackPoints.get(i);
                    TrackPoint end = trackPoints.get(++i);
                    if (start.getLatitude() == null
                            || start.getLongitude() == null
                            || end.getLongitude() == null
                            || end.getLatitude() == null) {
                        continue;
                    }
                    LatLng startPoint = new LatLng(start.getLatitude(), start.getLongitude());
                    trackLatLngs.add(startPoint);
                    endPoint = new LatLng(end.getLatitude(), end.getLongitude());
                    //画灰色轨迹
                    if ((start.getHasException() != null && start.getHasException() != 0)
                            || (end.getHasException() != null && end.getHasException() != 0)) {
                        points3.clear();
                        points3.add(startPoint);
                        points3.add(endPoint);
                        onDrawLineGray(points3);
                    }
                }
            }
            List<OverlayOptions> overlayOptionsList = new ArrayList<>();
            // CommonUtil.isZeroPoint decides whether the start or end coordinate is skipped
            // instead of getting a marker.
            if (!CommonUtil.isZeroPoint(startLatLng.latitude, startLatLng.longitude)) {
                OverlayOptions overlayOptions = new MarkerOptions()
                        .position(startLatLng)
                        .zIndex(4)
                        .animateType(MarkerOptions.MarkerAnimateType.grow)
                        .icon(startBitmap);
                overlayOptionsList.add(overlayOptions);
            }

            if (!CommonUtil.isZeroPoint(endLatLng.latitude, endLatLng.longitude)) {
                OverlayOptions overlayOptions2 = new MarkerOptions()
                        .position(endLatLng)
                        .zIndex(4)
                        .animateType(MarkerOptions.MarkerAnimateType.grow)
                        .icon(endBitmap);
                overlayOptionsList.add(overlayOptions2);
            }

            mBaiduMap.addOverlays(overlayOptionsList);
            if (trackLatLngs != null && !trackLatLngs.isEmpty()) {
                // Fits the view to the track. drawAllVisitPointByMapDatas makes the same call if
                // the track has already arrived.
                mapUtil.setCenterByPoints(trackLatLngs, mMapView);
            }
        }
    }

    /**
     * Adds one gray five-dp line through the given points, then sets its colour to fully opaque
     * gray.
     */
    private void onDrawLineGray(List<LatLng> latLngs) {
        OverlayOptions ooPolyline3 = new PolylineOptions().width(Utils.dip2px(mContext, 5))
                .color(0x5CBFBFBF)
                .points(latLngs);
        Polyline polyLine3 = (Polyline) mBaiduMap.addOverlay(ooPolyline3);
        polyLine3.setColor(0xFFBFBFBF);
        polyLine3.setDottedLine(false);
    }

    /**
     * Adds one line through the given points, then styles it. Dotted runs become red and carry
     * their endpoints in an extra-info bundle for the polyline click handler; other runs stay
     * solid blue.
     */
    private void onDrawLine(boolean isDottedLine, List<LatLng> pointsList,
                            TrackPoint trackPoint1, TrackPoint trackPoint2) {
        //实线
        OverlayOptions ooPolyline1 = new PolylineOptions().width(Utils.dip2px(mContext, 5))
                .color(0xFF27A0FE)
                .points(pointsList);
        Polyline polyLine1 = (Polyline) mBaiduMap.addOverlay(ooPolyline1);

        if (isDottedLine) {
            //虚线
            if (trackPoint1 != null && trackPoint2 != null) {
                Bundle extraInfo = new Bundle();
                extraInfo.putSerializable("BUNDLE_START", trackPoint1);
                extraInfo.putSerializable("BUNDLE_END", trackPoint2);
                polyLine1.setExtraInfo(extraInfo);
            }
            polyLine1.setDottedLine(true);
            polyLine1.setColor(0xFFFF0000);
        } else {
            polyLine1.setColor(0xFF27A0FE);
            polyLine1.setDottedLine(false);
        }
    }

    /**
     * 显示业务员当日拜访详细信息
     */
    @Override
    public void showSalemanVisitInfo(RouteStorePoint visitPoint) {
        if (!mPresenter.isViewAttached()) {
            return;
        }

        if (visitPoint == null) {
            return;
        }
        ry_track.setVisibility(View.VISIBLE);
        routeStorePoints.clear();
        routeStorePoints.add(visitPoint);
        routeStorePoints.get(0).setHideLeftArrow(true);
        routeStorePoints.get(routeStorePoints.size() - 1).setHideRightArrow(true);
        trackInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void drawAllVisitPointByMapDatas(Map<String, List<RouteStorePoint>> map) {
        if (!mPresenter.isViewAttached()) {
            return;
        }
        this.routeStorePoints.clear();
        visitLatLngs.clear();
        if (allStoresLatLngs != null) {
            allStoresLatLngs.clear();
        }
        if (!map.isEmpty()) {
            visitedTodayConsumerList = map.get("signInInfoShowList");
            noVisitedInSomeDaysConsumerList = map.get("noVisitedInSomeDaysConsumerList");
            neverVisitedConsumerList = map.get("neverVisitedConsumerList");
            if (visitedTodayConsumerList != null && !visitedTodayConsumerList.isEmpty()) {
                routeStorePoints.addAll(visitedTodayConsumerList);
            }
        }

        if (!routeStorePoints.isEmpty()) {
            routeStorePoints.get(0).setHideLeftArrow(true);
            routeStorePoints.get(routeStorePoints.size() - 1).setHideRightArrow(true);
        }

        trackInfoAdapter.notifyDataSetChanged();

        // The visited pass must come first because it is what copies visitLatLngs into
        // allStoresLatLngs.
        drawVisitStorePoints();
        drawUnVisitStorePoints();
        drawNeverVisitStorePoints();

        if (trackLatLngs != null && !trackLatLngs.isEmpty()) {
            mapUtil.setCenterByPoints(trackLatLngs, mMapView);
        } else if (allStoresLatLngs != null && !allStoresLatLngs.isEmpty()) {
            mapUtil.setCenterByPoints(allStoresLatLngs, mMapView);
        } else {
            mapUtil.setCurrentPositionCenter(MainApplication.getInstance(), true);
        }
    }

    /**
     * One marker per visited store with valid coordinates, using the exception icon when the
     * sign-in or point flag is set. Titles are indexes into visitedTodayConsumerList, which
     * matches the card order once the click handler restores the full list.
     */
    private void drawVisitStorePoints() {
        if (visitedTodayConsumerList != null && !visitedTodayConsumerList.isEmpty()) {
            List<OverlayOptions> overlayOptionsList = new ArrayList<>();
            int i = 0;
            for (RouteStorePoint item : visitedTodayConsumerList) {
                RouteStorePoint.ConsumerInfo consumerInfo = item.getConsumerInfo();
                if (consumerInfo != null) {
                    Double addrLat = consumerInfo.getAddrLat();
                    Double addrLng = consumerInfo.getAddrLng();
                    if (addrLat != null && addrLat != 0 && addrLng != null && addrLng != 0) {
                        LatLng latLng = new LatLng(addrLat, addrLng);
                        visitLatLngs.add(latLng);
                        OverlayOptions overlayOptions = null;
                        // zIndex 3 places these above the unvisited markers at 0 and below the
                        // start and end markers at 4.
                        if (item.getHasSignInException() || item.isHasPointException()) {
                            overlayOptions = new MarkerOptions()
                                    .position(latLng)
                                    .zIndex(3)
                                    .animateType(MarkerOptions.MarkerAnimateType.grow)
                                    .title(String.valueOf(i))
                                    .icon(signInExcepBitmap);

                        } else {
                            overlayOptions = new MarkerOptions()
                                    .position(latLng)
                                    .zIndex(3)
                                    .animateType(MarkerOptions.MarkerAnimateType.grow)
                                    .title(String.valueOf(i))
                                    .icon(visitBitmap);
                        }
                        overlayOptionsList.add(overlayOptions);
                    }
                }
                i++;
            }
            allStoresLatLngs.addAll(visitLatLngs);
            mBaiduMap.addOverlays(overlayOptionsList);
        }
    }

    /**
     * Unvisited-store markers carry the customer id and last visit date in their title rather than
     * an index, so a tap can request that customer's record directly.
     */
    private void drawUnVisitStorePoints() {
        if (noVisitedInSomeDaysConsumerList != null && !noVisitedInSomeDaysConsumerList.isEmpty()) {
            List<OverlayOptions> overlayOptionsList = new ArrayList<>();
            for (RouteStorePoint item : noVisitedInSomeDaysConsumerList) {
                RouteStorePoint.ConsumerInfo consumerInfo = item.getConsumerInfo();
                if (consumerInfo != null) {
                    Double addrLat = consumerInfo.getAddrLat();
                    Double addrLng = consumerInfo.getAddrLng();
                    if (addrLat != null && addrLat != 0 && addrLng != null && addrLng != 0) {
                        LatLng latLng = new LatLng(addrLat, addrLng);
                        OverlayOptions overlayOptions = new MarkerOptions()
                                .position(latLng)
                                .zIndex(0)
                                .animateType(MarkerOptions.MarkerAnimateType.grow)
                                .title(UNVISIT + ";" + item.getConsumerInfo().getId() + ";"
                                        + item.getVisitRecord().getLastVisitDate())
                                .icon(noVisitBitmap);

                        overlayOptionsList.add(overlayOptions);
                        allStoresLatLngs.add(latLng);
                    }
                }
            }
            mBaiduMap.addOverlays(overlayOptionsList);
        }

    }

    /**
     * Never-visited markers carry their index in neverVisitedConsumerList; a tap shows that store
     * directly without a request.
     */
    private void drawNeverVisitStorePoints() {
        if (neverVisitedConsumerList != null && !neverVisitedConsumerList.isEmpty()) {
            int i = 0;
            List<OverlayOptions> overlayOptionsList = new ArrayList<>();
            for (RouteStorePoint item : neverVisitedConsumerList) {
                RouteStorePoint.ConsumerInfo consumerInfo = item.getConsumerInfo();
                if (consumerInfo != null) {
                    Double addrLat = consumerInfo.getAddrLat();
                    Double addrLng = consumerInfo.getAddrLng();
                    if (addrLat != null && addrLat != 0 && addrLng != null && addrLng != 0) {
                        LatLng latLng = new LatLng(addrLat, addrLng);
                        OverlayOptions overlayOptions = new MarkerOptions()
                                .position(latLng)
                                .zIndex(0)
                                .animateType(MarkerOptions.MarkerAnimateType.grow)
                                .title(NEVERVISIT + ";" + i)
                                .icon(noVisitBitmap);
                        overlayOptionsList.add(overlayOptions);
                        allStoresLatLngs.add(latLng);
                    }
                }
                i++;
            }
            mBaiduMap.addOverlays(overlayOptionsList);
        }

    }

    /**
     * Centres the map at the fixed zoom on the given card's store. Out-of-range positions and
     * stores whose coordinates are missing or zero are ignored.
     */
    private void centerOnCard(int position) {
        if (position < 0 || position >= routeStorePoints.size()) {
            return;
        }
        RouteStorePoint.ConsumerInfo info = routeStorePoints.get(position).getConsumerInfo();
        if (info == null || info.getAddrLat() == null || info.getAddrLat() == 0
                || info.getAddrLng() == null || info.getAddrLng() == 0) {
            return;
        }
        mapUtil.setCenter(new LatLng(info.getAddrLat(), info.getAddrLng()), zoom);
    }

    @Override
    public void onIViewClick(View view, Object... args) {
        int position = (int) args[0];
        switch (view.getId()) {
            case R.id.layout_item_bg:
                // Employee tile: switches the selection, stores its key and reloads the track.
                if (position < 0 || position >= salesmanList.size()) {
                    return;
                }
                currentPosition = position;
                currSalemanUniqId = salesmanList.get(currentPosition).getId() + salesmanList.get(currentPosition).getDeviceNo();
                salemanAdapter.setSelectPosition(currentPosition);
                salemanAdapter.notifyDataSetChanged();
                startLoadTrackList();
                break;
            case R.id.layout_visit_more:
                // The child list goes to the record screen as a Serializable extra, so the cast
                // only works if the runtime list type is serializable.
                List<RouteStorePoint.ChildItem> childList = routeStorePoints.get(position).getChildList();
                if (childList == null || childList.isEmpty()) {
                    showToast("暂无更多拜访记录");
                } else {
                    Intent intent = new Intent(this, CurrentDayVisitRecordActivity.class);
                    intent.putExtra("CHILE_LIST", (Serializable) childList);
                    startActivity(intent);
                }
                break;
            case R.id.layout_left:
                // Arrow steps one card left or right, centring the map before scrolling the strip.
                // The first and last cards show a toast instead.
                if (position != 0) {
                    --position;
                    centerOnCard(position);
                    ry_track.scrollToPosition(position);
                } else {
                    showToast("暂无更多数据");
                }
                break;
            case R.id.layout_right:
                // The right arrow is bounded by the card list, whose stores the map centre is
                // taken from.
                if (position < routeStorePoints.size() - 1) {
                    ++position;
                    centerOnCard(position);
                    ry_track.scrollToPosition(position);
                } else {
                    showToast("暂无更多数据");
                }
                break;

        }
    }

    @Override
    @OnClick({R.id.layout_search, R.id.iv_map_play, R.id.layout_left
            , R.id.tv_date, R.id.layout_right, R.id.iv_map_intr, R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.layout_left:
                String dateBefore = DateUtils.getSpecifiedDayBefore(tv_date.getText().toString());
                tv_date.setText(dateBefore);
                startLoadSalemans();
                break;
            case R.id.layout_right:
                String currDate = tv_date.getText().toString();
                String dateAfter = DateUtils.getSpecifiedDayAfter(currDate);
                tv_date.setText(dateAfter);
                // The check uses the date before stepping. If it is today or later, the step would
                // pass today, so the text is reset to today and nothing reloads; stepping from
                // yesterday to today is allowed.
                if (StringUtils.isNotEmpty(currDate)) {
                    Date date = Utils.parseDateFormat(currDate, "yyyy-MM-dd");
                    Long startdate = date.getTime();
                    Date today = Utils.parseDateFormat(Utils.getTodayDate2(), "yyyy-MM-dd");
                    Long todaydate = today.getTime();
                    if (startdate >= todaydate) {
                        showToast(getString(R.string.msg_query_startdate2));
                        tv_date.setText(Utils.getTodayDate2());
                        return;
                    }
                }
                startLoadSalemans();
                break;
            case R.id.tv_date:
                ViewUtils.showDatePickerDialog(this, new MyHandler() {

                    @Override
                    public void onHandleMessage(Message msg) {
                        // what == 1 carries the chosen date string; a date after today is rejected
                        // with a toast and leaves tv_date as it was.
                        if (msg.what == 1) {
                            String date = (String) msg.obj;
                            Utils.getDateTime();
                            if (StringUtils.isNotEmpty(date)) {
                                Date startDate = Utils.parseDateFormat(date, "yyyy-MM-dd");
                                Date startdate = Utils.getTodayDate();
                                if (startdate.before(startDate)) {
                                    showToast(getString(R.string.msg_query_startdate2));
                                    return;
                                }
                            }
                            tv_date.setText(date);
                            startLoadSalemans();
                        }
                    }
                });
                break;
            case R.id.layout_search:
                // The search screen gets the whole employee list plus the selected employee's id,
                // or the first one's if nothing valid is selected. It answers through
                // onActivityResult.
                if (salesmanList == null || salesmanList.isEmpty()) {
                    showToast("员工数据获取中，请稍候...");
                    return;
                }
                Intent intent = new Intent(this, SalemanSearchActvity.class);
                Bundle bundle = new Bundle();
                if (salemanAdapter.getSelectPosition() != -1 && salemanAdapter.getSelectPosition() < salesmanList.size()) {
                    bundle.putString("SERIAL_OBJ2", salesmanList.get(salemanAdapter.getSelectPosition()).getId());
                } else {
                    bundle.putString("SERIAL_OBJ2", salesmanList.get(0).getId());
                }
                bundle.putSerializable("SERIAL_OBJ", (Serializable) salesmanList);
                intent.putExtras(bundle);
                startActivityForResult(intent, SEARCH_SALEMAN);
                break;
            case R.id.iv_map_play:
                startPlayHistoryTrack();
                break;
            case R.id.iv_map_intr:
                //图例说明
                legendIntrDialog = new LegendIntrDialog();
                if (salesmanList != null && currentPosition < salesmanList.size()) {
                    legendIntrDialog.setShowNoRecentVisit(salesmanList.get(currentPosition).isShowNoRecentVisit());
                    legendIntrDialog.setOnShowUnvisitCustomerListener(this);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(legendIntrDialog, LegendIntrDialog.class.getSimpleName());
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Animates a marker along the current track on a worker thread, one point pair at a time. Each
     * pair is first posted as a position and rotation, then walked in small latitude steps. A
     * final posted runnable removes the marker and resets the button and flag.
     */
    private void startPlayHistoryTrack() {
        if (trackPoints == null || trackPoints.isEmpty()) {
            showToast("暂无轨迹");
            return;
        }
        // Only one playback runs at a time. The flag is cleared by the final posted runnable once
        // the worker thread finishes, or by a reload, which also ends the running playback.
        if (isPlayingTrack) {
            return;
        }
        isPlayingTrack = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                iv_map_play.setImageResource(R.drawable.ic_map_stop_new);
            }
        });
        LatLng startLatLng = new LatLng(trackPoints.get(0).getLatitude(),
                trackPoints.get(0).getLongitude());
        OverlayOptions options = new MarkerOptions()
                .position(startLatLng)
                .icon(carBitmap);
        isNeedRotate = true;
        // A user type equal to the literal in this check gets the upright person icon, drawn above
        // everything else at zIndex 5.
        if (salesmanList.get(currentPosition).getUserType().equals("业务员")) {
            options = new MarkerOptions()
                    .position(startLatLng)
                    .zIndex(5)
                    .icon(salemanBitmap);
            isNeedRotate = false;
        }

        Marker mMoveMarker = (Marker) mBaiduMap.addOverlay(options);
        // The thread works on its own copy, so a reload clearing trackPoints does not change the
        // list it walks; myPlayId is the generation it belongs to.
        final List<TrackPoint> points = new ArrayList<>(trackPoints);
        final int myPlayId = playId;
        //开启线程移动marker
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < points.size() - 1; ) {
                    // Returning here skips the final cleanup runnable; in that case
                    // startLoadTrackList has already reset the icon and flag and cleared the
                    // marker.
                    if (!mPresenter.isViewAttached() || playId != myPlayId) {
                        return;
                    }
                    TrackPoint start = points.get(i);
                    TrackPoint end = points.get(++i);
                    LatLng startPoint = new LatLng(start.getLatitude(), start.getLongitude());
                    LatLng endPoint = new LatLng(end.getLatitude(), end.getLongitude());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMapView == null) {
                                return;
                            }
                            mMoveMarker.setPosition(startPoint);
                            if (isNeedRotate) {
                                mMoveMarker.setRotate((float) mapUtil.getAngle(startPoint, endPoint));
                            }
                        }
                    });

                    double slope = mapUtil.getSlope(startPoint, endPoint);
                    //是不是正向的标示
                    boolean isYReduce = startPoint.latitude > endPoint.latitude;
                    //截距
                    double intercept = mapUtil.getInterception(slope, startPoint);
                    // 移动的距离
                    double moveDistance = isYReduce ? mapUtil.getXMoveDistance(slope) : -1 * mapUtil.getXMoveDistance(slope);
                    Log.i("GT", "---xMoveDistance---" + moveDistance);
                    // A zero step would never reach the end point, so the marker jumps to the
                    // pair's start and the loop moves to the next pair.
                    if (moveDistance == 0) {
                        resetPosition(mMoveMarker, startPoint);
                        continue;
                    }
                    LatLng pos = null;
                    // Runs while (j > end latitude) equals isYReduce. Heading south, the step is
                    // positive and j falls until it reaches the end latitude; heading north, the
                    // step is negated and j rises until it passes it.
                    for (double j = startPoint.latitude; !(isYReduce ^ j > endPoint.latitude); j = j - moveDistance) {
                        if (playId != myPlayId) {
                            return;
                        }
                        if (slope == Double.MAX_VALUE) {
                            //斜率无穷大时经度保持不变
                            pos = new LatLng(j, startPoint.longitude);
                        } else {
                            pos = new LatLng(j, (j - intercept) / slope);
                        }
                        // Each step posts a move and then sleeps 10 ms on this worker thread,
                        // which sets the animation speed.
                        resetPosition(mMoveMarker, pos);
                    }
                }
                //重置状态
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMoveMarker.remove();
                        iv_map_play.setImageResource(R.drawable.ic_map_play_new);
                        isPlayingTrack = false;
                        showToast("轨迹播放完毕");
                    }
                });
            }
        }).start();
    }

    // 修改位置
    private void resetPosition(final Marker marker, final LatLng position) {
        /*由于Marker动画效果需要主线程进行，因此在主线程中更新Marker位置*/
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMapView == null) {
                    return;
                }
                marker.setPosition(position);
            }
        });
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        int position = data.getIntExtra("position", -1);
        if (position != -1) {
            currentPosition = position;
            currSalemanUniqId = salesmanList.get(currentPosition).getId() + salesmanList.get(currentPosition).getDeviceNo();
            linearLayoutManager.scrollToPosition(position);
            salemanAdapter.setSelectPosition(currentPosition);
            salemanAdapter.notifyDataSetChanged();

            startLoadTrackList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open card strip and only leaves the screen on a second press.
        if (ry_track.getVisibility() == View.VISIBLE) {
            ry_track.setVisibility(View.GONE);
            return;
        }
        finishThis();
    }

    @Override
    public void showTips(String message) {
        showToast(message);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Detaching makes isViewAttached false, which stops late presenter callbacks and the
        // playback loop at its next check.
        super.onDestroy();
        mPresenter.detachView();
        MapView.setMapCustomEnable(false);//关闭自定义地图styleId
        // Releases every icon created in initData; none may be used after this point.
        signInExcepBitmap.recycle();
        visitBitmap.recycle();
        startBitmap.recycle();
        endBitmap.recycle();
        carBitmap.recycle();
        salemanBitmap.recycle();
        stayBitmap.recycle();
        noVisitBitmap.recycle();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mBaiduMap.clear();
        BitmapUtil.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onShowUnvisitCustomer(boolean isShowUnvisitCustomer) {
        if (currentPosition < 0 || currentPosition >= salesmanList.size()) {
            return;
        }
        salesmanList.get(currentPosition).setShowNoRecentVisit(isShowUnvisitCustomer);
        currSalemanUniqId = salesmanList.get(currentPosition).getId() + salesmanList.get(currentPosition).getDeviceNo();
        salemanAdapter.setSelectPosition(currentPosition);
        salemanAdapter.notifyDataSetChanged();
        startLoadTrackList();
        if (legendIntrDialog != null) {
            legendIntrDialog.dismiss();
        }
    }

    @Override
    public void startNewActivity(int requestCode, Object o) {

    }

    @Override
    public void startNewActivityForResult(Object o) {

    }
}
