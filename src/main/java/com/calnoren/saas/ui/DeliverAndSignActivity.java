/*
 * Shows delivery bills in two tabs, unsigned and signed, each backed by a SaleBillDeliverFragment
 * in a ViewPager, and fills them from CommonService.doGetDeliverBillListByType requests. onCreate
 * builds the pager through initView and then loads page one of every tab, either for today or with
 * no dates. It loads again when the location refresh calls back. The date popup, the query-date
 * dialog, the filter screen and onActivityResult all change shared filter fields (date strings,
 * workOperId, consumerId, supplierId, coordinates) and then reload every tab. onGetBillList pages
 * a single tab, using the date type stored as the right button's tag. Each response goes through
 * doLoadBillList, which puts the total into the tab title and either replaces or appends the
 * fragment's bills according to isOnFresh.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.dao.RightDao;
import com.calnoren.saas.mvp.purchase.PurchaseOrderModelImpl;
import com.calnoren.saas.pojo.server.Supplier;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.proxy.SaleBillIntentProxy;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitleChartPopup;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back button, the date button, the filter button and the two date fields
 * of the query dialog.
 */
public class DeliverAndSignActivity extends BaseReportActivity implements View.OnClickListener {

    private static final String TAG = "DeliverAndSignActivity";

    /**
     * Intent extra; when true, the first load asks for today's bills instead of a load with no
     * dates.
     */
    public static final String IS_FROM_MSG = "is_from_msg";

    private TextView tvStartdate, tvEnddate;
    /**
     * Tab to restore when the pager is built; initView sets it to -1, so only a value of 1 selects
     * the second tab and anything else opens the first.
     */
    private int lastSelectPageRec;

    private View backUp;
    private TitlePopup moreMenu;
    private TitleChartPopup titlePopup;
    private RightDao rightDao;
    private PurchaseOrderModelImpl modelImpl;
    private List<Fragment> mFragments; //fragment容器
    private List<String> mFragmentTitles; //每个Fragment对应的标题容器

    /**
     * Stays at Integer.MIN_VALUE when the intent carries no "intentType" extra; it picks the date
     * button's starting label and is handed to each fragment.
     */
    private int intentType = Integer.MIN_VALUE;

