/*
 * Shows a customer's historical bills in four tabs (sales, orders, returns, rejected orders), each
 * a HistoryBillViewFragment, over a date window picked from a popup or a custom-date dialog. Every
 * tab reload goes through getBillList, which sends one request per fragment through CommonService;
 * each reply (message code 3) is routed by bill type into doLoadBillList, which rewrites that
 * tab's title and list. The fields startDateStr and endDateStr are shared by the date setters and
 * every request. Single-tab paging goes through onGetBillList, which sets isOnFresh so the next
 * loaded page is appended rather than replacing the list.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitleChartPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 历史票据
 */
public class HistoryBillActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HistoryBillActivity";
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.navbar_right_btn)
    TextView navbarRightBtn;
    @BindView(R.id.navbar_right_more)
    ImageView navbarRightMore;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    //右侧按钮的导航弹出框组件
    private TitleChartPopup titlePopup;
    //起始日期和结束日期
    private String startDateStr = "";
    /**
     * Throughout this class startDateStr holds the later bound (today for presets) and endDateStr
     * the earlier one; requests pass endDateStr first, then startDateStr.
     */
    private String endDateStr = "";
    /**
     * Compared with BillDeliver in doLoadBillList to decide whether a money total is shown;
     * nothing in this class assigns it after this initial value.
     */
    private int intentType = Integer.MIN_VALUE;
    FragmentAdapter adapter;
    /**
     * billids, mFragments and mFragmentTitles are parallel lists: the same index refers to the
     * same tab, in the order built by setupViewPage.
     */
    private List<Integer> billids = new ArrayList<Integer>();
    private List<Fragment> mFragments;
    private List<String> mFragmentTitles;
    private String customerIdStr = null;
    private String supplierIdStr = null;
    /**
     * Set by onGetBillList before a paging request; doLoadBillList reads it to append instead of
     * replace, then clears it.
     */
    private boolean isOnFresh = false;

    private View backUp;

    //日期下拉的类型
    public enum DateType {
        /**
         * The integer values are stored as the tag of rightBtn and passed to setDate; OTHER_START
         * and OTHER_END only tell doShowDatePickerDialog which text view to fill.
         */
        MONTH(0), QUARTER(1), HALF_YEAR(2), OTHER(3), OTHER_START(4), OTHER_END(5);

        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private DateType(int type) {
            this.type = type;
        }
    }


    /**
     * Without a customer ID, onCreate returns before initView, so no fragments exist and the later
     * load methods do nothing because they check mFragments first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_history_bill));

        setContentView(R.layout.activity_history_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        customerIdStr = getIntent().getStringExtra("CURENT_CUSTOMER_ID");
        if (customerIdStr == null || customerIdStr.equals("")) {
            showToast("客户ID为空");
            return;
        }
        supplierIdStr = getIntent().getStringExtra("CURENT_SUPPLIER_ID");
        initView();

    }

    public void initView() {
        mFragments = new ArrayList<Fragment>();
        mFragmentTitles = new ArrayList<String>();
        this.setNavTitle(R.string.text_history_bill);

        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        navbarRightBtn.setVisibility(View.VISIBLE);
        navbarRightBtn.setOnClickListener(this);

        //设置Viewpage
        setupViewPage();
        doInitNavigtorForBillSummary();
        if (getIntent().getBooleanExtra("isFromVisit", false)) {
            String visitDateTime = getIntent().getStringExtra("DateTime");
            // Both bounds equal the visit date, a one-day range. The OTHER tag keeps a later
            // refresh from recomputing either bound.
            startDateStr = endDateStr = visitDateTime;
            rightBtn.setText(R.string.text_other);
            rightBtn.setTag(DateType.OTHER.getType());
            getBillList(1);
        } else {
            //初始化默认加载数据
            setDate(DateType.MONTH.getType());
        }
        getBillList(1);
    }

    /**
     * Configures the date-range button as a popup trigger with four entries; the button's tag
     * always holds the DateType value of the range in use, which onGetBillList later reads.
     */
    void doInitNavigtorForBillSummary() {
        LinearLayout.LayoutParams selbtnLay = new LinearLayout.LayoutParams(this.rightBtn.getLayoutParams());
        selbtnLay.leftMargin = 5;
        this.rightBtn.setLayoutParams(selbtnLay);

        this.rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        this.rightBtn.setVisibility(View.VISIBLE);
        this.rightBtn.setOnClickListener(this);
        //设置默认是近1个月
        rightBtn.setText(R.string.text_chart_1_month);
        rightBtn.setTag(DateType.MONTH.getType());

        this.titlePopup = new TitleChartPopup(HistoryBillActivity.this, -2, -2);
        this.titlePopup.addAction(new ActionItem(this, this.getString(R.string.text_chart_1_month)));//近1个月
        this.titlePopup.addAction(new ActionItem(this, this.getString(R.string.text_chart_1_quarter)));//近一季度
        this.titlePopup.addAction(new ActionItem(this, this.getString(R.string.text_chart_half_year)));//近半年
        this.titlePopup.addAction(new ActionItem(this, this.getString(R.string.text_chart_other)));//自定义
        // Items are matched by their displayed title text. Each preset updates the label, tag and
        // date bounds and reloads every tab; the custom entry only opens the dialog, and reloading
        // waits for its query button.
        this.titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {

                if (item.mTitle.equals(getString(R.string.text_chart_1_month))) {//近1月
                    rightBtn.setText(R.string.text_chart_1_month);
                    rightBtn.setTag(DateType.MONTH.getType());
                    setDate(DateType.MONTH.getType());
                    getBillList(1);
                }
                if (item.mTitle.equals(getString(R.string.text_chart_1_quarter))) {//近1季度
                    rightBtn.setText(R.string.text_chart_1_quarter);
                    rightBtn.setTag(DateType.QUARTER.getType());
                    setDate(DateType.QUARTER.getType());
                    getBillList(1);
                }
                if (item.mTitle.equals(getString(R.string.text_chart_other))) {//自定义
                    rightBtn.setText(R.string.text_other);
                    rightBtn.setTag(DateType.OTHER.getType());
                    doShowQueryDateDialog();//弹出一个日期确认对话框

                }
                if (item.mTitle.equals(getString(R.string.text_chart_half_year))) {//近半年
                    rightBtn.setText(R.string.text_chart_half_year);
                    rightBtn.setTag(DateType.HALF_YEAR.getType());
                    setDate(DateType.HALF_YEAR.getType());
                    getBillList(1);
                }
            }
        });
    }

    /**
     * 根据客户获取票据列表
     *
     * @param pageIndex 页码
     */
    void getBillList(int pageIndex) {
        // Reloads all tabs: each fragment is reset to page 1 and sent its own request for its bill
        // types. A progress dialog is shown once per request and dismissed as each reply arrives.
        if (mFragments != null && mFragments.size() > 0) {
            try {

                for (int i = 0; i < mFragments.size(); i++) {
                    // The cast holds only for fragments made by createFragment for a known right
                    // ID; any failure inside the loop is caught and logged, stopping the remaining
                    // requests.
                    HistoryBillViewFragment billViewFragment = (HistoryBillViewFragment) mFragments.get(i);
                    // Captured as final so the asynchronous reply is routed to the right tab even
                    // though the loop index moves on.
                    final int type = billViewFragment.getBillTypetab();
                    billViewFragment.setPage(1);
                    String books = CommonService.getBillTypeStr(billViewFragment.getBillTypetab());
                    showProgressDialog();
                    CommonService.getInstance().doGetHistoryBillByConsumer(pageIndex, customerIdStr, books, endDateStr, startDateStr, new CommonHandler(i) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only message code 3 is handled; replies with other codes leave the
                            // list unchanged and the progress dialog open.
                            if (msg.what == 3) {
                                CommonService.BillList billList = (CommonService.BillList) msg.obj;
                                doLoadBillList(type, billList);
                                dismissProgressDialog();
                            }
                        }
                    });

                }
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }

        }
    }

    /**
     * 自定义日期确定对话框
     */
    private void doShowQueryDateDialog() {
        // The dialog's two date fields are stored in the activity's tvStartdate and tvEnddate, so
        // the date picker callback writes into whichever dialog was opened most recently.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_querydate, null);// 动态生成View
        builder.setView(v);
        builder.setTitle(getString(R.string.text_querydate));
        tvStartdate = (TextView) v.findViewById(R.id.tv_startdate);
        tvEnddate = (TextView) v.findViewById(R.id.tv_enddate);
        Button btnQuery = (Button) v.findViewById(R.id.btn_query);
        tvStartdate.setOnClickListener(this);
        tvEnddate.setOnClickListener(this);
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnQuery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String startDateStr = tvStartdate.getText().toString();
                String endDateStr = tvEnddate.getText().toString();
                // The checks run only when both fields have text. If either is empty, the texts
                // are stored as they are and a reload still runs.
                if (StringUtils.isNotEmpty(startDateStr) && StringUtils.isNotEmpty(endDateStr)) {
                    Date startDate = Utils.parseDateFormat(startDateStr, "yyyy-MM-dd");
                    Date endTime = Utils.parseDateFormat(endDateStr, "yyyy-MM-dd");
                    if (startDate.after(endTime)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                    //日期不能选择当前之后的日期
                    Date today = Utils.getTodayDate();
                    // Rejects a start or end date later than Utils.getTodayDate(); a start after
                    // the end was already rejected above.
                    if (startDate.after(today)) {
                        showToast(getString(R.string.msg_query_startdate));
                        return;
                    }
                    if (endTime.after(today)) {
                        showToast(getString(R.string.msg_query_enddate));
                        return;
                    }
                    //结束时间要大于开始时间
                    if (startDate.after(endTime)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                }

                // The chosen end date goes into startDateStr and the chosen start into endDateStr,
                // keeping the later-bound-first convention that setDate uses.
                String sTime = tvStartdate.getText().toString();
                String eTime = tvEnddate.getText().toString();
                HistoryBillActivity.this.startDateStr = eTime;
                HistoryBillActivity.this.endDateStr = sTime;
                getBillList(1);
                dialog.dismiss();
            }

        });

    }

    /**
     * 设置tab页内容内容
     */
    void setupViewPage() {

        //销售单
        billids.add(AllRights.RightId.BILL_02.getId());
        mFragmentTitles.add(AllRights.RightId.BILL_02.getDesc());
        // Positions 0 to 3 become sales, order, return and rejected-order tabs; doLoadBillList
        // relies on this order when it maps a bill type to a position.
        mFragments.add(createFragment(AllRights.RightId.BILL_02.getId()));

        //订单
        billids.add(AllRights.RightId.BILL_01.getId());
        mFragmentTitles.add(AllRights.RightId.BILL_01.getDesc());
        mFragments.add(createFragment(AllRights.RightId.BILL_01.getId()));

        //退货单
        billids.add(AllRights.RightId.BILL_03.getId());
        mFragmentTitles.add(AllRights.RightId.BILL_03.getDesc());
        mFragments.add(createFragment(AllRights.RightId.BILL_03.getId()));

        //拒收订单
        billids.add(AllRights.RightId.BILL_09.getId());
        mFragmentTitles.add(AllRights.RightId.BILL_09.getDesc());
        mFragments.add(createFragment(AllRights.RightId.BILL_09.getId()));


        // The ViewPager draws fragments and titles from the parallel lists through
        // FragmentAdapter; the page listener performs no actions.
        adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // TabLayout takes its labels from getPageTitle, so the titles that doLoadBillList rewrites
        // appear after adapter.notifyDataSetChanged().
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 填充订单列表数据到各个Fragment
     *
     * @param billType 账单类型
     * @param billList 账单列表
     */
    private void doLoadBillList(int billType, CommonService.BillList billList) {

        int oType;
        String oTitle = "";
        // Maps the bill type to its tab position, matching setupViewPage: NORMAL 0, ORDER 1,
        // REJECTED 2, REJECTED_ORDER 3. Any other type is ignored.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            oType = 0;
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            oType = 1;
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            oType = 2;
        } else if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            oType = 3;
        } else {
            return;
        }

        // Each title is a base label, plus a count suffix unless the total is Integer.MIN_VALUE,
        // which marks "no total". For example, a reply with total 12 gives the base label followed
        // by the suffix formatted with "12".
        if (billType == Constants.BillType.ORDER.getValue()) {
            oTitle = getString(R.string.array_list_title2);
            if (billList.getTotal() != Integer.MIN_VALUE)
                oTitle += getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));

        } else if (billType == Constants.BillType.NORMAL.getValue()) {
            oTitle = getString(R.string.array_list_title1);
            if (billList.getTotal() != Integer.MIN_VALUE)
                oTitle += getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            oTitle = getString(R.string.array_list_title3);
            if (billList.getTotal() != Integer.MIN_VALUE)
                oTitle += getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            oTitle = getString(R.string.lable_rejetedorder_title);
            if (billList.getTotal() != Integer.MIN_VALUE)
                oTitle += getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        }

        List<SaleBill> billLst = billList.getSaleBillList();

        // The title is replaced before the adapter is notified, so the tab label refreshes in the
        // same pass.
        mFragmentTitles.set(oType, oTitle);
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            String totalStr = null;
            // Guards against a short or null slot; if it fails, the list is not updated and
            // isOnFresh stays set.
            if (mFragments != null && mFragments.size() > oType && mFragments.get(oType) != null) {
                ((HistoryBillViewFragment) mFragments.get(oType)).stopFresh();
                if (billList.getTotal() != Integer.MIN_VALUE) {
                    // A money total is passed only for the BillDeliver intent type and a non-empty
                    // page; otherwise totalStr stays null.
                    if (intentType == Constants.IntentType.BillDeliver.getValue() && billLst != null && billLst.size() != 0) {
                        totalStr = Utils.formatMoney(billList.getTotalAmount());
                    }
                    ((HistoryBillViewFragment) mFragments.get(oType)).setTotalForBillSummary(billList.getTotal(), totalStr);
                }
                // A paging reply appends its bills to the fragment's current list; a full reload
                // replaces the list.
                if (isOnFresh) {
                    ((HistoryBillViewFragment) mFragments.get(oType)).getSaleBills().addAll(billLst);
                } else {
                    ((HistoryBillViewFragment) mFragments.get(oType)).setSaleBills(billLst);
                }
                ((HistoryBillViewFragment) mFragments.get(oType)).notifyAdapter();
                isOnFresh = false;
            }
        }

    }

    /**
     * Loads one page for the single tab whose bill type equals type, appending the result. It
     * returns false when the range button has no tag, or when the tag cannot be read as an
     * Integer; in that case isOnFresh is cleared again.
     */
    public boolean onGetBillList(int pageIndex, int type) {
        if (rightBtn.getTag() != null) {
            try {
                int numtype = (Integer) rightBtn.getTag();
                isOnFresh = true;
                getBillListOnRefresh(pageIndex, type);
                // The request above has already read the current bounds; recomputing a preset
                // window afterwards moves it to the present for the next request. A custom range
                // is kept as chosen.
                if (numtype != DateType.OTHER.getType())
                    setDate(numtype);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                isOnFresh = false;
            }
        }
        return false;
    }

    /**
     * The second parameter is a bill type: only the fragment whose getBillTypetab() matches it is
     * queried, and the page index is sent as given.
     */
    private void getBillListOnRefresh(int pageIndex, int isSubmit) {
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                HistoryBillViewFragment billFragment = (HistoryBillViewFragment) mFragments.get(i);
                final int billType = billFragment.getBillTypetab();
                if (isSubmit == billType) {
                    String billTypes = CommonService.getBillTypeStr(billFragment.getBillTypetab());
                    try {
                        //预处理显示进度条
                        showProgressDialog();
                        CommonService.getInstance().doGetHistoryBillByConsumer(pageIndex, customerIdStr, billTypes, endDateStr, startDateStr, new CommonHandler(i) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 3) {
                                    CommonService.BillList billList = (CommonService.BillList) msg.obj;
                                    doLoadBillList(billType, billList);
                                    dismissProgressDialog();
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

    /**
     * 显示时间框
     */
    private void doShowDatePickerDialog(final int type) {
        // The picker posts the chosen date as a string with message code 1; other codes are
        // ignored.
        ViewUtils.showDatePickerDialog(this, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (msg.what == 1) {
                    String message = (String) msg.obj;
                    // Every type other than OTHER_START fills the end-date field.
                    if (type == DateType.OTHER_START.getType())
                        tvStartdate.setText(message);
                    else
                        tvEnddate.setText(message);
                }
            }
        });
    }

    TextView tvStartdate;
    TextView tvEnddate;

    /**
     * Shared handler for the back button, the range button and the two date fields of the custom
     * dialog, dispatched by view ID.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                titlePopup.show(v, 10);
                break;
            case R.id.tv_startdate:
                doShowDatePickerDialog(DateType.OTHER_START.getType());
                break;
            case R.id.tv_enddate:
                doShowDatePickerDialog(DateType.OTHER_END.getType());
                break;
            default:
                break;
        }

    }

    /**
     * 创建Fragment
     */
    private Fragment createFragment(int rightId) {
        // Creates one HistoryBillViewFragment per known right ID, set to the history intent type
        // and the bill type for that tab.
        if (AllRights.RightId.BILL_01.getId() == rightId) {//订单
            HistoryBillViewFragment billViewFragment = new HistoryBillViewFragment();
            billViewFragment.setIntentType(Constants.IntentType.VIEW_HISTORY.getValue());
            billViewFragment.setBillTypetab(Constants.BillType.ORDER.getValue());
            return billViewFragment;
        } else if (AllRights.RightId.BILL_02.getId() == rightId) {//销售单
            HistoryBillViewFragment billViewFragment = new HistoryBillViewFragment();
            billViewFragment.setIntentType(Constants.IntentType.VIEW_HISTORY.getValue());
            billViewFragment.setBillTypetab(Constants.BillType.NORMAL.getValue());
            return billViewFragment;
        } else if (AllRights.RightId.BILL_09.getId() == rightId) {//拒收订单
            HistoryBillViewFragment billViewFragment = new HistoryBillViewFragment();
            billViewFragment.setIntentType(Constants.IntentType.VIEW_HISTORY.getValue());
            billViewFragment.setBillTypetab(Constants.BillType.REJECTED_ORDER.getValue());
            return billViewFragment;
        } else if (AllRights.RightId.BILL_03.getId() == rightId) {//退货单
            HistoryBillViewFragment billViewFragment = new HistoryBillViewFragment();
            billViewFragment.setIntentType(Constants.IntentType.VIEW_HISTORY.getValue());
            billViewFragment.setBillTypetab(Constants.BillType.REJECTED.getValue());
            return billViewFragment;
        }
        // Any other right ID yields a plain Fragment that carries no bill type.
        return new Fragment();
    }


    /**
     * Serves pages from mFragments and titles from mFragmentTitles, so their sizes and order must
     * match billids.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            Integer id = billids.get(position);
            // A null slot is rebuilt from the right ID at the same index of billids and stored, so
            // later casts by position see the new fragment.
            if (mFragments.get(position) == null) {
                mFragments.set(position, createFragment(id));
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the same slide-out animation as the navigation back button.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    /**
     * 设置起始日期
     */
    private void setDate(int numberType) {
        // Always sets startDateStr to today. For MONTH, QUARTER and HALF_YEAR it sets endDateStr
        // to today moved back 1, 3 or 6 months. Any other type leaves endDateStr unchanged.
        Calendar calendar = Calendar.getInstance();
        startDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        // Calendar.add clamps the day of month. For example, going back one month from the 31st of
        // a month lands on the 30th when the previous month has 30 days.
        if (numberType == DateType.MONTH.getType()) {
            calendar.add(Calendar.MONTH, -1);
            endDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        } else if (numberType == DateType.QUARTER.getType()) {
            calendar.add(Calendar.MONTH, -3);
            endDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        } else if (numberType == DateType.HALF_YEAR.getType()) {
            calendar.add(Calendar.MONTH, -6);
            endDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        }
    }
}
