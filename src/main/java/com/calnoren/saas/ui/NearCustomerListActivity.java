/*
 * Lists customers either by distance from the current position (nearby mode, curModeType 0) or for
 * one sales route (route mode, 1), one page at a time. Startup reads the saved route choice, loads
 * routes and DAOs, asks for location permission and then requests a location fix, which arrives in
 * onChanged and triggers a reload with fresh distances. Pull-down, the GPS button and the title
 * popup reload page 1, while a scroll to the end or a bottom pull appends the next page. Picking a
 * customer opens the visit screen, and a customer chosen on another screen may first be added to
 * the current route through RouteService. The page, mode, route and position fields are shared by
 * all of these paths.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.PhoneUtils;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectRouteAdapter;
import com.calnoren.saas.adaptor.ViewNearCustomerAdaptor;
import com.calnoren.saas.adaptor.common.OnPhoneNumberDialogListener;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.PermissionManager;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Route;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.RouteService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 客户位置列表界面.
 */
public class NearCustomerListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener,
        Observer<BDLocation>, OnPhoneNumberDialogListener {

    /**
     * Request codes used by onActivityResult to tell which screen has returned.
     */
    private static final int REQUEST_CODE_OTHER_CONSUMER = 100;
    private static final int REQUEST_CODE_VISIT_CONSUMER = 101;
    @BindView(R.id.rl_bottom)
    View bottomLayout;
    @BindView(R.id.listView)
    SwipyListView listView;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.refresh_gps)
    ImageButton refreshBtn;
    private ConsumerDao consumerDao;
    private VisitRecordDao visitRecordDao;
    private TitlePopup titlePopup;

    /**
     * One-based page number passed to the DAO queries. Full reloads reset it to 1 and
     * loadNextPageConsumers increments it before each query.
     */
    private int page = 1;
    private ViewNearCustomerAdaptor adapter;
    private List<Consumer> dataList;
    private int curModeType;// 0：附近客户，1：线路客户
    private RouteService routeService;

    /**
     * 0 stands for no route. It is set in setModeType or by a choice in the route dialog.
     */
    private Long routeId;
    private String routeName;


    private Gson gson = new Gson();
    private List<Route> routeList = null;

    /**
     * Initialized from the last position LocationHelper holds when the activity is built. Location
     * updates and getLastLocation overwrite it later.
     */
    Double pAddrLat = LocationHelper.getInstance().getCurLat();
    Double pAddrLng = LocationHelper.getInstance().getCurLng();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_customer_near));
        setContentView(com.calnoren.saas.R.layout.activity_near_customer_list);
        // The layout is set and the views are bound before anything below reads views; backUp,
        // rightMore and titleTv are not declared in this class, so they come from BaseActivity.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        // initDao must run before setModeType, because setModeType looks up the saved route in
        // routeList.
        initDao();
        visitRecordDao = DaoSessionUtil.getDaoSession().getVisitRecordDao();
        setModeType();
        switchController();

        PermissionManager.checkAccessLocationAndHandler(mContext, permissions -> {
            Log.i(TAG, "允许权限:" + permissions);
            // Zeroing the position makes nearby mode show an empty list until onChanged delivers a
            // fix, because loadConsumers skips the distance query while both coordinates are 0.
            pAddrLat = pAddrLng = 0.0;
            LocationHelper.getInstance().refreshLocationASync(NearCustomerListActivity.this);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 加载客户信息
        loadConsumers();
        // If the visit DAO reports a record with no sign-out, the activity closes right after
        // loading.
        if (visitRecordDao != null && visitRecordDao.getNoSignoutRecord() != null) {
            finishthis();
        }
    }

    @SuppressWarnings("null")
    private void setModeType() {
        // The saved value has the form date:routeId, with the date written as yyyyMMdd. Nearby
        // mode is used when it is empty, has fewer than two parts or the id does not parse.
        String select = SharedPreferenceUtil.getString(this, "last_route_select", "");
        if (select != null && !"".equals(select)) {
            String[] items = select.split(":");
            if (items != null && items.length > 1) {
                routeId = Utils.parseLongNodefault(items[1]);
                if (routeId == null) {
                    curModeType = 0;
                    routeId = 0l;
                    return;
                } else {
                    // Example: if the value saved today names route 5 and route 5 is in routeList,
                    // route 5 and its name are kept. If it was saved on another day, the next
                    // route after 5 in the list is chosen, and when 5 is last in the list the
                    // first route is chosen. If 5 is not in the list, the screen falls back to
                    // nearby mode.
                    boolean isExistRoute = false;
                    String pamerDate = Utils.parseDate(new Date(), "yyyyMMdd");
                    curModeType = 1;
                    if (routeList != null && !routeList.isEmpty()) {
                        for (int i = 0; i < routeList.size(); i++) {
                            Route rItem = routeList.get(i);
                            if (rItem != null && rItem.getId() != null && routeId == rItem.getId().longValue()) {
                                isExistRoute = true;
                                if (items[0].equals(pamerDate)) {
                                    routeName = rItem.getName();
                                } else {
                                    int j = i + 1;
                                    if (i == routeList.size() - 1 && routeList.get(0) != null) {
                                        routeId = routeList.get(0).getId();
                                        routeName = routeList.get(0).getName();
                                    } else {
                                        if (routeList.get(j) != null) {
                                            routeId = routeList.get(j).getId();
                                            routeName = routeList.get(j).getName();
                                        }
                                    }
                                }
                                break;
                            }
                        }

                    }
                    if (!isExistRoute) {
                        curModeType = 0;
                        routeId = 0l;
                    }
                    return;
                }
            }
        }

        curModeType = 0;
        routeId = 0l;
    }

    private void initDao() {
        routeService = RouteService.getInstance();
        routeList = routeService.getRouteList();
        consumerDao = DaoSessionUtil.getDaoSession().getConsumerDao();
    }

    /**
     * Clears the popup before adding its two entries, so calling this again does not repeat them.
     * Entry 0 switches to nearby mode and entry 1 opens the route picker.
     */
    private void switchController() {
        titlePopup.cleanAction();
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_customer_near), R.drawable.icon_nearcustomer));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_path_selector), R.drawable.icon_path_selector));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (position == 0) {
                    curModeType = 0;
                    // Reloads at once from the last known position, then asks for a new fix. This
                    // overload of refreshLocationAsync is not given this activity as its observer.
                    getLastLocation();
                    loadConsumers();
                    LocationHelper.getInstance().refreshLocationAsync();
                } else if (1 == position) {
                    UMonEventValue("visite_consumer_select_routes", 93);
                    selectRouteDialog(1);
                }
            }
        });

    }

    /**
     * 加载数据.
     */
    private void loadConsumers() {
        // A full reload always starts again from page 1. dataList is only null before initView
        // runs.
        if (dataList != null) {
            dataList.clear();
            page = 1;
        }

        if (curModeType == 0) {
            // Without a position (both coordinates 0) the nearby list stays empty, but the title
            // is still set.
            if (pAddrLat != 0 || pAddrLng != 0) {
                if (dataList != null) {
                    dataList.addAll(consumerDao.loadDataByDistance(pAddrLat, pAddrLng, page));
                }
            }
            this.setNavTitle(R.string.text_customer_near);
        } else {
            if (null != titleTv) {
                titleTv.setText(routeName);
            }
            // The route query takes longitude before latitude, unlike loadDataByDistance.
            List<Consumer> consumers =consumerDao.getConsumerByRoute(routeId, pAddrLng, pAddrLat, page);
            removeInvalidConsumer(consumers);
            if (null != dataList && null != consumers) {
                dataList.addAll(consumers);
            }
        }
        // The adapter holds the same dataList instance, so notifying it is enough to show the
        // changes.
        adapter.notifyDataSetChanged();
    }

    private void getLastLocation() {
        pAddrLng = LocationHelper.getInstance().getCurLng();
        pAddrLat = LocationHelper.getInstance().getCurLat();
    }

    /**
     * 加载下一页数据.
     */
    private void loadNextPageConsumers() {
        // Uses the same queries as loadConsumers, but appends the next page instead of replacing
        // the list. It also stops the refresh spinner started by the scroll-end listener or a
        // pull.
        page++;
        if (curModeType == 0) {
            if (pAddrLat != 0 || pAddrLng != 0) {
                if (dataList != null) {
                    dataList.addAll(consumerDao.loadDataByDistance(pAddrLat, pAddrLng, page));
                }
            }
            this.setNavTitle(R.string.text_customer_near);
        } else {
            if (null != titleTv) {
                titleTv.setText(routeName);
            }
            List<Consumer> consumers = consumerDao.getConsumerByRoute(routeId, pAddrLng, pAddrLat, page);

            removeInvalidConsumer(consumers);

            if (null != dataList && null != consumers) {
                dataList.addAll(consumers);
            }
        }
        adapter.notifyDataSetChanged();
        if (swipyrefreshlayout != null && swipyrefreshlayout.isRefreshing()) {
            swipyrefreshlayout.setRefreshing(false);
        }
    }

    /**
     * Removes consumers whose id equals 0. They are collected first and removed afterwards, so
     * removing does not shift the indexes of the loop that is still scanning. A consumer with a
     * null id would make getId().equals throw.
     */
    private void removeInvalidConsumer(List<Consumer> datas) {
        if (datas != null && !datas.isEmpty()) {
            List<Consumer> invalidConsumers = new ArrayList<Consumer>();
            for (int i = 0; i < datas.size(); i++) {
                Consumer consumer = datas.get(i);
                if (consumer.getId().equals(0l)) {
                    invalidConsumers.add(consumer);
                }
            }
            for (int i = 0; i < invalidConsumers.size(); i++) {
                datas.remove(invalidConsumers.get(i));
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishthis();
    }

    private void initView() {
        // Shows the GPS refresh and back buttons and the more button, which opens the mode popup.
        refreshBtn.setVisibility(View.VISIBLE);
        backUp.setVisibility(View.VISIBLE);
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.show(v, 10);
            }
        });

        swipyrefreshlayout.setOnRefreshListener(this);
        // 设置刷新圈颜色
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        // The bottom bar that opens the full customer list is shown only when RightManger allows
        // checking customer files.
        if (RightManger.getInstance(this).canCheckCustomFiles()) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // dataList is created once and shared with the adapter. Later loads only clear it and add
        // to it, and never replace it.
        dataList = new ArrayList<Consumer>();
        adapter = new ViewNearCustomerAdaptor(this, dataList);
        adapter.setOnPhoneNumberDialogListener(this);
        listView.setAdapter(adapter);
        listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {
            @Override
            public void onEnd() {
                // Shows the spinner before loading, and loadNextPageConsumers turns it off again.
                swipyrefreshlayout.setRefreshing(true);
                loadNextPageConsumers();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the dataList index.
                Consumer item = dataList.get(position);
                toVisitCustomer(item);
            }

        });

    }

    private void toVisitCustomer(Consumer item) {
        // A route id is passed only in route mode; nearby visits pass null. If the helper returns
        // no intent, nothing is opened.
        Intent intent = CustomerVisitActivity.getCustomerVisitActivityIntent(this, item,
                curModeType == 1 ? routeId : null);
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_VISIT_CONSUMER);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 返回.
     */
    @OnClick(R.id.navbar_back_btn)
    public void goBack() {
        finishthis();
    }

    /**
     * G-P-S刷新
     */
    @OnClick(R.id.refresh_gps)
    public void refreshGps() {
        Toast.makeText(this, R.string.update_distance, Toast.LENGTH_SHORT).show();
        // Posting to the layout runs the refresh after the view is attached, so the spinner shows.
        // Passing TOP sends onRefresh into its relocate-and-update-routes branch.
        swipyrefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipyrefreshlayout.setRefreshing(true);
                onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * 关闭当前界面.
     */
    private void finishthis() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @OnClick(R.id.rl_bottom)
    public void toOtherCustom() {

        Intent intent = new Intent(NearCustomerListActivity.this,
                com.calnoren.saas.ui.CustomerFilesActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP is set, and the screen's result comes back under
        // REQUEST_CODE_OTHER_CONSUMER as a JSON consumer.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "Near");
        startActivityForResult(intent, REQUEST_CODE_OTHER_CONSUMER);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OTHER_CONSUMER) {
            if (data != null && data.getExtras() != null
                    && data.getExtras().containsKey("SELECTED_CONSUMER")) {
                Consumer consumer = gson.fromJson(
                        data.getExtras().getString("SELECTED_CONSUMER"), Consumer.class);

                // Outside route mode, or without a route (routeId null or not above 0), the
                // consumer is visited directly.
                // With a route, the add-to-route dialog appears unless the id is already in
                // dataList. Only loaded pages are checked, so a consumer on a later page counts as
                // absent.
                boolean isExist = !(curModeType == 1 && routeId != null && routeId > 0);
                if (!isExist && dataList != null && !dataList.isEmpty() && consumer != null) {
                    Iterator<Consumer> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        Consumer item = iterator.next();
                        if (item != null && item.getId() != null)
                            if (item.getId().equals(consumer.getId())) {
                                isExist = true;
                                break;
                            }
                    }
                }

                if (!isExist){
                    showAddToRouteDialog(consumer);
                } else {
                    toVisitCustomer(consumer);
                }
            }
        }else if(REQUEST_CODE_VISIT_CONSUMER == requestCode) {

            // A successful visit also closes this list.
            if (resultCode == RESULT_OK) {
                finishthis();
            }
        }
    }


    private void showAddToRouteDialog(final Consumer consumer) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message names both the chosen consumer and the current routeName.
        builder.setMessage(getString(R.string.msg_addconsumerToRoute, consumer.getName(), routeName));
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addConsumerToRoute(consumer, routeId);
            }
        });

        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                toVisitCustomer(consumer);
                // Cancel still opens the visit for the consumer, then closes this list without the
                // slide animation used elsewhere.
                finish();

            }
        });
        AlertDialog mDialogCommon = builder.create();
        mDialogCommon.show();

        // The dialog is shown before the buttons are colored, because AlertDialog.getButton
        // returns its buttons only once the dialog has been created.
        mDialogCommon.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        mDialogCommon.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * 将客户加入线路，成功并刷新线路后进入拜访.
     */
    private void addConsumerToRoute(final Consumer consumer, Long targetRouteId) {
        // The consumer's route ids are replaced by a one-element array holding targetRouteId, and
        // that changed consumer is what addConsumer receives.
        showProgressDialog();
        consumer.setRouteId(new Long[]{targetRouteId});
        // Second step: gets the reply to the route list update. On 1 it opens the visit and closes
        // this screen. On 2 it shows the server's info text, or the generic failure text when the
        // info is missing or empty.
        final CommonHandler routeHandler = new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        toVisitCustomer(consumer);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    case 2:
                        String failed = getString(R.string.msg_result_failed);
                        String info = msg.getData() != null
                                && StringUtils.isNotEmpty(msg.getData().getString("info"))
                                ? msg.getData().getString("info") : failed;
                        NearCustomerListActivity.this.showToast(info);
                        break;
                    default:
                        break;
                }
                // Each handler clears pending messages with the same what and obj, then hides the
                // progress dialog.
                this.removeMessages(msg.what, msg.obj);
                dismissProgressDialog();
            }
        };
        // First step: gets the reply to addConsumer. On 3 it starts a route list update that
        // replies to routeHandler, and on 4 it shows the error text. The progress dialog is hidden
        // here even on 3, while the route list update is still running.
        CommonHandler handler = new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        RouteService.getInstance().updateRouteList(routeHandler);
                        break;
                    case 4:
                        String failed = getString(R.string.msg_result_failed);
                        String info = msg.getData() != null
                                && StringUtils.isNotEmpty(msg.getData().getString("info"))
                                ? msg.getData().getString("info") : failed;
                        NearCustomerListActivity.this.showToast(info);
                        break;
                    default:
                        break;
                }
                this.removeMessages(msg.what, msg.obj);
                dismissProgressDialog();
            }
        };
        RouteService.getInstance().addConsumer(consumer, handler);
    }

    /**
     * 创建客户.
     */
    @OnClick(R.id.rl_add_customer)
    public void toAddCustomer() {
        // 统计添加客户
        UMonEventValue("visite_consumer_add", 91);
        Intent intent = new Intent(NearCustomerListActivity.this, ViewCustomerActivity.class);
        if (curModeType == 0) {
            // 不是路由点不需要传入路由ID
            intent.putExtra("routeId", 0l);
        } else {
            intent.putExtra("routeId", routeId);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Reload after a location result. Nearby mode queries page 1 directly with the new
     * coordinates. Route mode reloads through loadConsumers and, when isRefreshDistance is true,
     * recomputes each distance from the new position.
     */
    private void loadData( boolean isRefreshDistance) {
        if (curModeType == 0) {
            dataList.clear();
            page = 1;
            dataList.addAll(consumerDao.loadDataByDistance(pAddrLat, pAddrLng, page));
            adapter.notifyDataSetChanged();
        } else {
            loadConsumers();
            if (isRefreshDistance){
                for (int i = 0; i < dataList.size(); i++) {
                    Consumer customer = dataList.get(i);
                    // A missing or zero coordinate on either side gives distance -1 instead of a
                    // computed distance. For example, a customer with latitude 0 gets -1 even when
                    // the phone's position is known.
                    if (customer.getAddrLat() == null || customer.getAddrLng() == null
                            || Utils.isZero(pAddrLat) || Utils.isZero(pAddrLng)
                            || Utils.isZero(customer.getAddrLat()) || Utils.isZero(customer.getAddrLng())){
                        customer.setDistance(-1);
                    }else
                        customer.setDistance(Utils.getDistance(pAddrLat, pAddrLng,
                                customer.getAddrLat(), customer.getAddrLng()));

                }

                adapter.setDataList(dataList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onChanged(BDLocation bdLocation) {
        // Each fix, good or bad, ends the progress dialog and the refresh spinner.
        dismissProgressDialog();
        if (swipyrefreshlayout != null && swipyrefreshlayout.isRefreshing()) {
            swipyrefreshlayout.setRefreshing(false);
        }
        // Only the GPS type and the two other listed type codes count as a usable fix. Any other
        // type keeps the old coordinates and reloads without recomputing distances.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == 161
                || bdLocation.getLocType() == 66) {
            Log.e("baiduMap", "location success->locType:" + bdLocation.getLocType());
            pAddrLat = bdLocation.getLatitude();
            pAddrLng = bdLocation.getLongitude();
            loadData(true);
        } else {
            Log.e("baiduMap", "location Error, ErrCode:" + bdLocation.getLocType());
            loadData(false);
        }
    }

    public void selectRouteDialog(int modeType) {
        if (routeList == null || routeList.size() == 0) {
            showToast(R.string.msg_visit_route_empty);
            return;
        }
        // With no routes the picker is not shown, only a toast. Touching outside the dialog does
        // not close it; only the close text or a choice does.
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_route, null);
        TextView tvClose = (TextView) dialogView.findViewById(R.id.tvClose);
        ListView lvListView = (ListView) dialogView.findViewById(R.id.listview);
        SelectRouteAdapter selectRouteAdapter = new SelectRouteAdapter(routeList, this);
        lvListView.setAdapter(selectRouteAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a route switches to route mode and reloads at once from the last known
                // position, before the new fix is requested.
                routeId = routeList.get(position).getId();
                routeName = routeList.get(position).getName();
                curModeType = 1;
                getLastLocation();
                loadConsumers();
                LocationHelper.getInstance().refreshLocationAsync();
                dialog.cancel();
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    @Override
    public void onDial(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return;
        }

        // Dials only after the confirmation dialog reports what 2 to the handler. Empty numbers
        // are ignored before any dialog is shown.
        ViewUtils.showDialog(NearCustomerListActivity.this, getString(R.string.msg_dial_phone, phoneNumber), "",
                2, new MyHandler() {

                    @Override
                    public void onHandleMessage(Message msg) {

                        if (msg.what == 2) {
                            PhoneUtils.dial(phoneNumber);
                        }

                    }
                });

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A bottom pull on a non-empty list appends a page. A pull in any other direction does
        // nothing, except that TOP or an empty list requests a new fix and may update the routes.
        if (dataList != null && !dataList.isEmpty() && direction != SwipyRefreshLayoutDirection.TOP) {
            if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                loadNextPageConsumers();
            }
        } else {
            //刷新更新GPS和线路
            LocationHelper.getInstance().refreshLocationASync(this);
            updateRouteList();
        }
    }

    /**
     * 更新路线
     */
    private void updateRouteList(){

        // Routes are updated only while the list is empty. The list is reloaded on both reply
        // codes 1 and 2, so a failed update still reloads with the routes already held.
        if (dataList == null || dataList.isEmpty()) {
            // 列表为空时更新线路后重新加载
            CommonHandler handler = new CommonHandler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            loadConsumers();
                            break;
                        case 2:
                            loadConsumers();
                            break;
                        default:
                            break;
                    }
                    this.removeMessages(msg.what, msg.obj);
                    dismissProgressDialog();
                }
            };
            RouteService.getInstance().updateRouteList(handler);
        }

    }

}
