/*
 * Shows a paged list of cloud bills fetched from the server and lets the user select some and send
 * them in one batch. The filters live in fields: the date strings, mpState, billType, deliverType,
 * the customer id kept as the tag of mTvCustomer, and the checked time radio button. Each menu or
 * reset handler updates its field and calls onSearch, which reads every filter into one request
 * map. Selection is stored on the CloudBill items inside the adapter, updateSendBtn derives
 * isSendAvailable from it, and onSend posts the selected ids and then reloads the first page.
 * Pulling up from the bottom appends the next page using the page counter.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pickerview.TimePopupWindow;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.CloudAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.server.CloudBill;
import com.calnoren.saas.right.view.TextViewOnRight;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;
import com.calnoren.saas.view.dropdownmenu.ConstellationAdapter;
import com.calnoren.saas.view.dropdownmenu.DropDownMenu;
import com.calnoren.saas.view.dropdownmenu.ListDropDownAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as the adapter's listener for row selection and bill tracking, and as the refresh layout's
 * listener for bottom pulls.
 */
public class CloudBillActivity extends BaseActivity
        implements CloudAdapter.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * ButterKnife fills these view fields in onCreate once the layout is set, so they are null
     * until ButterKnife.bind runs.
     */
    @BindView(R.id.navbar_back_btn)
    TextView mNavbarBackBtn;
    @BindView(R.id.navbar_title_text)
    TextView mNavbarTitleText;
    @BindView(R.id.navbar_right_btn)
    TextViewOnRight mNavbarRightBtn;
    @BindView(R.id.navbar_right_more)
    ImageButton mNavbarRightMore;
    @BindView(R.id.navbar_title_text_small)
    TextView mNavbarTitleTextSmall;
    @BindView(R.id.drop_menu)
    DropDownMenu mDropDownMenu;
    @BindView(R.id.tv_time_start)
    TextView mTvTimeStart;
    @BindView(R.id.tv_time_end)
    TextView mTvTimeEnd;
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    @BindView(R.id.rl_select_custom)
    RelativeLayout mRlSelectCustom;
    @BindView(R.id.tv_customer)
    TextView mTvCustomer;
    @BindView(R.id.iv_clear_customer)
    ImageView mIvClearCustomer;
    @BindView(R.id.ll_sele_coustom)
    LinearLayout mLlSeleCoustom;
    @BindView(R.id.rb_deal_time)
    RadioButton mRbDealTime;
    @BindView(R.id.rb_send_time)
    RadioButton mRbSendTime;
    @BindView(R.id.rv_bills)
    RecyclerView mRvBills;
    @BindView(R.id.rb_all)
    CheckBox mCbAll;
    @BindView(R.id.btn_send)
    Button mBtnSend;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;

    @BindView(R.id.nested_scrollView)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyrefreshlayout;

    /**
     * The index of each tab title matches the order of popupViews, and the reset methods use
     * headers[0], headers[1] and headers[2] to restore each tab's title.
     */
    private String headers[] = {"单据状态", "单据类型", "配送方式"};

    private List<View> popupViews = new ArrayList<>();
    private ConstellationAdapter stateAdapter;
    private ListDropDownAdapter typeAdapter;
    private ListDropDownAdapter deliverAdapter;

    /**
     * The same position indexes both the state grid's adapter and the label passed to
     * CommonService.getCloudBillId, so this list defines the labels and their ids together.
     */
    private List<String> billStates = CommonService.getCloudBillTypes();
    /**
     * The click handlers map position 0 to billType 0 and position 1 to billType 1, so reordering
     * this array changes which type is requested.
     */
    private String billTypes[] = {"销售订单", "退货订单"};
    /**
     * Position 0 becomes deliverType 4 and position 1 becomes deliverType 2 in the delivery click
     * handler.
     */
    private String deliverMethods[] = {"云配", "自配"};

    /**
     * Both dates are kept as "yyyy-MM-dd HH:mm" strings, sent to the server as they are, and
     * parsed back to Date for the pickers and range checks.
     */
    private String startDate;
    private String endDate;

    private CloudAdapter mCloudAdapter;

    /**
     * Both pickers share this field, and each open replaces it, so a select callback always
     * dismisses the picker it belongs to.
     */
    private TimePopupWindow timePickView;

    /**
     * Only updateSendBtn writes this flag, and onSend checks it before it reads the selected ids.
     */
    private boolean isSendAvailable = false;

    // 配送方式：4 云配，2 自配，-1 不限
    private int deliverType = -1;

    // 单据类型：0 销售订单，1 退货订单，-1 不限
    private int billType = -1;

    // 状态
    private String mpState = "";

    /**
     * Holds the next page to request: a non-append search resets it to 1, and each successful
     * response adds 1, so after the first load it is 2 and a bottom pull asks for page 2.
     */
    int page = 1;
    /**
     * Page size sent as "rows".
     */
    private static final int row = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and initView must run before initData
        // because onSearch uses the adapter, the radio buttons and the customer view.
        setmNameForMobclickAgent("云仓云配");
        setContentView(R.layout.activity_cloud_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        setNavTitle("云仓云配");
        initDefaultDate();

        mNestedScrollView.setNestedScrollingEnabled(false);
        // The first popup is a grid of bill states with its own reset link; the other two popups
        // reuse the cloud_menu layout with a list and a reset link.
        View view = getLayoutInflater().inflate(R.layout.custom_layout, null);
        GridView constellation = (GridView) view.findViewById(R.id.constellation);
        stateAdapter = new ConstellationAdapter(this, billStates);
        constellation.setAdapter(stateAdapter);
        TextView tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetBillState();
            }
        });

        View typeView = getLayoutInflater().inflate(R.layout.cloud_menu, null);
        ListView listView2 = (ListView) typeView.findViewById(R.id.listView);
        listView2.setDividerHeight(0);
        typeAdapter = new ListDropDownAdapter(this, Arrays.asList(billTypes));
        listView2.setAdapter(typeAdapter);
        TextView tv_reset2 = (TextView) typeView.findViewById(R.id.tv_reset);
        tv_reset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetBillType();
            }
        });
        // The default state filter is set before initData, so the very first request is already
        // filtered by it.
        mpState = "notSyncAndFail";
        // 配送方式
        View deliverView = getLayoutInflater().inflate(R.layout.cloud_menu, null);
        ListView listView3 = (ListView) deliverView.findViewById(R.id.listView);
        listView3.setDividerHeight(0);
        deliverAdapter = new ListDropDownAdapter(this, Arrays.asList(deliverMethods));
        listView3.setAdapter(deliverAdapter);
        TextView tv_reset3 = (TextView) deliverView.findViewById(R.id.tv_reset);
        tv_reset3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetDeliverMethod();
            }
        });

        // 单据状态
        constellation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the other two menus, the state handler looks up the server id for the
                // chosen label and searches directly instead of going through a set...Option
                // helper.
                stateAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(billStates.get(position));
                mDropDownMenu.closeMenu();
                mpState = CommonService.getCloudBillId(billStates.get(position));
                onSearch(false);
            }
        });
        //单据类型
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(billTypes[position]);
                mDropDownMenu.closeMenu();
                // Positions 0 and 1 become types 0 and 1, and any other position becomes -1, which
                // onSearch treats as no type filter.
                if (position == 0) {
                    billType = 0;
                } else if (position == 1) {
                    billType = 1;
                } else {
                    billType = -1;
                }
                // setBillTypeOption stores the value again and reloads from page 1.
                setBillTypeOption(billType);
            }
        });
        // 配送方式
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deliverAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(deliverMethods[position]);
                mDropDownMenu.closeMenu();
                // Position 0 maps to 4 and position 1 to 2, matching the codes in the field
                // comment; anything else means no delivery filter.
                if (position == 0) {
                    deliverType = 4;
                } else if (position == 1) {
                    deliverType = 2;
                } else {
                    deliverType = -1;
                }
                setDeliverMethodOption(deliverType);
            }
        });

        // Added in the same order as headers, so the first tab opens the state grid, the second
        // the type list and the third the delivery list.
        popupViews.add(view);
        popupViews.add(typeView);
        popupViews.add(deliverView);

        // An empty, centred container is passed as the menu's content area; the bill list lives in
        // the activity layout, not inside the menu.
        LinearLayout contentView = new LinearLayout(this);
        ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp);
        contentView.setGravity(Gravity.CENTER);

        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
        // The activity receives both the selection callbacks and the track callbacks from the
        // adapter.
        mCloudAdapter = new CloudAdapter(this);
        mRvBills.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRvBills.setAdapter(mCloudAdapter);
        mCloudAdapter.setOnItemClickListener(this);

        // 全选
        mCbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the box is checked but no row on the page can be selected, unchecking it
                // fires this listener again with false, which cancels all selections and calls
                // updateSendBtn a second time.
                if (isChecked) {
                    boolean canAllSelected = mCloudAdapter.canAllSelected();
                }
                if (isChecked) {
                    boolean canAllSelected = mCloudAdapter.canAllSelected();
                    if (!canAllSelected) {
                        showToast("当前页面没有可以选择的单据");
                        mCbAll.setChecked(false);
                    } else {
                        mCloudAdapter.setAllSeleted();
                    }
                } else {
                    mCloudAdapter.cancelAllSelected();
                }

                updateSendBtn();
            }
        });

        // swip refresh layout
        mSwipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Only bottom pulls are acted on in onRefresh.
        mSwipyrefreshlayout.setOnRefreshListener(this);
    }

    private void initData() {
        // The first load replaces the list with page 1 using the default dates and state filter.
        onSearch(false);
    }


    @OnClick({R.id.tv_time_start, R.id.btn_send, R.id.tv_time_end, R.id.navbar_back_btn, R.id.iv_search,
            R.id.rb_deal_time, R.id.rb_send_time, R.id.tv_customer, R.id.iv_clear_customer})
    public void onViewClicked(View view) {
        // Both radio buttons route through switchTimeOption so that they stay mutually exclusive.
        switch (view.getId()) {
            case R.id.btn_send:
                onSend();
                break;
            case R.id.rb_deal_time:
                switchTimeOption(true);
                break;
            case R.id.rb_send_time:
                switchTimeOption(false);
                break;
            case R.id.iv_search:
                onSearch(false);
                break;
            case R.id.tv_time_start:
                showStartDatePicker();
                break;
            case R.id.tv_time_end:
                showEndDatePicker();
                break;
            case R.id.tv_customer:
                selectCustomer();
                break;
            case R.id.iv_clear_customer:
                // Clearing the tag drops consumerId from the next request, but the list is not
                // reloaded until the next search.
                mTvCustomer.setText("");
                mTvCustomer.setTag(null);
                mIvClearCustomer.setVisibility(View.INVISIBLE);
                break;
            case R.id.navbar_back_btn:
                finishThis();
                break;
        }
    }

    private void selectCustomer() {
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        // The chosen customer comes back through onActivityResult with this request code.
        startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying data with the customer request and result codes is applied, so a
        // cancelled picker leaves the current customer in place.
        if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode && resultCode == Constants.CUSTOMER_RESULTCODE) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            // The returned id must be a numeric string, because Long.valueOf throws otherwise;
            // onSearch later turns the tag back into a string for consumerId.
            mTvCustomer.setTag(Long.valueOf(id));
            mTvCustomer.setText(name);
            mIvClearCustomer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 转换按钮状态
     */
    private void switchTimeOption(boolean isChecked) {
        if (mRbDealTime != null && mRbSendTime != null) {
            if (isChecked) {
                mRbSendTime.setChecked(!mRbDealTime.isChecked());
            } else {
                mRbDealTime.setChecked(!mRbSendTime.isChecked());
            }
        }
    }


    private void showStartDatePicker() {
        // A new picker is built on each open and seeded with the current startDate, so it always
        // shows the last accepted value.
        timePickView = new TimePopupWindow(CloudBillActivity.this, TimePopupWindow.Type.ALL);
        timePickView.setCyclic(false);
        timePickView.setWindowTitle("开始时间");
        timePickView.setTime(Utils.parseDateFormat(startDate, "yyyy-MM-dd HH:mm"));
        timePickView.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // Formatting and then parsing drops the seconds, so the comparison with endDate
                // works at minute precision, just as both strings are stored.
                String dateChoose = Utils.parseDate(date, "yyyy-MM-dd HH:mm");
                Date startTime = Utils.parseDateFormat(dateChoose, "yyyy-MM-dd HH:mm");
                Date endTime = Utils.parseDateFormat(endDate, "yyyy-MM-dd HH:mm");
                // An equal time is rejected too, for example a start of 23:59 on the same day as
                // an end of 23:59, so the range always has positive length; the popup stays open
                // for another try.
                if (startTime.getTime() >= endTime.getTime()) {
                    showToast("开始时间不能大于结束时间");
                    return;
                }
                // Accepting only updates the field and the label; the list is not reloaded until
                // the next search.
                timePickView.dismiss();
                startDate = dateChoose;
                mTvTimeStart.setText(startDate);
            }
        });
        timePickView.showAtLocation(mRlRoot, Gravity.BOTTOM, 0, 0);
    }

    private void showEndDatePicker() {
        timePickView = new TimePopupWindow(CloudBillActivity.this, TimePopupWindow.Type.ALL);
        timePickView.setCyclic(false);
        timePickView.setWindowTitle("结束时间");
        // Mirrors the start picker: it is seeded with endDate, and an end at or before the start
        // is rejected with the popup left open.
        timePickView.setTime(Utils.parseDateFormat(endDate, "yyyy-MM-dd HH:mm"));
        timePickView.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                String dateChoose = Utils.parseDate(date, "yyyy-MM-dd HH:mm");
                Date startTime = Utils.parseDateFormat(startDate, "yyyy-MM-dd HH:mm");
                Date endTime = Utils.parseDateFormat(dateChoose, "yyyy-MM-dd HH:mm");
                if (endTime.getTime() <= startTime.getTime()) {
                    showToast("结束时间不能小于开始时间");
                    return;
                }
                timePickView.dismiss();
                endDate = dateChoose;
                mTvTimeEnd.setText(endDate);
            }
        });
        timePickView.showAtLocation(mRlRoot, Gravity.BOTTOM, 0, 0);
    }

    private void initDefaultDate() {
        // The calendar fields are set in GMT+8, so the default range runs from 00:00 seven days
        // back to 23:59 today, for example from day 3 at 00:00 to day 10 at 23:59 when today is
        // day 10. The format drops the seconds, so the end is stored as 23:59.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));  // 东八区
        // 默认开始时间 一周前
        cal.add(Calendar.DAY_OF_YEAR, -7);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        startDate = Utils.parseDate(cal.getTime(), "yyyy-MM-dd HH:mm");

        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));  // 东八区
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        endDate = Utils.parseDate(cal.getTime(), "yyyy-MM-dd HH:mm");
        mTvTimeStart.setText(startDate);
        mTvTimeEnd.setText(endDate);
    }


    private void setBillStateOption() {
    }

    private void setBillTypeOption(int type) {
        // Called from the type handler after billType is already set, so the assignment is a no-op
        // there; the reload from page 1 is what matters.
        billType = type;

        onSearch(false);
    }

    private void setDeliverMethodOption(int deliverType) {
        // The parameter shadows the field, so this.deliverType is needed to store it before
        // reloading from page 1.
        this.deliverType = deliverType;

        onSearch(false);
    }

    private void onResetBillState() {
        // Resets restore the tab title, clear the checked item with -1, restore the field's
        // default and reload page 1. For the state menu the default is "notSyncAndFail" rather
        // than "", so resetting keeps that filter instead of dropping it.
        mDropDownMenu.setTabText(headers[0]);
        stateAdapter.setCheckItem(-1);

        mpState = "notSyncAndFail";
        mDropDownMenu.closeMenu();
        onSearch(false);
    }

    private void onResetBillType() {
        typeAdapter.setCheckItem(-1);
        mDropDownMenu.setTabText(headers[1]);
        mDropDownMenu.closeMenu();
        billType = -1;
        onSearch(false);
    }

    private void onResetDeliverMethod() {
        mDropDownMenu.setTabText(headers[2]);
        deliverAdapter.setCheckItem(-1);
        mDropDownMenu.closeMenu();
        deliverType = -1;
        onSearch(false);
    }

    /**
     * View.setBackground needs API 16, and the annotation silences the lint check for it.
     */
    @SuppressLint("NewApi")
    private void updateSendBtn() {
        // hasSelected reads the flags that onItemSelected and the select-all handlers store on the
        // adapter's items.
        if (mCloudAdapter.hasSelected()) {
            isSendAvailable = true;
            mBtnSend.setBackground(ContextCompat.getDrawable(this, R.color.cloud_send_btn_enabled));
        } else {
            // When nothing is selected the select-all box is unchecked too. This fires its
            // listener, which cancels selections and calls back here once more, and that second
            // call finds the box already unchecked.
            if (mCbAll.isChecked()) {
                mCbAll.setChecked(false);
            }
            isSendAvailable = false;
            mBtnSend.setBackground(ContextCompat.getDrawable(this, R.color.cloud_send_btn_disabled));
        }
    }

    @Override
    public void onItemSelected(int position, boolean isChecked) {
        List<CloudBill> data = mCloudAdapter.getData();
        // Ignores callbacks for an empty list or a position outside it, which can arrive while the
        // data is being replaced.
        if (data == null || data.size() == 0 || position < 0 || position >= data.size()) {
            return;
        }

        // Rows the adapter marks as not selectable keep their state, and the send button is not
        // updated for them.
        if (!data.get(position).isCanSelected()) {
            return;
        }

        data.get(position).setSelected(isChecked);
        updateSendBtn();
    }

    @Override
    public void onBillTrack(CloudBill data) {
        // The tracking screen needs a bill number, so a row without one only shows a toast.
        if (StringUtils.isEmpty(data.getBillNo())) {
            showToast("billNo字段有误");
            return;
        }
        Intent intent = new Intent(this, OrderTrackActivity.class);
        intent.putExtra("intentBillNo", data.getBillNo());
        intent.putExtra("intentTotalAmount", data.getTotalAmount());
        intent.putExtra("intentBillType", data.getBillTypeStr());
        startActivity(intent);
    }

    private void onSearch(boolean isAppend) {
        // Without a network the call stops here and also stops the bottom spinner, which would
        // otherwise keep spinning after a pull.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            mSwipyrefreshlayout.setRefreshing(false);
            return;
        }
        // An append keeps the current page, which the last success already advanced; any other
        // search starts again from page 1.
        if (!isAppend) {
            page = 1;
        }
        showProgressDialog();
        // Unchecking select-all before each request fires its listener, which clears selections on
        // the rows currently shown.
        mCbAll.setChecked(false);
        Api.ACTION action = Api.ACTION.GETYCBILLLIST;
        Map<String, Object> map = new HashMap<>();
        map.put("dateEnd", endDate);
        map.put("dateStart", startDate);
        // Optional filters are sent only when set: a non-empty state, a type or delivery value
        // other than -1, and a customer tag. With the defaults the map holds the two dates,
        // mpState "notSyncAndFail", page 1, rows 50 and useSyncTime.
        if (StringUtils.isNotEmpty(mpState)) {
            map.put("mpState", mpState);
        }
        map.put("page", page);
        map.put("rows", row);
        if (billType != -1) {
            map.put("type", String.valueOf(billType));
        }
        if (deliverType != -1) {
            map.put("deliveryType", String.valueOf(deliverType));
        }
        if (mTvCustomer.getTag() != null) {
            map.put("consumerId", String.valueOf(mTvCustomer.getTag()));
        }

        if (mRbDealTime.isChecked()) {
            map.put("useSyncTime", String.valueOf(0));
        } else {
            map.put("useSyncTime", String.valueOf(1));
        }

        String[] status = new String[]{"mpStates"};
        HttpUtils.postNew(action, map, new MainCallBack() {
            @Override
            public void onBefore(Request request) {
                // The dialog is shown again when the request starts; onAfter closes it.
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                // Runs for every outcome, so both the dialog and the refresh spinner are cleared
                // even on errors.
                dismissProgressDialog();
                mSwipyrefreshlayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception e) {
                String errorInfo = getString(R.string.msg_net_iserr);
                showToast(errorInfo);
            }

            @Override
            public void onResponseBack(ResultRsp response) {
                String info = response.getInfo();
                if (!response.isResult()) {
                    showToast(info);
                } else {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<CloudBill> type for
                    // Gson, which would otherwise lose the element type. The response's retData
                    // must render as a JSON array.
                    Type cloudBillList = new TypeToken<List<CloudBill>>() {
                    }.getType();
                    List<CloudBill> list =
                            gson.fromJson(response.getRetData().toString(), cloudBillList);
                    // Incremented for both replace and append, so after a first load of page 1 the
                    // next bottom pull asks for page 2.
                    page++;
                    if (!isAppend) {
                        mCloudAdapter.setData(list);
                    } else {
                        // An empty append page only shows a toast; the rows already shown stay as
                        // they are.
                        if (list == null || list.isEmpty()) {
                            showToast("没有更多数据了");
                        }
                        mCloudAdapter.addData(list);
                        // The bottom refresh spinner is stopped here after a successful append,
                        // and in onAfter for every outcome.
                        if (mSwipyrefreshlayout.isRefreshing()) {
                            mSwipyrefreshlayout.setRefreshing(false);
                        }
                    }
                    // Runs after new rows arrive, since replacing the data can drop earlier
                    // selections.
                    updateSendBtn();
                }
            }
        });
    }

    private void onSend() {
        // The flag and a non-empty list of selected ids are both required, so a stale flag alone
        // cannot send an empty batch.
        if (!isSendAvailable) {
            showToast("请选择可发送的单据");
            return;
        }
        List<String> selectedIds = mCloudAdapter.getSelectedIds();
        if (selectedIds == null || selectedIds.isEmpty()) {
            showToast("请选择可发送的单据");
            return;
        }
        Api.ACTION action = Api.ACTION.BATCHSYNCYCBILL;
        Map<String, Object> map = new TreeMap<>();
        // The selected ids are sent as a single list under billIds.
        map.put("billIds", selectedIds);

        HttpUtils.postNew(action, map, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                // The base class's onBefore runs first, then the activity's own progress dialog is
                // shown.
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A transport failure only shows a toast; the list and the selections are left as
                // they are.
                String errorInfo = getString(R.string.msg_request_iserr2);
                showToast(errorInfo);
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                String info = response.getInfo();
                if (!response.isResult()) {
                    showToast(info);
                } else {
                    // On success the server's message is shown and page 1 is reloaded, which also
                    // clears select-all and the selections.
                    showToast(info);
                    onSearch(false);
                }


            }
        }, null, false, null);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A bottom pull appends the next page through onSearch(true); pulls from any other
        // direction start no request.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            onSearch(true);
        }
    }

}
