/*
 * Shows a paged list of customer records read from a local DAO, sorted by distance from the device
 * when no name or area filter is set. A Baidu LocationClient supplies the device position.
 * onCreate either starts a fix or, when a worker is given, first fetches that worker's areas.
 * onReceiveLocation stores the coordinates and reloads page 1. The filters are the name text, the
 * area id kept as the tag of tvSelectArea, the creation-time range and the worker's area ids; they
 * live in fields and in the shared queryCondition, and each load appends one page to dataList and
 * advances page. areaSelectHandler handles area replies, and onActivityResult applies results from
 * the filter and customer screens and reloads from page 1.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectCoustomAdaptor;
import com.calnoren.saas.adaptor.common.OnNavigateListener;
import com.calnoren.saas.adaptor.common.OnPhoneNumberDialogListener;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.PermissionManager;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Area;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.AreaService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.MapHelper;
import com.calnoren.saas.view.SwipyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerFilesActivity extends BaseReportActivity implements BDLocationListener, View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener, OnPhoneNumberDialogListener, AdapterView.OnItemClickListener,
        OnNavigateListener {
    /**
     * Request code for the creation-time filter; the add/view customer screen uses 1002, and the
     * worker filter uses the literal 5000 as both request and result code.
     */
    private static final int REQUEST_CREATE_TIME_CODE = 1001;
    private static final int REQUEST_CREATE_CUSTOMER_CODE = REQUEST_CREATE_TIME_CODE + 1;
    /**
     * Shown only when the cached user has the worker switch on; otherwise it is INVISIBLE, so it
     * still keeps its space in the layout.
     */
    @BindView(R.id.ll_select_worker)
    LinearLayout selectWorker;
    @BindView(R.id.ll_sele_coustom)
    LinearLayout mSelectCustomer;
    @BindView(R.id.tv_selecttime)
    TextView tvSelectTime;
    @BindView(R.id.ll_selecttime)
    View selectTime;
    @BindView(R.id.ll_selectarea)
    View selectArea;
    @BindView(R.id.tv_selectarea)
    TextView tvSelectArea;
    @BindView(R.id.refresh_gps)
    ImageButton refreshBtn;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.tv_customer)
    EditText tvCustomer;
    @BindView(R.id.tv_select_worker)
    TextView mWorkerTxt;
    private AreaService areaService;
    private ConsumerDao consumerDao;
    private SwipyListView listView;
    private SelectCoustomAdaptor adapter;
    /**
     * Backing list handed to the adapter; loads append to it, so every fresh first page clears it
     * and resets page beforehand.
     */
    private List<Consumer> dataList;
    private View backUp;
    private DaoSession daoSession;
    private Gson gson = new Gson();
    /**
     * Next page number passed to the DAO; each load increments it after querying, so the
     * end-of-scroll load fetches the following page.
     */
    private int page = 1;
    /**
     * Device coordinates used for distance ordering; they stay 0.0 until onReceiveLocation stores
     * a fix or the fixed fallback values.
     */
    Double pAddrLat = 0.0D;
    Double pAddrLng = 0.0D;
    private String mTimeTxt;
    private String mStartTime;
    private String mEndTime;
    /**
     * When non-empty, loads are held back until mAreaIds has been filled from this worker's area
     * list.
     */
    private String mWorkOpreId;
    /**
     * Area ids of the selected worker, built in areaSelectHandler and passed as the ids argument
     * of most DAO queries.
     */
    private String mAreaIds;
    private String mWorkerName;
    /**
     * One query object shared by all query paths; each path overwrites its coordinates, text and
     * area before calling consumerDao.
     */
    Consumer queryCondition = new Consumer();

    private LocationClient mLocationClient = null;
    /**
     * When it equals "Near", tapping a row returns the customer to the caller instead of opening
     * its details.
     */
    String from;
    @BindView(R.id.tv_total_count)
    TextView tv_total_count;

    public static Intent getCustomFilesIntent(Context context, String workSalesman, String workerId, String labelStr,
                                              String dateStart, String dateEnd) {
        // The extra keys set here are the ones onCreate reads back into mWorkerName, mWorkOpreId
        // and the time fields.
        Intent mIntent = new Intent(context, CustomerFilesActivity.class);
        mIntent.putExtra("WORK_SALESMAN", workSalesman);
        mIntent.putExtra("worker_id", workerId);
        mIntent.putExtra("start_time", dateStart);
        mIntent.putExtra("end_time", dateEnd);
        mIntent.putExtra("date_time", labelStr);
        CommonService.setLocalOnConsummerFiles(MainActivity.class, CustomerFilesActivity.class);
        return mIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_custom_doc));
        setContentView(R.layout.activity_custom_files);
        super.onCreate(savedInstanceState);
        // Binding runs after setContentView, because ButterKnife looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
        areaService = new AreaService(this);
        areaService.initSelectAreaDialog();
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        mWorkOpreId = intent.getStringExtra("worker_id");
        mWorkerName = intent.getStringExtra("WORK_SALESMAN");
        mStartTime = intent.getStringExtra("start_time");
        mEndTime = intent.getStringExtra("end_time");
        mTimeTxt = intent.getStringExtra("date_time");
        // If creating the client throws, mLocationClient stays null; initLocation then loads the
        // list without a position, and the branch below calls firstLoad directly.
        try {
            LocationClient.setAgreePrivacy(true);
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initLocation runs in this callback whatever aBoolean holds.
        PermissionManager.checkAccessLocationAndHandler(mContext,aBoolean -> {
            initLocation();
        });
        initView();
        initDao();
        RightManger.getInstance(this).loadRight(this);
        // With a worker, its areas are fetched first and the reply reaches areaSelectHandler,
        // which loads the list. Without one, the list loads at once if there is no client;
        // otherwise it loads when the location callback arrives.
        if (!StringUtils.isEmpty(mWorkOpreId)) {
            showProgressDialog();
            CommonService.getInstance().getAreaListByWorkerId(Utils.parseInt(mWorkOpreId), areaSelectHandler);
        } else {
            if (mLocationClient == null) {
                firstLoad();
            } else if (!mLocationClient.isStarted()) {
                showProgressDialog();
                // Coordinates are zeroed so no stale position is used before the new fix comes in.
                pAddrLat = 0.0D;
                pAddrLng = 0.0D;
                initLocation();
            }
        }
    }

    // 刷新定位
    @OnClick(R.id.refresh_gps)
    public void refreshGps() {
        showToast(R.string.update_distance);
        // The spinner is turned on from a runnable posted to the layout. The location callback
        // turns it off again, either directly or through the loaders it calls.
        swipyrefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipyrefreshlayout.setRefreshing(true);
                initLocation();
            }
        });
    }

    @ButtonRight(id = "268", rightId = "64")
    public View getRight_save() {
        return rightBtn;
    }

    /**
     * 初始化dao
     */
    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        consumerDao = daoSession.getConsumerDao();
    }

    private void initView() {
        // Sets up the navigation bar, the list and its adapter callbacks, the time and worker
        // labels, pull-to-refresh and the search box.
        setNavTitle(R.string.text_custom_doc);
        refreshBtn.setVisibility(View.VISIBLE);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        setRightMore(R.drawable.icon_add);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        listView = (SwipyListView) findViewById(R.id.listView);
        dataList = new ArrayList<Consumer>();
        adapter = new SelectCoustomAdaptor(this, dataList, 0);
        listView.setAdapter(adapter);

        // Scrolling to the end loads the next page. If a worker is set but its area ids are not
        // known yet, only the area lookup runs, so no page is loaded without the worker's area
        // filter.
        listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {

            @Override
            public void onEnd() {
                if (!StringUtils.isEmpty(mWorkOpreId) && StringUtils.isEmpty(mAreaIds)) {
                    // 已选择业务员但尚未获取到该业务员的辖区id，先获取辖区
                    CommonService.getInstance().getAreaListByWorkerId(Utils.parseInt(mWorkOpreId), areaSelectHandler);
                } else {
                    swipyrefreshlayout.setRefreshing(true);
                    loadLocalData();
                }
            }
        });
        listView.setOnItemClickListener(this);
        adapter.setOnPhoneNumberDialogListener(this);
        adapter.setOnNavigateListener(this);

        // 初始化工作时间和人员
        tvSelectTime.setText(mTimeTxt);
        if (!StringUtils.isEmpty(mWorkerName)) {
            mWorkerTxt.setText(mWorkerName);
        }
        User user = AppCache.getInstance().getUser();
        if (user != null && user.isShowWorkoperSwitch()) {
            selectWorker.setVisibility(View.VISIBLE);
        } else {
            selectWorker.setVisibility(View.INVISIBLE);
        }

        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(this);
        // The search key hides the keyboard and reloads page 1; returning false lets the default
        // editor handling go on.
        tvCustomer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 收起键盘
                    InputMethodManager imm = (InputMethodManager) tvCustomer.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    firstLoad();
                }
                return false;
            }
        });
        tvCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotEmpty(s)) {
                    String inputTxt = s.toString().trim();
                    //过滤非法字符
                    Pattern rowsuffixesRegex = Pattern.compile("[&|\\\\|<|>|\"|']");
                    Matcher rowsuffixesMatcher = rowsuffixesRegex.matcher(inputTxt);
                    //过滤全角字符。。。一类的
                    String pattern = "[\u00b7|\u2026|\u2014|\u201c|\u201d|\u2018|\u2019]";
                    Pattern patternOm = Pattern.compile(pattern);
                    Matcher matcher = patternOm.matcher(inputTxt);
                    if (rowsuffixesMatcher.find()||matcher.find()){
                        // The input contains a filtered character. The count characters at start, the
                        // text just inserted, are cut off. For example, typing "&" after "ab"
                        // gives "ab&" with count 1, which leaves "ab". setText fires this watcher
                        // again with the cleaned text, and that pass runs the query, so this pass
                        // returns without querying.
                        String tp=s.toString().substring(0,start)+s.toString().substring(start+count);
                        tvCustomer.setText(tp);
                        tvCustomer.setSelection(tp.length());
                        return;
                    }
                }

                // A text change always goes through getLoclData, even when the box is empty.
                // Clearing the box therefore reloads with loadByCondition rather than the distance
                // query used by loadLocalData.
                String likeTxt = "";
                if (StringUtils.isNotEmpty(s)) {
                    likeTxt = s.toString();
                }
                page = 1;
                dataList.clear();
                adapter.notifyDataSetChanged();
                String areaId = "";
                if (tvSelectArea.getTag() != null) {
                    areaId = tvSelectArea.getTag().toString();
                }
                getLoclData(likeTxt, areaId);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 初始第一页
    private void firstLoad() {
        // Resets paging and empties the list before loading page 1, because loadLocalData only
        // appends.
        page = 1;
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadLocalData();
    }

    @Override
    public void onClick(View v) {
        // The back button finishes with a slide animation. The add button opens
        // ViewCustomerActivity without an id under code 1002, and a RESULT_OK reply reloads the
        // list.
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finishthis();
                break;
            case R.id.navbar_right_more:
                UMonEventValue("consumer_doc_add", 4);
                Intent intent = new Intent();
                intent.setClass(this, ViewCustomerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivityForResult(intent, REQUEST_CREATE_CUSTOMER_CODE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    private void finishthis() {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        finishthis();
    }

    @OnClick(R.id.ll_selectarea)
    public void selectArea() {
        UMonEventValue("consumer_doc_arear", 1);
        // The current worker id goes to the dialog, and the chosen area comes back as a message to
        // areaSelectHandler.
        AreaSelectDialog.getInstance().show(mWorkOpreId, this, areaSelectHandler);
    }

    /**
     * The progress dialog is dismissed for every message. Message 2 carries an area list: its
     * first node becomes the selected area, or the area is cleared if there is none. Message 3
     * clears the area. Message 6000 carries the worker's area tree. Any other what value only
     * dismisses the dialog.
     */
    MyHandler areaSelectHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case 2:
                    List<TreeNode> result = (List<TreeNode>) msg.obj;
                    if (result != null) {
                        Area area = getArea(result);
                        if (area != null) {
                            setArea(area);
                            initData();
                        } else {
                            clearArea();
                        }
                    } else {
                        clearArea();
                    }
                    break;
                case 3:
                    clearArea();
                    break;
                case 6000:
                    if (swipyrefreshlayout != null && swipyrefreshlayout.isRefreshing()) {
                        swipyrefreshlayout.setRefreshing(false);
                    }
                    List<TreeNode> re = (List<TreeNode>) msg.obj;
                    // Ids are collected from the children of the first node only; if none are
                    // collected, nothing is loaded and mAreaIds keeps its old value.
                    if (re != null && !re.isEmpty()) {
                        // 把辖区放到id里
                        StringBuilder id = new StringBuilder();
                        CommonService.getEachTreeNodeId(id, re.get(0).getChildren());
                        if (id.length() > 0) {
                            // The first character that getEachTreeNodeId put into the builder is
                            // dropped before the string is stored.
                            mAreaIds = id.substring(1);
                            firstLoad();
                            // 查看是否开了定位
                            if (mLocationClient != null && !mLocationClient.isStarted()) {
                                pAddrLat = 0.0D;
                                pAddrLng = 0.0D;
                                initLocation();
                            }
                        }
                    } else {
                        // 清空数据
                        mAreaIds = "";
                        page = 1;
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
            }
        }
    };

    /**
     * 时间选择
     */
    @OnClick(R.id.ll_selecttime)
    public void selectTime() {
        // 选择创建时间，结果在onActivityResult中处理
        Intent intent = new Intent(this, CustomerCreateTimeFilterActivity.class);
        startActivityForResult(intent, REQUEST_CREATE_TIME_CODE);
    }

    /**
     * 业务员选择
     */
    @OnClick(R.id.ll_select_worker)
    public void selectWorker() {
        Intent workerIntent = new Intent();
        workerIntent.setClass(this, ReportFilterActivity.class);
        workerIntent.putExtra("filter_mode", ReportFilterActivity.ReportFilter.OTHER_USER.getValue());
        startActivityForResult(workerIntent, 5000);
    }

    /**
     * Only the first node is used; its id and text become the Area, and an empty or null list
     * gives null.
     */
    private Area getArea(List<TreeNode> areaTn) {
        if (areaTn != null && !areaTn.isEmpty()) {
            TreeNode node = areaTn.get(0);
            Area area = new Area();
            area.setId(node.getId());
            area.setName(node.getText());
            return area;
        }
        return null;
    }

    private void setArea(Area area) {
        if (area == null) {
            clearArea();
            return;
        }
        // The area id is kept as the view's tag; query paths read it back with toString as the
        // areaId filter.
        tvSelectArea.setText(area.getName());
        tvSelectArea.setTag(area.getId());
    }

    /**
     * 清除工作选择的辖区
     */
    private void clearArea() {
        // After clearing, a set worker triggers a fresh area lookup whose reply reloads the list;
        // otherwise page 1 loads directly.
        tvSelectArea.setText(null);
        tvSelectArea.setTag(null);
        if (!StringUtils.isEmpty(mWorkOpreId)) {
            showProgressDialog();
            CommonService.getInstance().getAreaListByWorkerId(Utils.parseInt(mWorkOpreId), areaSelectHandler);
        } else {
            firstLoad();
        }
    }

    private void initData() {
        // Passes "" as ids, so this reload filters by the selected area tag but not by mAreaIds.
        // queryBycondition leaves page at 2.
        daoSession.clear();
        dataList.clear();
        dataList.addAll(queryBycondition(""));
        adapter.notifyDataSetChanged();
    }

    /**
     * 客户类型，区域，选择
     */
    @OnClick(R.id.imageView1)
    @OnFocusChange(R.id.ll_sele_coustom)
    public void onSearch() {
        // Replaces the list with a fresh first page filtered by mAreaIds.
        dataList.clear();
        dataList.addAll(queryBycondition(mAreaIds));
        adapter.notifyDataSetChanged();
    }

    private List<Consumer> queryBycondition(String ids) {
        // Always loads page 1: page is forced to 1 for the query and then set to 2, so the next
        // end-of-scroll load fetches page 2. The total shown is getCount over the same condition.
        queryCondition.setAddrLat(pAddrLat);
        queryCondition.setAddrLng(pAddrLng);
        String name = "";
        String areaId = "";
        if (tvCustomer.getText() != null) {
            name = tvCustomer.getText().toString();
        }
        if (tvSelectArea.getTag() != null) {
            areaId = tvSelectArea.getTag().toString();
        }
        if (!StringUtils.isNotEmpty(name) && !StringUtils.isNotEmpty(areaId)) {
            queryCondition.setQueryText("");
            queryCondition.setArea(null);
        } else {

            if (StringUtils.isNotEmpty(name)) {
                queryCondition.setQueryText(name);
            }

            if (StringUtils.isNotEmpty(areaId)) {
                Area tmpArea = new Area();
                tmpArea.setId(Utils.parseLong(areaId));
                queryCondition.setArea(tmpArea);
            } else {
                // 清空area
                queryCondition.setArea(null);
            }
        }
        page = 1;
        List<Consumer> listDTO = consumerDao.loadByCondition(queryCondition, mStartTime, mEndTime, ids, page);
        tv_total_count.setText(String.valueOf(consumerDao.getCount(queryCondition, mStartTime, mEndTime, ids)));
        page = page + 1;
        return listDTO;
    }

    /**
     * The reload runs after one second. Bottom pull loads the next page. Top pull resets page and
     * restarts location; onReceiveLocation then clears the list and reloads. With a worker but no
     * area ids yet, only the area lookup runs.
     */
    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!StringUtils.isEmpty(mWorkOpreId) && StringUtils.isEmpty(mAreaIds)) {
                            // 已选择业务员但尚未获取到该业务员的辖区id，先获取辖区
                            CommonService.getInstance().getAreaListByWorkerId(Utils.parseInt(mWorkOpreId), areaSelectHandler);
                        } else {
                            if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                                loadLocalData();
                            } else if (direction == SwipyRefreshLayoutDirection.TOP) {
                                page = 1;
                                initLocation();
                            }
                        }
                    }
                });
            }
        }, 1000);

    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // With neither a name nor an area, the next page comes from the distance query; otherwise
        // name and area filters apply. Both paths append and advance page.
        String name = "";
        String areaId = "";
        if (tvCustomer.getText() != null) {
            name = tvCustomer.getText().toString();
        }
        if (tvSelectArea.getTag() != null) {
            areaId = tvSelectArea.getTag().toString();
        }
        if (!StringUtils.isNotEmpty(name) && !StringUtils.isNotEmpty(areaId)) {
            queryCondition.setQueryText("");
            queryCondition.setArea(null);
            getLocalDataByDistance();
        } else {
            getLoclData(name, areaId);
        }

    }

    /**
     * Appends the page at the current page number and then advances it. The total count covers the
     * whole condition, not just the loaded page. The analytics event is sent on every call.
     */
    private void getLoclData(String name, String areaId) {
        UMonEventValue("consumer_doc_save", 2);
        queryCondition.setAddrLat(pAddrLat);
        queryCondition.setAddrLng(pAddrLng);
        // Empty text and null area mean no name or area filter in loadByCondition; otherwise each
        // one is set or cleared on its own.
        if (!StringUtils.isNotEmpty(name) && !StringUtils.isNotEmpty(areaId)) {
            queryCondition.setQueryText("");
            queryCondition.setArea(null);
        } else {

            if (StringUtils.isNotEmpty(name)) {
                queryCondition.setQueryText(name);
            } else {
                queryCondition.setQueryText("");
            }

            if (StringUtils.isNotEmpty(areaId)) {
                Area tmpArea = new Area();
                tmpArea.setId(Utils.parseLong(areaId));
                queryCondition.setArea(tmpArea);
            } else {
                // 清空area
                queryCondition.setArea(null);
            }
        }

        List<Consumer> listDTO = consumerDao.loadByCondition(queryCondition, mStartTime, mEndTime, mAreaIds, page);
        page = page + 1;
        dataList.addAll(listDTO);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
        tv_total_count.setText(String.valueOf(consumerDao.getCount(queryCondition, mStartTime, mEndTime, mAreaIds)));
    }

    @Override
    public void onDial(final String phoneNum) {
        // An empty number is ignored. The confirm dialog's button that sends what 2 opens the
        // dialer with the number filled in; ACTION_DIAL does not place the call itself.
        if (StringUtils.isEmpty(phoneNum)) {
            return;
        }
        ViewUtils.showDialog(this, getString(R.string.msg_dial_phone, phoneNum), "",
                2, new MyHandler() {

                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 2) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 离我最近
     */
    public void getLocalDataByDistance() {

        // Uses the current coordinates, which are 0.0 if no fix has arrived, together with the
        // time range and mAreaIds, and appends this page.
        List<Consumer> listDTO = consumerDao.loadDataByDistance(page, pAddrLat, pAddrLng, queryCondition, mStartTime,
                mEndTime, mAreaIds);
        dataList.addAll(listDTO);
        adapter.notifyDataSetChanged();
        page = page + 1;
        swipyrefreshlayout.setRefreshing(false);
        tv_total_count.setText(String.valueOf(consumerDao.getCount(queryCondition, mStartTime, mEndTime, mAreaIds)));
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The list is cleared before either branch reloads page 1, so a top pull does not append
        // duplicates.
        dismissProgressDialog();
        dataList.clear();
        adapter.notifyDataSetChanged();

        // GPS, network and offline results count as a fix. The client is stopped after each
        // callback, so each start gives one reload.
        if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeOffLineLocation) {
            Log.d("baiduMap", "location success");
            pAddrLat = location.getLatitude();
            pAddrLng = location.getLongitude();
            mLocationClient.stop();
            if (swipyrefreshlayout.isRefreshing()) {
                swipyrefreshlayout.setRefreshing(false);
            }
            page = 1;
            getLocalDataByDistance();
        } else {
            Log.e("baiduMap", "location Error, ErrCode:" + location.getLocType());
            mLocationClient.stop();
            // On any other location type, fixed fallback coordinates are used and the reload keeps
            // the name and area filters through loadLocalData.
            pAddrLat = 31.984264;
            pAddrLng = 118.771266;
            page = 1;
            loadLocalData();
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        if (mLocationClient == null) {
            // Without a client the list reloads from page 1 at once, once initView has made it.
            if (dataList != null) {
                firstLoad();
            }
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        // The options are rebuilt on every call; the result is delivered to onReceiveLocation,
        // which was registered in onCreate.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型为百度经纬度坐标
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);//停止定位时杀死定位进程
        option.SetIgnoreCacheException(false);//收集CRASH信息
        option.setEnableSimulateGps(false);//过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // A fast second tap is ignored.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        Consumer consumer = dataList.get(index);
        // In "Near" mode the tapped customer is returned as Gson JSON under SELECTED_CONSUMER with
        // RESULT_OK. Otherwise its details open under code 1002.
        if ("Near".equals(from)) {
            Intent intent = new Intent();
            intent.putExtra("SELECTED_CONSUMER", gson.toJson(consumer));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, ViewCustomerActivity.class);
            intent.putExtra("id",
                    dataList.get(index).getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivityForResult(intent, REQUEST_CREATE_CUSTOMER_CODE);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 进入地图
     */
    @Override
    public void onNavigate(Double latitude, Double longitude, String name) {
        // Coordinates and name are passed through to MapHelper, which offers the map apps.
        MapHelper.showMapAppList(this, latitude, longitude, name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 always reloads; a RESULT_OK reply with data sets a new label and range, and
        // any other reply clears the time filter. For the worker filter (5000/5000), the id comes
        // from the inherited filterMap and is kept unchanged if that map is null. The name is read
        // from DATA_VALUE by the report_filter_otheruser view id. A non-empty worker triggers an
        // area lookup; otherwise the worker and its areas are cleared and page 1 reloads.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_CUSTOMER_CODE) {
            if (RESULT_OK == resultCode) {
                firstLoad();
            }
        } else if (requestCode == REQUEST_CREATE_TIME_CODE) {
            if (RESULT_OK == resultCode && data != null) {
                mTimeTxt = data.getStringExtra("choose_time");
                tvSelectTime.setText(mTimeTxt);
                mStartTime = data.getStringExtra("start_time");
                mEndTime = data.getStringExtra("end_time");
            } else {
                mTimeTxt = "";
                tvSelectTime.setText("");
                mStartTime = "";
                mEndTime = "";
            }
            firstLoad();
        } else if (5000 == requestCode && 5000 == resultCode) {
            if (data != null) {
                if (filterMap != null) {
                    mWorkOpreId = (String) filterMap.get("workOperId");
                }
                if (!StringUtils.isEmpty(mWorkOpreId)) {
                    Map<Integer, String> workGroupRelation = (Map<Integer, String>) data.getSerializableExtra("DATA_VALUE");
                    if (workGroupRelation != null) {
                        mWorkerName = workGroupRelation.get(R.id.report_filter_otheruser);
                    }
                    showProgressDialog();
                    CommonService.getInstance().getAreaListByWorkerId(Utils.parseInt(mWorkOpreId), areaSelectHandler);
                } else {
                    mWorkOpreId = "";
                    mWorkerName = "";
                    mAreaIds = "";
                    firstLoad();
                }
            } else {
                mWorkOpreId = "";
                mWorkerName = "";
                mAreaIds = "";
                firstLoad();
            }
            // Runs on every worker-filter branch, so a cleared worker also empties the label.
            mWorkerTxt.setText(mWorkerName);
        }
    }

}