    /**
     * Both strings are set by the date popup and the query dialog, and every later reload and
     * paging call reuses them.
     */
    private String startDateStr = "";//查询开始时间
    private String endDateStr = "";//查询结束时间
    private AlertDialog.Builder clearDlgBuilder = null;
    private AlertDialog clearDlg = null;
    /**
     * Rights ids equal to BILL_14 or BILL_15, in the order they appear in rightBeens;
     * FragmentAdapter.getItem reads it by tab index, so it must hold at least as many entries as
     * mFragments.
     */
    private List<Integer> billids = new ArrayList<Integer>();
    /**
     * Bound by ButterKnife.bind in onCreate, so these views are null before that call.
     */
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.navbar_right_more)
    ImageView navbarRightMore;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    /**
     * The chained assignment also initialises pAddrLat, so both coordinates start at 0.0 until
     * LocationHelper supplies a position; every request sends them longitude first.
     */
    Double pAddrLat, pAddrLng = pAddrLat = 0.0;

    /**
     * Salesman filter sent to the server. An empty string means no filter (its name is "全部"). Any
     * other value must parse as a Long, or the load loop throws and stops.
     */
    private String workOperId;
    private String workOperName;
    private List<RightBean> rightBeens;

    /**
     * When true, the next response is appended to the fragment's bills instead of replacing them;
     * doLoadBillList resets it after each response.
     */
    private boolean isOnFresh = false;

    /**
     * Customer filter sent with every request; it comes from the filter JSON or from the customer
     * picker result.
     */
    private String consumerId = "";

    /**
     * Supplier filter sent with every request; the supplier picker sets it and may set it to null.
     */
    private String supplierId = "";
    private ActionItem supplierItem;

    private ActionItem consItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.lable_deliver_order));
        setContentView(R.layout.activity_view_deliver_bill);
        super.onCreate(savedInstanceState);
        // Binding needs the inflated layout, which is why setContentView runs first.
        ButterKnife.bind(this);
        supplierItem = new ActionItem(this,getString(R.string.text_supplierr_name),R.drawable.icon_filter_consumer);
        consItem = new ActionItem(this,getString(R.string.text_consumer_name),R.drawable.icon_filter_consumer);
        modelImpl = new PurchaseOrderModelImpl();
        mFragments = new ArrayList<Fragment>();
        mFragmentTitles = new ArrayList<String>();
        intentType = getIntent().getIntExtra("intentType", Integer.MIN_VALUE);
        // Starts with the last known position, then asks for a refresh; when that calls back the
        // coordinates are read again and every tab reloads, so the first data may be loaded twice.
        pAddrLat = LocationHelper.getInstance().getCurLat();
        pAddrLng = LocationHelper.getInstance().getCurLng();
        LocationHelper.getInstance().refreshLocationAndCheck(10, () -> {
            pAddrLat = LocationHelper.getInstance().getCurLat();
            pAddrLng = LocationHelper.getInstance().getCurLng();
            loadData();
        });

        // If initView throws, the error is only logged and loadData still runs; with no fragments
        // added, the load loops send no request.
        try {
            initView();
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        loadData();
    }

    /**
     * Chooses the first load: today's bills when opened with IS_FROM_MSG, otherwise page one with
     * null start and end dates.
     */
    private void loadData() {
        if (getIntent().getBooleanExtra(IS_FROM_MSG, false)){
            getTodayBillList(1);
        }else {
            getBillList(1, null, null);
        }
    }

    /**
     * Builds the navigation bar, the filter menu and the tab list, then the pager and the date
     * button. It returns before the pager is built when there is no logged-in user id or no bill
     * rights, leaving mFragments empty so every later load does nothing.
     */
    void initView() {
        lastSelectPageRec = -1;
        setNavTitle(R.string.lable_deliver_order);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

        setRightMore(R.drawable.icon_item_salesman_topbar);

        rightDao = DaoSessionUtil.getDaoSession().getRightDao();

        rightBeens = AllRights.getInstance().getBillRights();
        // The filter menu gets a bit mask that ORs the other-user and consumer filter values.
        createMoreMenu(ReportFilterActivity.ReportFilter.OTHER_USER.getValue() | ReportFilterActivity.ReportFilter.CONSUMER.getValue());

        if (AppCache.getInstance().getUser() == null || AppCache.getInstance().getUser().getId() == null) {
            return;
        }
        if (rightBeens == null)
            return;
        // A copy of its own: the entries added below must not go into the shared bill rights.
        rightBeens = new ArrayList<>(rightBeens);

        List<RightBean> manageBillRights = AllRights.getInstance().getManageRights();
        List<RightBean> manageDeliverSignRights = AllRights.getInstance().getManageDeliverSignRights();
        if (manageBillRights != null) {
            rightBeens.addAll(manageBillRights);
        }
        if (manageDeliverSignRights != null) {
            rightBeens.addAll(manageDeliverSignRights);
        }

        // The unsigned and signed entries are appended after the manage rights, so billids gets at
        // least BILL_14 then BILL_15. A manage entry with the same id would come first, e.g. a
        // BILL_15 there gives [15, 14, 15].
        SaleBillIntentProxy billUnDeliverProxy = new SaleBillIntentProxy();
        billUnDeliverProxy.setType(Constants.BillType.UNSIGN_ORDER);
        rightBeens.add(new RightBean(AllRights.RightId.BILL_14.getId(), R.drawable.icon_sale_bills, R.drawable.icon_big_sale, R.string.text_deliver_unsign,
                SaleBillActivity.class, billUnDeliverProxy, 1));

        SaleBillIntentProxy billDeliverProxy = new SaleBillIntentProxy();
        billDeliverProxy.setType(Constants.BillType.SIGNED_ORDER);
        rightBeens.add(new RightBean(AllRights.RightId.BILL_15.getId(), R.drawable.icon_sale_bills, R.drawable.icon_big_sale, R.string.text_deliver_signed,
                SaleBillActivity.class, billDeliverProxy, 1));

        // Ids are collected in list order, so billids.get(0) is the first matching entry, not
        // necessarily BILL_14.
        if (rightBeens != null && !rightBeens.isEmpty()) {
            for (int i = 0; i < rightBeens.size(); i++) {
                RightBean rightBean = rightBeens.get(i);
                if (rightBean != null) {
                    if (Integer.valueOf(AllRights.RightId.BILL_14.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_15.getId()).equals(rightBean.getId())) {
                        billids.add(rightBean.getId());
                    }
                }
            }
        }

        // The pager and fragments come first; the date setup then changes nothing, and the date
        // button whose tag onGetBillList reads is set up last.
        doSetViewPage();
        doInitFragmentTitleForBillDeliver();
        doInitNavigtorForBillSummary();
    }

    /**
     * Turns the inherited right button into the date selector. Its tag holds the DateType value
     * that onGetBillList switches on, and its popup offers today, yesterday and a custom range.
     */
    private void doInitNavigtorForBillSummary() {
        // Copies the button's current layout params into LinearLayout params, so a left margin of
        // 5 can be set while the width and height are kept.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(rightBtn.getLayoutParams());
        lParams.leftMargin = 5;
        rightBtn.setLayoutParams(lParams);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        workOperId = "";
        workOperName = "全部";
        titlePopup = new TitleChartPopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Opened as a bill summary, the button starts on today; otherwise it starts on other.
        if (intentType == Constants.IntentType.BillSummary.getValue()) {
            rightBtn.setText(R.string.text_chart_today);
            rightBtn.setTag(ViewAllBillActivity.DateType.TODAY.getType());
        } else {
            rightBtn.setText(R.string.text_other);
            rightBtn.setTag(ViewAllBillActivity.DateType.OTHER.getType());
        }

        titlePopup.addAction(new ActionItem(this, getString(R.string.text_chart_today)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_yestoday)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_other)));
        titlePopup.setItemOnClickListener(new OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // type stays -1 for the custom range, so setDate at the end leaves the dates for
                // the dialog to set.
                int type = -1;
                // Items are matched by their title text against the same string resources used to
                // create them above.
                if (item.mTitle.equals(getString(R.string.text_chart_today))) {
                    rightBtn.setText(R.string.text_chart_today);
                    rightBtn.setTag(ViewAllBillActivity.DateType.TODAY.getType());
                    getTodayBillList(1);
                    type = ViewAllBillActivity.DateType.TODAY.getType();
                }
                if (item.mTitle.equals(getString(R.string.text_yestoday))) {
                    rightBtn.setText(R.string.text_yestoday);
                    rightBtn.setTag(ViewAllBillActivity.DateType.YESTODAY.getType());
                    getYesTodayBillList(1);
                    type = ViewAllBillActivity.DateType.YESTODAY.getType();
                }
                if (item.mTitle.equals(getString(R.string.text_other))) {
                    rightBtn.setText(R.string.text_other);
                    rightBtn.setTag(ViewAllBillActivity.DateType.OTHER.getType());
                    doShowQueryDateDialog();
                }
                setDate(type);
            }
        });
    }

    /**
     * Loads one page for one tab, using the date type stored in rightBtn's tag. The page goes on
     * as the request's start record. The second argument is matched against each fragment's bill
     * type tab, so only that tab is asked. Page 1 replaces the tab's bills and any later page
     * appends. Returns false when the tag is missing, or when it is not an Integer and the cast
     * throws into the catch.
     */
    public boolean onGetBillList(int page, int startRec) {
        LocationHelper.getInstance().refreshLocationAsync();
        pAddrLat = LocationHelper.getInstance().getCurLat();
        pAddrLng = LocationHelper.getInstance().getCurLng();
        if(rightBtn.getTag() != null){
            try {
                int type = (Integer) rightBtn.getTag();
                if (page == 1) {
                    isOnFresh = false;
                } else {
                    isOnFresh = true;
                }
                if (type == ViewAllBillActivity.DateType.TODAY.getType()) {
                    getTodayBillListOnfresh(page, startRec);
                } else if (type == ViewAllBillActivity.DateType.YESTODAY.getType()) {
                    getYesTodayBillListOnfresh(page, startRec);
                } else if (type == ViewAllBillActivity.DateType.OTHER.getType()) {
                    getBillListOnfresh(page, startRec, startDateStr, endDateStr);
                }
                // Recomputes the date strings for today or yesterday after the request has already
                // read them.
                setDate(type);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                isOnFresh = false;
            }
        }
        return false;
    }

    /**
     * setDate rewrites the dates only for today or yesterday, so passing OTHER leaves startDateStr
     * and endDateStr as they are.
     */
    private void doInitFragmentTitleForBillDeliver() {
        //设置日期控件
        setDate(ViewAllBillActivity.DateType.OTHER.getType());
    }


    /**
     * Titles and fragments are added at matching indexes 0 and 1, unsigned first, and the adapter
     * reads both lists by the same index.
     */
    void doSetViewPage() {
        mFragmentTitles.add("待签收");
        mFragmentTitles.add("已签收");
        mFragments.add(0, createFragmentForBillDeliver(AllRights.RightId.BILL_14.getId()));
        mFragments.add(1, createFragmentForBillDeliver(AllRights.RightId.BILL_15.getId()));
        adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if (lastSelectPageRec == 1) {
            viewPager.setCurrentItem(lastSelectPageRec);
        } else {
            viewPager.setCurrentItem(0);
        }
        // Called after setAdapter so the tabs are filled from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reads the customer and salesman ids from the base class's filterData JSON, empty when
     * absent, and reloads page one of both tabs for the current date range. Invalid JSON is only
     * logged, and nothing reloads.
     */
    @Override
    protected void loadReportData() {
        try {
            JSONObject ret = new JSONObject(filterData);
            consumerId = JsonUtils.getString(ret,"consumerId", "");
                workOperId = JsonUtils.getString(ret,"workOperId", "");
                getBillList(1, startDateStr, endDateStr);
        } catch (JSONException e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }

    /**
     * Sets both date strings to today as yyyy-MM-dd and requests that day for every tab, resetting
     * each fragment to page 1. A salesman id that is not a number throws inside the loop, so the
     * catch ends it and later tabs get no request.
     */
    private void getTodayBillList(int startRec) {
        isOnFresh = false;
        String now = Utils.parseDate(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        startDateStr = now;
        endDateStr = now;
        if (mFragments != null) {
            if (mFragments.size() > 0) {
                try {
                    for (int i = 0; i < mFragments.size(); i++) {
                        SaleBillDeliverFragment fragment = ((SaleBillDeliverFragment) mFragments.get(i));
                        fragment.setPage(1);
                        final int deliverType = fragment.getBillTypetab();
                        String billType = CommonService.getBillTypeStr(fragment.getBillTypetab());
                        Long workOperId = null;
                        if (StringUtils.isNotEmpty(DeliverAndSignActivity.this.workOperId)) {
                            workOperId = Long.valueOf(DeliverAndSignActivity.this.workOperId);
                        }
                        // One progress dialog call per tab. Code 3 carries the DeliverList, 4 is a
                        // request error and Integer.MIN_VALUE a network error; each dismisses the
                        // dialog, while any other code leaves it showing.
                        showProgressDialog();
                        CommonService.getInstance().doGetDeliverBillListByType(pAddrLng,pAddrLat,billType, workOperId,
                                now, now, startRec,consumerId, supplierId,new CommonHandler(i) {
                                    @Override
                                    public void handleMessage(Message msg1) {
                                        switch (msg1.what) {
                                            case 3: {
                                                CommonService.DeliverList list1 = (CommonService.DeliverList) msg1.obj;
                                                // The handler was built with the loop index, and its
                                                // getId() is passed as the tab index whose title and
                                                // list are updated.
                                                doLoadBillList(deliverType, getId(), list1);
                                                dismissProgressDialog();
                                            }
                                            break;
										case 4:
											dismissProgressDialog();
											showToast(getString(R.string.msg_request_iserr));
										break;
										case Integer.MIN_VALUE:
											showToast(getString(R.string.msg_net_iserr));
											dismissProgressDialog();
										break;
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Same as getTodayBillList but for the day before; Calendar.add rolls the month and year, so
     * on the first of a month it gives the last day of the previous month.
     */
    private void getYesTodayBillList(int startRec) {
        Calendar calDayAfter = Calendar.getInstance();
        calDayAfter.add(Calendar.DAY_OF_MONTH, -1);
        isOnFresh = false;
        String now = Utils.parseDate(calDayAfter.getTime(), "yyyy-MM-dd");
        startDateStr = now;
        endDateStr = now;
        if (mFragments != null) {
            if (mFragments.size() > 0) {
                try {
                    for (int i = 0; i < mFragments.size(); i++) {
                        SaleBillDeliverFragment fragment = ((SaleBillDeliverFragment) mFragments.get(i));
                        fragment.setPage(1);
                        final int deliverType = fragment.getBillTypetab();
                        String billType = CommonService.getBillTypeStr(fragment.getBillTypetab());
                        Long workOperId = null;
                        if (StringUtils.isNotEmpty(DeliverAndSignActivity.this.workOperId)) {
                            workOperId = Long.valueOf(DeliverAndSignActivity.this.workOperId);
                        }
                        showProgressDialog();
                        CommonService.getInstance().doGetDeliverBillListByType(pAddrLng,pAddrLat,billType, workOperId,
                                now, now, startRec,consumerId,supplierId, new CommonHandler(i) {
                                    @Override
                                    public void handleMessage(Message msg1) {
                                        switch (msg1.what) {
                                            case 3: {
                                                CommonService.DeliverList list1 = (CommonService.DeliverList) msg1.obj;
                                                doLoadBillList(deliverType, getId(), list1);
                                                dismissProgressDialog();
                                            }
                                            break;
										case 4:
											dismissProgressDialog();
											showToast(getString(R.string.msg_request_iserr));
										break;
										case Integer.MIN_VALUE:
											showToast(getString(R.string.msg_net_iserr));
											dismissProgressDialog();
										break;
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Paging request for the single tab whose bill type tab equals type, reusing the date strings
     * set when today was chosen. The fragment's page is not reset here. Because the try sits
     * inside the loop, a bad salesman id only skips this tab.
     */
    private void getTodayBillListOnfresh(int startRec, final int type) {
        if (mFragments != null) {
            if (mFragments.size() > 0) {
                for (int i = 0; i < mFragments.size(); i++) {
                    final SaleBillDeliverFragment fragment = ((SaleBillDeliverFragment) mFragments.get(i));
                    final int deliverType = fragment.getBillTypetab();
                    if (type == deliverType) {
                        String billType = CommonService.getBillTypeStr(fragment.getBillTypetab());
                        Long workOperId = null;
                        try {
                            if (StringUtils.isNotEmpty(DeliverAndSignActivity.this.workOperId)) {
                                workOperId = Long.valueOf(DeliverAndSignActivity.this.workOperId);
                            }
                            showProgressDialog();
                            CommonService.getInstance().doGetDeliverBillListByType(pAddrLng,pAddrLat,billType, workOperId,
                                    startDateStr, endDateStr, startRec,consumerId,supplierId, new CommonHandler(i) {
                                        @Override
                                        public void handleMessage(Message msg1) {
                                            switch (msg1.what) {
                                                case 3: {
                                                    CommonService.DeliverList list1 = (CommonService.DeliverList) msg1.obj;
                                                    doLoadBillList(deliverType, getId(), list1);
                                                    dismissProgressDialog();
                                                }
                                                break;
											case 4:
												dismissProgressDialog();
												showToast(getString(R.string.msg_request_iserr));
											break;
											case Integer.MIN_VALUE:
												showToast(getString(R.string.msg_net_iserr));
												dismissProgressDialog();
											break;
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as getTodayBillListOnfresh; the dates come from the fields, which hold yesterday once
     * that item has been chosen.
     */
    private void getYesTodayBillListOnfresh(int startRec, final int type) {
        if (mFragments != null) {
            if (mFragments.size() > 0) {
                for (int i = 0; i < mFragments.size(); i++) {
                    final SaleBillDeliverFragment fragment = ((SaleBillDeliverFragment) mFragments.get(i));
                    final int deliverType = fragment.getBillTypetab();
                    if (type == deliverType) {
                        String billType = CommonService.getBillTypeStr(fragment.getBillTypetab());
                        Long workOperId = null;
                        try {
                            if (StringUtils.isNotEmpty(DeliverAndSignActivity.this.workOperId)) {
                                workOperId = Long.valueOf(DeliverAndSignActivity.this.workOperId);
                            }
                            showProgressDialog();
                            CommonService.getInstance().doGetDeliverBillListByType(pAddrLng,pAddrLat,billType, workOperId,
                                    startDateStr, endDateStr, startRec,consumerId,supplierId, new CommonHandler(i) {
                                        @Override
                                        public void handleMessage(Message msg1) {
                                            switch (msg1.what) {
                                                case 3: {
                                                    CommonService.DeliverList list1 = (CommonService.DeliverList) msg1.obj;
                                                    doLoadBillList(deliverType, getId(), list1);
                                                    dismissProgressDialog();
                                                }
                                                break;
											case 4:
												dismissProgressDialog();
												showToast(getString(R.string.msg_request_iserr));
											break;
											case Integer.MIN_VALUE:
												showToast(getString(R.string.msg_net_iserr));
												dismissProgressDialog();
											break;
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Paging request for the custom range, with the dates passed in; null fragments are skipped
     * before the cast.
     */
    private void getBillListOnfresh(int startRec, final int type, String startDate, String endDate) {
        if (mFragments != null) {
            if (mFragments.size() > 0) {
                for (int i = 0; i < mFragments.size(); i++) {
                    if (mFragments.get(i) != null) {
                        final SaleBillDeliverFragment fragment = ((SaleBillDeliverFragment) mFragments.get(i));
                        final int deliverType = fragment.getBillTypetab();
                        if (type == deliverType) {
                            String billType = CommonService.getBillTypeStr(fragment.getBillTypetab());
                            Long workOperId = null;
                            try {
                                if (StringUtils.isNotEmpty(DeliverAndSignActivity.this.workOperId)) {
                                    workOperId = Long.valueOf(DeliverAndSignActivity.this.workOperId);
                                }
                                showProgressDialog();
                                CommonService.getInstance().doGetDeliverBillListByType(pAddrLng,pAddrLat,billType, workOperId,
                                        startDate, endDate, startRec,consumerId,supplierId, new CommonHandler(i) {
                                            @Override
                                            public void handleMessage(Message msg1) {
                                                switch (msg1.what) {
                                                    case 3: {
                                                        CommonService.DeliverList list1 = (CommonService.DeliverList) msg1.obj;
                                                        doLoadBillList(deliverType, getId(), list1);
                                                        // Drops any queued message with the same code and
                                                        // object from this handler once the list has been
                                                        // applied.
                                                        removeMessages(msg1.what, msg1.obj);
                                                        dismissProgressDialog();
                                                    }
                                                    break;
												case 4:
													dismissProgressDialog();
													showToast(getString(R.string.msg_request_iserr));
												break;
												case Integer.MIN_VALUE:
													showToast("网络错误");
													dismissProgressDialog();
												break;
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                Log.e(TAG, "error = " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The start and end date views exist only in the query dialog, which registers this
        // activity as their listener.
        switch (v.getId()) {
		   case R.id.navbar_back_btn:
			   finish();
			   // The slide-out animation is set right after finish, the same as in onBackPressed.
			   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			   break;
           case R.id.navbar_right_btn:
               titlePopup.show(v, 10);
               break;
           case R.id.tv_enddate://查询时间选择
               doShowDatePickerDialog(ViewAllBillActivity.DateType.OTHER_END.getType());
               break;
           case R.id.tv_startdate:
               doShowDatePickerDialog(ViewAllBillActivity.DateType.OTHER_START.getType());
               break;
           case R.id.navbar_right_more:
               goToFilterActivity();
               break;
           default:
               break;
       }
    }

    /**
     * Shows the custom range dialog. Its date fields are kept in the activity's fields so the
     * picker callback can write into them. The dialog closes only after a query is sent.
     */
    private void doShowQueryDateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_querydate, null);
        builder.setView(view);
        builder.setTitle(getString(R.string.text_querydate));
        this.tvStartdate = (TextView) view.findViewById(R.id.tv_startdate);
        this.tvEnddate = (TextView) view.findViewById(R.id.tv_enddate);
        Button btnQuery = (Button) view.findViewById(R.id.btn_query);
        this.tvStartdate.setOnClickListener(this);
        this.tvEnddate.setOnClickListener(this);

        final AlertDialog dialog = builder.create();
        dialog.show();

        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startdate = DeliverAndSignActivity.this.tvStartdate.getText().toString();
                String enddate = DeliverAndSignActivity.this.tvEnddate.getText().toString();
                // Checks run only when both dates are filled: start must not be after end, and
                // neither may be after today; equal dates pass because Date.after is strict. A
                // failed check shows a toast and keeps the dialog open. If either date is empty,
                // the strings are used unchecked.
                if (StringUtils.isNotEmpty(startdate) && StringUtils.isNotEmpty(enddate)) {
                    Date stdate = Utils.parseDateFormat(startdate, "yyyy-MM-dd");
                    Date eddate = Utils.parseDateFormat(enddate, "yyyy-MM-dd");
                    if (stdate.after(eddate)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                    Date today = Utils.getTodayDate();
                    if (stdate.after(today)) {
                        showToast(getString(R.string.msg_query_startdate));
                        return;
                    }
                    if (eddate.after(today)) {
                        showToast(getString(R.string.msg_query_enddate));
                        return;
                    }
                    if (stdate.after(eddate)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                }
                startDateStr = startdate;
                endDateStr = enddate;
                getBillList(1, startDateStr, endDateStr);
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes the picked date string into the start field for OTHER_START and into the end field
     * for any other type; only message code 1 carries a date.
     */
    private void doShowDatePickerDialog(final int dateType) {
        ViewUtils.showDatePickerDialog(this, new MyHandler(){
            @Override
            public void onHandleMessage(Message msg) {
                if(msg.what == 1){
                    String date = (String) msg.obj;
                    if (dateType == ViewAllBillActivity.DateType.OTHER_START.getType()) {
                        tvStartdate.setText(date);
                    } else {
                        tvEnddate.setText(date);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-out animation as the back button.
        super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Maps the rights id to a tab: BILL_14 gives the unsigned tab and BILL_15 the signed tab, both
     * carrying intentType. Any other id gets a plain Fragment, which the loaders' casts to
     * SaleBillDeliverFragment would reject.
     */
    private Fragment createFragmentForBillDeliver(int billId) {
        if (AllRights.RightId.BILL_14.getId() == billId) {
            Fragment fragment = new SaleBillDeliverFragment();
            ((SaleBillDeliverFragment) fragment).setBillTypetab(Constants.BillType.UNSIGN_ORDER.getValue());
            ((SaleBillDeliverFragment) fragment).setIntentType(intentType);
            return fragment;
        } else if (AllRights.RightId.BILL_15.getId() == billId) {
            Fragment fragment = new SaleBillDeliverFragment();
            ((SaleBillDeliverFragment) fragment).setBillTypetab(Constants.BillType.SIGNED_ORDER.getValue());
            ((SaleBillDeliverFragment) fragment).setIntentType(intentType);
            return fragment;
        }
        return new Fragment();
    }

    /**
     * Applies one response to the tab at tabIndex. The title becomes the status label plus the
     * total, and the adapter refresh pushes it to the tabs. The fragment then stops its refresh
     * indicator, shows the total and amount, and replaces or extends its bill list. A bill type
     * other than the two tabs leaves the title empty.
     */
    private void doLoadBillList(int billtab, int tabIndex, final CommonService.DeliverList billList) {
		String count = "";
		if (billtab == Constants.BillType.UNSIGN_ORDER.getValue()) {
			count = getString(R.string.text_deliver_unsign) + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
		} else if (billtab == Constants.BillType.SIGNED_ORDER.getValue()) {
			count = getString(R.string.text_deliver_signed) + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
		}
        mFragmentTitles.set(tabIndex, count);//设置到TAB标签数量显示
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (mFragments != null && mFragments.size() > tabIndex) {
                if (mFragments.get(tabIndex) != null) {
                    ((SaleBillDeliverFragment) mFragments.get(tabIndex)).stopFresh();//停止更多操作
                    // A total of Integer.MIN_VALUE skips the summary, leaving the previous total
                    // and amount shown.
                    if (billList.getTotal() != Integer.MIN_VALUE) {
                        String money = com.calnoren.saas.commons.Utils.formatMoney(billList.getTotalAmount());
                        ((SaleBillDeliverFragment) mFragments.get(tabIndex)).setTotalForBillSummary(billList.getTotal(), money);
                    }
                    if (isOnFresh) {
                        ((SaleBillDeliverFragment) mFragments.get(tabIndex)).getSaleBills().addAll(billList.getDeliverList());//加载更多时使用
                    } else {
                        ((SaleBillDeliverFragment) mFragments.get(tabIndex)).setSaleBills(billList.getDeliverList());//处理第一次进来时的加载事件
                    }
                    ((SaleBillDeliverFragment) mFragments.get(tabIndex)).notifyAdapter();
                    // Reset after each response so only the response to a paging call appends.
                    isOnFresh = false;
                }
            }
        }
    }

    /**
     * Customer and supplier picks set their filter and reload page one with the current dates; a
     * missing supplier object clears the supplier filter to null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode
				&& resultCode == Constants.CUSTOMER_RESULTCODE) {
			consumerId = data.getStringExtra("id");
			getBillList(1, startDateStr, endDateStr);
		}
		if (data != null && Constants.SUPPLIER_REQUESTCODE == requestCode
				&& resultCode == Constants.SUPPLIER_RESULTCODE) {
			Supplier suppler = (Supplier) data.getSerializableExtra("RESULT_SUPPLER");
			if(suppler != null){
				supplierId = String.valueOf(suppler.getId());
			}else {
				supplierId = null;
			}
			getBillList(1, startDateStr, endDateStr);
		}
        // Request code 17 reloads whatever the result; code 18 reloads only on RESULT_OK.
        if (requestCode == 17) {
            getBillList(1, startDateStr, endDateStr);
        } else if (18 == requestCode && resultCode == RESULT_OK) {
            getBillList(1, startDateStr, endDateStr);
        }
    }

    /**
     * Full reload of every tab for the given dates: each fragment goes back to page 1 and the
     * response replaces its list. Null entries are skipped, and the dates are passed as given,
     * null on the first load.
     */
    private void getBillList(int startRec, String startDate, String endDate) {
        isOnFresh = false;
        if (mFragments != null) {
            if (mFragments.size() > 0) {
                try {
                    for (int i = 0; i < mFragments.size(); i++) {
                        if (mFragments.get(i) != null) {
                            SaleBillDeliverFragment fragment = ((SaleBillDeliverFragment) mFragments.get(i));
                            fragment.setPage(1);
                            final int deliverType = fragment.getBillTypetab();
                            String billType =  CommonService.getBillTypeStr(fragment.getBillTypetab());
                            Long workOperId = null;
                            if (StringUtils.isNotEmpty(DeliverAndSignActivity.this.workOperId)) {
                                workOperId = Long.valueOf(DeliverAndSignActivity.this.workOperId);
                            }
                            showProgressDialog();
                            CommonService.getInstance().doGetDeliverBillListByType(pAddrLng,pAddrLat,billType, workOperId,
                                    startDate, endDate, startRec,consumerId,supplierId, new CommonHandler(i) {
                                        @Override
                                        public void handleMessage(Message msg1) {
                                            switch (msg1.what) {
                                                case 3: {
                                                    CommonService.DeliverList list1 = (CommonService.DeliverList) msg1.obj;
                                                    doLoadBillList(deliverType, getId(), list1);
                                                    dismissProgressDialog();
                                                }
                                                break;
                                                case 4:
                                                    dismissProgressDialog();
                                                    showToast(getString(R.string.msg_request_iserr));
                                                    break;
                                                case Integer.MIN_VALUE:
                                                    showToast(getString(R.string.msg_net_iserr));
                                                    dismissProgressDialog();
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Only today and yesterday rewrite the date strings, both to the same day; any other type,
     * including -1 and OTHER, leaves the custom range alone.
     */
    private void setDate(int dateType) {
        if (dateType == ViewAllBillActivity.DateType.YESTODAY.getType()) {
            Calendar calDayAfter = Calendar.getInstance();
            calDayAfter.add(Calendar.DAY_OF_MONTH, -1);
            String currentDate = Utils.parseDate(calDayAfter.getTime(), "yyyy-MM-dd");
            startDateStr = currentDate;
            endDateStr = currentDate;
        } else if (dateType == ViewAllBillActivity.DateType.TODAY.getType()) {
            Calendar calDayAfter = Calendar.getInstance();
            calDayAfter.add(Calendar.DAY_OF_MONTH, 0);
            String currentDate = Utils.parseDate(calDayAfter.getTime(), "yyyy-MM-dd");
            startDateStr = currentDate;
            endDateStr = currentDate;
        }
    }

    private String getRightName(int nameResId) {
        return getString(nameResId);
    }

    /**
     * Assigned in doSetViewPage; doLoadBillList checks it for null before refreshing the titles.
     */
    FragmentAdapter adapter;

    /**
     * Serves the fragments in mFragments and the titles in mFragmentTitles by position, and writes
     * back into mFragments the instance the pager actually shows.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Rebuilds a missing fragment from billids at the same position; billids.get runs even
         * when the fragment exists, so billids must be at least as long as mFragments.
         */
        @Override
        public Fragment getItem(int i) {
            String title = mFragmentTitles.get(i);
            Integer billid = billids.get(i);
            if (mFragments.get(i) == null) {
                mFragments.set(i, DeliverAndSignActivity.this.createFragmentForBillDeliver(billid));
            }
            return mFragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After a recreation the pager hands back the fragment it restored, which lacks the
            // tab settings that createFragmentForBillDeliver gave the one it replaces.
            if (fragment instanceof SaleBillDeliverFragment && mFragments.get(position) instanceof SaleBillDeliverFragment) {
                ((SaleBillDeliverFragment) fragment).setBillTypetab(((SaleBillDeliverFragment) mFragments.get(position)).getBillTypetab());
                ((SaleBillDeliverFragment) fragment).setIntentType(intentType);
            }
            // Storing the pager's instance lets doLoadBillList and the loaders reach the fragment
            // on screen rather than the one created in doSetViewPage.
            mFragments.set(position, fragment);
            return fragment;
        }

        /**
         * Two pages, since doSetViewPage adds exactly two fragments and nothing later adds more.
         */
        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * Returns the titles that doLoadBillList rewrites with the totals; notifyDataSetChanged
         * makes the tabs pick them up.
         */
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}
