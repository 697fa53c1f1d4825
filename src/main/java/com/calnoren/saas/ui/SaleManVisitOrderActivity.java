/*
 * Shows a paged list of salesman visit orders for a date range, optionally narrowed by customer,
 * area chain and salesperson, with running totals of visit time and amounts in a footer. The query
 * lives in fields (the two date strings, consumerId, areaChain, workOperId). These are set by the
 * launch intent, the date popup, the custom date dialog, the salesperson dialog, the filter screen
 * and returning activities, and each of those then triggers a reload. startLoadDatas turns the
 * fields into a parameter map for the presenter, which answers through the view callbacks, mainly
 * updateAdapterDatas. Opening a visit record uses request code 10001, and a 10002 result re-runs
 * the customer query.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.base.RefreshType;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SalesmanAdapter;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.visit.BrandPictureActivity;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;
import com.calnoren.saas.mvp.visitorder.OriginalAndThumbnailDTO;
import com.calnoren.saas.mvp.visitorder.SaleManVisitOrderAdapter;
import com.calnoren.saas.mvp.visitorder.SaleManVisitOrderContract;
import com.calnoren.saas.mvp.visitorder.SaleManVisitOrderContract.DateType;
import com.calnoren.saas.mvp.visitorder.SaleManVisitOrderPresenterImpl;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.SalesManVisitOrder;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitleChartPopup;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the MVP view the presenter calls back and as the click listener for the nav bar
 * buttons and for the date fields of the custom date dialog.
 */
public class SaleManVisitOrderActivity extends IMVPBaseActivity<SaleManVisitOrderContract.SaleManVisitOrderView, SaleManVisitOrderPresenterImpl> implements SaleManVisitOrderContract.SaleManVisitOrderView, View.OnClickListener {

    @BindView(R.id.lv_visitorder)
    ListView lv_visitorder;
    @BindView(R.id.total_page)
    TextView tv_total_page;
    /**
     * Query bounds in yyyy-MM-dd form; startLoadDatas sends them only when both are non-empty,
     * otherwise the request carries no date range at all.
     */
    private String startDateStr = "";
    private String endDateStr = "";
    /**
     * Handed to the adapter in initData and afterwards only cleared and appended in place, never
     * reassigned, so the adapter and this field always refer to the same list instance.
     */
    private List<SalesManVisitOrder> visitOrders;
    private TitleChartPopup titlePopup;
    private TitlePopup salemansPopup;

    private SaleManVisitOrderAdapter saleManVisitOrderAdapter;
    /**
     * Optional filters, filled from the filter screen or the salesperson dialog; startLoadDatas
     * leaves null or empty values out of the request.
     */
    private String areaChain;
    private String workOperId;

    /**
     * Point at the date fields of the most recently built custom date dialog;
     * doShowDatePickerDialog writes into them, so they are only set once doShowQueryDateDialog has
     * run.
     */
    private TextView tvStartdate;
    private TextView tvEnddate;
    /**
     * Filtered copy of the salesperson list that backs the salesperson dialog's adapter; rebuilt
     * on each keystroke in the search box.
     */
    private List<Salesman> currentSalesmanList;
    @BindView(R.id.tv_amount)
    TextView tv_amount_btm;
    @BindView(R.id.tv_total_time)
    TextView tv_total_time_btm;
    @BindView(R.id.tv_sale_reject_amount)
    TextView tv_sale_reject_amount_btm;

    /**
     * Customer filter as a string id; when it is read from a long extra that was absent it becomes
     * "-1", which is still non-empty and so is still sent as a filter.
     */
    private String consumerId = null;
    private String consumerName = null;

    /**
     * Chosen from the intent in initData and checked again in initViewData so the date button
     * keeps the custom label for preset queries.
     */
    private boolean isQuerySelf = false;
    private boolean isFromVisit = false;
    /**
     * Running totals over every page loaded since the last clean refresh; updateAdapterDatas
     * resets them when isCleanData is true and otherwise adds each page's stats on top.
     */
    private int totalDuration = 0;
    private double totalAmount = 0;
    private double totalOrder = 0;
    private double totalSale = 0;

    /**
     * Starts this screen in customer-history mode: the querySelf flag makes initData call
     * querySelfDatas, which reads these consumerId and consumerName extras and queries the last 90
     * days.
     */
    public static void openHistory(Context ctx, Long consumerId, String name) {
        Intent intent = new Intent(ctx, SaleManVisitOrderActivity.class);
        intent.putExtra("consumerId", consumerId);
        intent.putExtra("querySelf", true);
        intent.putExtra("consumerName", name);
        ctx.startActivity(intent);
    }

    @Override
    protected SaleManVisitOrderPresenterImpl createPresenter() {
        return new SaleManVisitOrderPresenterImpl();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_saleman_visitorder;
    }

    /**
     * Creates both popups before initListener registers their item listeners, then sets up swipe
     * refresh for both directions, the empty view, and requests the first page.
     */
    @Override
    protected void initView() {
        backUp.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightMore.setVisibility(View.VISIBLE);
        titlePopup = new TitleChartPopup(this, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        salemansPopup = new TitlePopup(this, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rightBtn.getLayoutParams());
        lp.leftMargin = 5;
        this.rightBtn.setLayoutParams(lp);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        // The three filter flags are OR-ed into one bit mask, so the filter menu offers customer,
        // area and other-user options together.
        createMoreMenu(ReportFilterActivity.ReportFilter.CONSUMER.getValue() | ReportFilterActivity.ReportFilter.AREA.getValue() |
            ReportFilterActivity.ReportFilter.OTHER_USER.getValue());

        initSwipeRefreshLayout(RefreshType.BOTH);
        initEmptyView(R.drawable.visit_plan_task_empty, "暂无拜访记录");

        onRefreshTop();  //开始刷新拜访单列表
    }

    @Override
    protected void initRight() {

    }

    /**
     * Builds the list and adapter, wires image and row clicks, then picks the initial range from
     * the intent: customer history first, then a visit, else today only.
     */
    @Override
    protected void initData() {
        setmNameForMobclickAgent(getString(R.string.text_visit_order));
        visitOrders = new Vector<>();
        saleManVisitOrderAdapter = new SaleManVisitOrderAdapter(SaleManVisitOrderActivity.this, visitOrders);
        saleManVisitOrderAdapter.setImageListOnClickListener(new SaleManVisitOrderAdapter.ImageListOnClickListener() {
            @Override
            public void onImageItemClick(SalesManVisitOrder group, int position) {
                // A row without images ignores the tap. Grouped rows open a plain preview when the
                // tapped image has no group id or no group name, and otherwise hand the group to
                // the presenter; ungrouped rows preview the whole list starting at the tapped
                // index.
                ArrayList<OriginalAndThumbnailDTO> originalAndThumbnailDTOS = group.getUrlList();
                if (originalAndThumbnailDTOS == null || originalAndThumbnailDTOS.isEmpty()) {
                    return;
                }
                if (group.isHasGroup()) {
                    OriginalAndThumbnailDTO dto = originalAndThumbnailDTOS.get(position);

                    if (StringUtils.isEmpty(dto.getGroupId()) || StringUtils.isEmpty(dto.getGroupName())) {
                        Intent intent = PicturePreviewActivity.getPreviewPicActivityIntent(mContext, group.getUrlListByPosition(position), position);
                        startActivity(intent);
                    } else {
                        // The flat image index is converted with getGroupPosition before being
                        // passed, so the presenter works with a group index rather than an image
                        // index.
                        mPresenter.loadAllGroupImgList(group, group.getGroupPosition(position));
                    }

                } else {
                    Intent intent = PicturePreviewActivity.getPreviewPicActivityIntent(mContext, group.getUrlList(), position);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(SalesManVisitOrder visitOrder, int position) {
                // Row taps hand the whole order to the presenter to load its detail.
                mPresenter.loadSaleMainVisitOrderDetail(visitOrder);
            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        String todayStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");

        /*客户档案页面跳转*/
        isQuerySelf = getIntent().getBooleanExtra("querySelf", false);
        isFromVisit = getIntent().getBooleanExtra("isFromVisit", false);

        // querySelf takes priority: if both flags are set, only querySelfDatas runs and the visit
        // date is ignored.
        if (isQuerySelf) {
            querySelfDatas(getIntent());
        } else if (isFromVisit) {
            queryFromVisit(getIntent());
        } else {
            startDateStr = todayStr;
            endDateStr = todayStr;
        }
    }

    @Override
    public void startGroupPicturePage(ConsumerVisitRecord record, int index) {
        BrandPictureActivity.open(this, record, index);
    }

    /**
     * 按拜访传入的日期和客户设置查询条件
     */
    private void queryFromVisit(Intent data) {
        // Sets a one-day range: a missing or empty DateTime extra falls back to yesterday for both
        // ends, a given value is used as both ends. The customer id and name also go into AppCache
        // so the filter screen shows the same customer, and the date button is tagged as a custom
        // range.
        if (null == data) {
            return;
        }
        String visitData = data.getStringExtra("DateTime");

        //默认选中昨日
        if (StringUtils.isEmpty(visitData)) {
            startDateStr = Utils.getYesterdayDateStr();
            endDateStr = Utils.getYesterdayDateStr();
        } else {
            startDateStr = visitData;
            endDateStr = visitData;
        }

        long id = data.getLongExtra("consumerId", -1);
        // String.valueOf of the long, so a missing extra gives "-1" rather than an empty filter.
        consumerId = String.valueOf(id);
        consumerName = data.getStringExtra("consumerName");

        AppCache.addReportFilterMap("consumerId", consumerId);
        AppCache.addReportFilterValueMap(R.id.report_filter_consumer, consumerName);
        rightBtn.setText(R.string.text_other);
        rightBtn.setTag(DateType.OTHER.getType());
    }

    /**
     * 按传入的客户设置查询条件
     */
    private void querySelfDatas(Intent data) {
        //默认选择90天之内
        startDateStr = DateUtils.getSomeDay(new Date(), -90);
        endDateStr = DateUtils.getSomeDay(new Date(), 0);

        // Also serves onActivityResult for request 10001, so the incoming intent may be a result
        // intent; either way it must carry consumerId and consumerName. The range spans 90 days
        // back through today.
        long id = data.getLongExtra("consumerId", -1);
        consumerId = String.valueOf(id);
        consumerName = data.getStringExtra("consumerName");
        AppCache.addReportFilterMap("consumerId", consumerId);
        AppCache.addReportFilterValueMap(R.id.report_filter_consumer, consumerName);
        rightBtn.setText(R.string.text_other);
        rightBtn.setTag(DateType.OTHER.getType());
    }

    @Override
    protected void initViewData() {
        // The date button first gets the today label; for customer history or visit entry the
        // label and tag are then replaced with the custom ones so they match the range set in
        // initData.
        setNavTitle(R.string.text_visit_order);
        setRightBtnText("今日");
        lv_visitorder.setAdapter(saleManVisitOrderAdapter);
        // Entries are matched by title in onChartPopupItemOnClickListener, so these string
        // resources must stay the same ones compared there.
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_chart_today)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_yestoday)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_week)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_mon)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_other)));
        setRightMore(R.drawable.icon_item_salesman_topbar);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        if (isQuerySelf || isFromVisit) {
            rightBtn.setText(R.string.text_other);
            rightBtn.setTag(DateType.OTHER.getType());
        }
    }

    @Override
    protected void initListener() {
        //左上角按钮
        backUp.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightMore.setOnClickListener(this);
        //弹出框布局
        titlePopup.setItemOnClickListener(new onChartPopupItemOnClickListener());
        salemansPopup.setItemOnClickListener(new onSalesmanPopupItemOnClickListener());
    }

    /**
     * 切换时间
     *
     * @param dateNum 日期类型(自定义、今日、昨日、本周、本月)
     */
    private void setDate(int dateNum) {
        //查询类型   今日、本周、本月
        if (dateNum == DateType.YESTODAY.getType()) {
            // Yesterday and today set both bounds to the same day; any value not matched here,
            // including -1 and the custom types, leaves both fields unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            startDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
            endDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        } else if (dateNum == DateType.TODAY.getType()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 0);
            startDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
            endDateStr = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        } else if (dateNum == DateType.THISWEEK.getType()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 0);
            // The week comes back as one "start_end" string split on the underscore, so index 0 is
            // the first day and index 1 the last.
            String thisStr = Utils.getFirstAndLastOfWeek("yyyy-MM-dd");
            startDateStr = thisStr.split("_")[0];
            endDateStr = thisStr.split("_")[1];
        } else if (dateNum == DateType.THISMON.getType()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 0);
            // Same "start_end" form as the week branch, built from today's date, giving the first
            // and last day of the current month.
            String lastMonthStrs = Utils.getFirstAndLastOfMonth(
                Utils.parseDate(calendar.getTime(), "yyyy-MM-dd"), "yyyy-MM-dd", "yyyy-MM-dd");
            startDateStr = lastMonthStrs.split("_")[0];
            endDateStr = lastMonthStrs.split("_")[1];
        }
    }

    /**
     * 设置日期 Dialog
     */
    private void doShowQueryDateDialog() {
        // Builds the custom range dialog and keeps its two date fields in tvStartdate and
        // tvEnddate so picker callbacks can fill them; the query button validates and commits the
        // range.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View queryDateView = (LayoutInflater.from(this))
            .inflate(R.layout.dialog_querydate, null);
        builder.setView(queryDateView);
        builder.setTitle(getString(R.string.text_querydate));
        tvStartdate = (TextView) queryDateView.findViewById(R.id.tv_startdate);
        tvEnddate = (TextView) queryDateView.findViewById(R.id.tv_enddate);

        Button btnQuery = (Button) queryDateView.findViewById(R.id.btn_query);
        tvStartdate.setOnClickListener(this);
        tvEnddate.setOnClickListener(this);

        final AlertDialog dialog = builder.create();
        dialog.show();
        btnQuery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates given: the start must not follow the end and neither may follow
                // today. Only a start: it may not follow today and the end becomes today. Only an
                // end: it may not follow today and the start becomes a fixed earliest date.
                // Neither: that earliest date through today. A failed check shows a toast and
                // leaves the dialog open.
                Date startDate = null;
                Date endDate = null;
                // These locals shadow the fields of the same name, which is why the accepted
                // values are written back through SaleManVisitOrderActivity.this below.
                String startDateStr = tvStartdate.getText().toString();
                String endDateStr = tvEnddate.getText().toString();
                if (StringUtils.isNotEmpty(startDateStr) && StringUtils.isNotEmpty(endDateStr)) {
                    startDate = Utils.parseDateFormat(startDateStr, "yyyy-MM-dd");
                    endDate = Utils.parseDateFormat(endDateStr, "yyyy-MM-dd");
                    if (startDate.after(endDate)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                    Date today = Utils.getTodayDate();
                    if (startDate.after(today)) {
                        showToast(getString(R.string.msg_query_startdate));
                        return;
                    }
                    if (endDate.after(today)) {
                        showToast(getString(R.string.msg_query_enddate));
                        return;
                    }
                    if (startDate.after(endDate)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                } else if (StringUtils.isNotEmpty(startDateStr)) {
                    startDate = Utils.parseDateFormat(startDateStr, "yyyy-MM-dd");
                    Date today = Utils.getTodayDate();
                    if (startDate.after(today)) {
                        showToast(getString(R.string.msg_query_startdate));
                        return;
                    }
                    endDateStr = Utils.getTodayDate2();
                } else if (StringUtils.isNotEmpty(endDateStr)) {
                    endDate = Utils.parseDateFormat(endDateStr, "yyyy-MM-dd");
                    Date today = Utils.getTodayDate();
                    if (endDate.after(today)) {
                        showToast(getString(R.string.msg_query_enddate));
                        return;
                    }
                    startDateStr = "1970-01-01";
                } else {
                    startDateStr = "1970-01-01";
                    endDateStr = Utils.getTodayDate2();
                }
                // The fields change only after every check passes, so a rejected range leaves the
                // previous query intact; the reload starts before the dialog is dismissed.
                SaleManVisitOrderActivity.this.startDateStr = startDateStr;
                SaleManVisitOrderActivity.this.endDateStr = endDateStr;
                onRefreshTop();
                dialog.dismiss();
            }
        });
    }

    /**
     * 切换日期
     */
    private class onChartPopupItemOnClickListener implements OnItemOnClickListener {
        @Override
        public void onItemClick(ActionItem item, int position) {
            // Stays -1 for the custom entry, so the date button's tag becomes -1 for it; that
            // range is loaded later from the dialog's query button instead.
            int dateType = -1;
            if (item.mTitle.equals(getString(R.string.text_other))) {//自定义
                doShowQueryDateDialog();
            } else {
                if (item.mTitle.equals(getString(R.string.text_chart_today))) {//今日
                    dateType = DateType.TODAY.getType();
                }
                if (item.mTitle.equals(getString(R.string.text_yestoday))) {//昨日
                    dateType = DateType.YESTODAY.getType();
                }
                if (item.mTitle.equals(getString(R.string.text_week))) {//本周
                    dateType = DateType.THISWEEK.getType();
                }
                if (item.mTitle.equals(getString(R.string.text_mon))) {//本月
                    dateType = DateType.THISMON.getType();
                }
                // A title matching none of the four leaves dateType at -1, so setDate changes
                // nothing and the previous range is simply reloaded.
                setDate(dateType);
                onRefreshTop();
            }
            rightBtn.setText(item.mTitle);
            rightBtn.setTag(dateType);
        }
    }

    /**
     * 人员和名称
     */
    private class onSalesmanPopupItemOnClickListener
        implements TitlePopup.OnItemOnClickListener {
        @Override
        public void onItemClick(ActionItem item, int position) {
            // The salesperson entry asks the presenter for the salesperson list; the customer
            // entry opens the picker with unselect allowed, and its result arrives in
            // onActivityResult under CUSTOMER_REQUESTCODE.
            if (item.mTitle.equals(getString(R.string.text_salesman))) {
                mPresenter.loadSaleMainList();
            }
            if (item.mTitle.equals(getString(R.string.text_consumer_name))) {
                Intent intent = new Intent(mContext, SelectCustomerActivity.class);
                intent.putExtra("allowUnselect", "allowed");
                startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns that carry no intent are ignored, whatever the request code.
        if (null == data) {
            return;
        }

        //消费者名称查询
        if (Constants.CUSTOMER_REQUESTCODE == requestCode && resultCode == Constants.CUSTOMER_RESULTCODE) {
            // The picked id replaces the customer filter and a load runs without clearing the rows
            // already shown.
            consumerId = data.getStringExtra("id");
            startLoadDatas(false);
        }

        //从拜访历史进入再次进行跳转
        if (10001 == requestCode && resultCode == 10002) {
            querySelfDatas(data);
            onRefreshTop();
        }
    }

    @Override
    public void refreshData() {
        // The first page replaces the list and resets the totals; any later page is appended to
        // it.
        if (isFirstPage()) {
            startLoadDatas(true);
        } else {
            startLoadDatas(false);
        }
    }

    /**
     * 开始加载查询记录
     */
    private void startLoadDatas(boolean isCleanData) {
        // TreeMap keeps the parameters in key order. Dates are only sent as a pair, empty or null
        // filters are left out, and page always comes from the current page index.
        Map<String, Object> map = new TreeMap<String, Object>();
        if (StringUtils.isNotEmpty(startDateStr) && StringUtils.isNotEmpty(endDateStr)) {
            map.put("dateStart", startDateStr);
            map.put("dateEnd", endDateStr);
        }
        if (StringUtils.isNotEmpty(consumerId)) {
            map.put("consumerId", consumerId);
        }
        if (StringUtils.isNotEmpty(workOperId)) {
            map.put("workOperId", workOperId);
        }
        if (StringUtils.isNotEmpty(areaChain)) {
            map.put("areaChain", areaChain);
        }
        map.put("page", getPageIndex());
        mPresenter.loadSaleMainVisitOrderList(isCleanData, map);
    }

    @Override
    public void onClick(View v) {
        // The two date field cases only arise from the custom date dialog, which registers this
        // activity as their click listener.
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finishThis();
                break;
            case R.id.navbar_right_btn:
                titlePopup.show(v, -100, 20);
                break;
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
            case R.id.tv_enddate:
                doShowDatePickerDialog(DateType.OTHER_END.getType());
                break;
            case R.id.tv_startdate:
                doShowDatePickerDialog(DateType.OTHER_START.getType());
                break;
        }
    }

    @Override
    protected void loadReportData() {

        try {
            // Reads the filter screen's JSON from filterData; a missing key becomes an empty
            // string, which startLoadDatas then omits. Malformed JSON is only logged, leaving the
            // filters unchanged and no reload started.
            JSONObject jsonObject = new JSONObject(filterData);
            consumerId = JsonUtils.getString(jsonObject, "consumerId", "");
            areaChain = JsonUtils.getString(jsonObject, "areaChain", "");
            workOperId = JsonUtils.getString(jsonObject, "workOperId", "");

            onRefreshTop();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出日期选择框
     */
    @SuppressLint("HandlerLeak")
    private void doShowDatePickerDialog(final int dateType) {
        // The picker reports a date as a String in msg.obj with what equal to 1; other messages
        // are ignored. OTHER_START fills the start field, every other type the end field.
        ViewUtils.showDatePickerDialog(this, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (msg.what == 1) {
                    String date = (String) msg.obj;
                    if (dateType == DateType.OTHER_START.getType()) {
                        tvStartdate.setText(date);
                    } else {
                        tvEnddate.setText(date);
                    }
                }
            }
        });
    }

    /**
     * 用户查询
     */
    @Override
    public void showConstomerDialog(final List<Salesman> salesmanList) {
        // No dialog is built once the activity is finishing, so nothing is attached to a closing
        // window.
        if (isFinishing()) {
            return;
        }
        // The JSON round trip yields a separate list, so clearing it while filtering leaves
        // salesmanList whole to rebuild from.
        String jsonSalesman = gson.toJson(salesmanList);
        //复制一份人员列表用于筛选
        currentSalesmanList = gson.fromJson(jsonSalesman, new TypeToken<List<Salesman>>() {
        }.getType());
        final SalesmanAdapter salesmanAdapter = new SalesmanAdapter(SaleManVisitOrderActivity.this,
            R.layout.list_salesman_item, currentSalesmanList);

        View view = LayoutInflater.from(this)
            .inflate(R.layout.list_salesman_list, null);
        view.findViewById(R.id.lay_right).setVisibility(View.GONE);
        //获得标题
        TextView titleTextView = (TextView) view
            .findViewById(R.id.navbar_title_text);
        //返回按钮
        TextView navbarBackBtn = (TextView) view
            .findViewById(R.id.navbar_back_btn);
        InputEditText inputSalesman = (InputEditText) view.findViewById(R.id.tv_salesman);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        navbarBackBtn.setVisibility(View.VISIBLE);
        ListView lvSalesman = (ListView) view.findViewById(R.id.lv_select);
        lvSalesman.setAdapter(salesmanAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(SaleManVisitOrderActivity.this, R.style.DialogFullscreen);
        builder.setView(view);
        titleTextView.setText(getString(R.string.title_salesman_list));
        final AlertDialog dialog = builder.create();
        navbarBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        inputSalesman.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to default handling; filtering is driven
                // by the text watcher instead.
                return false;
            }
        });

        inputSalesman.addTextChangedListener(new OnIBaseTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each change rebuilds the shown list: empty text restores every salesperson,
                // otherwise one is kept when its name or phone contains the text, e.g. typing "13"
                // keeps anyone whose phone holds that sequence.
                currentSalesmanList.clear();
                if (s.length() == 0) {
                    currentSalesmanList.addAll(salesmanList);
                } else {
                    for (Salesman salesman : salesmanList) {
                        if (salesman.getName().contains(s.toString())
                            || salesman.getPhone().contains(s.toString())) {
                            currentSalesmanList.add(salesman);
                        }
                    }
                }
                salesmanAdapter.notifyDataSetChanged();
            }
        });

        btnSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no row selected the salesperson filter is cleared; in both cases the list
                // reloads with the existing rows cleared.
                if (salesmanAdapter.getSelectedPosition() == -1) {
                    workOperId = null;
                }
                startLoadDatas(true);
                dialog.dismiss();
            }
        });

        lvSalesman.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is kept in the adapter, and the id is read from the row's id text
                // view and stored at once, so dismissing with the back button still keeps it for
                // the next load.
                salesmanAdapter.setSelectedPosition(position);
                salesmanAdapter.notifyDataSetChanged();

                TextView tv_Id = (TextView) view.findViewById(R.id.tv_Id);
                TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

                workOperId = tv_Id.getText().toString();
            }

        });

        dialog.show();
    }

    @Override
    public void startNewActivity(int pageType, Object pageData) {
        // pageData is cast to ConsumerVisitRecord, so callers must pass that type; request code
        // 10001 routes the result to onActivityResult.
        ConsumerVisitRecord consumerVisitRecord = (ConsumerVisitRecord) pageData;
        startActivityForResult(CustomerVisitActivity.getCustomerVisitForViewActivityIntent(this, consumerVisitRecord), 10001);
    }

    @Override
    public void startNewActivityForResult(Object pageData) {

    }

    @Override
    public void showTips(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        // Also stops the swipe refresh indicator, so both the dialog and pull-to-refresh end
        // together.
        dismissProgressDialog();
        hideRefreshWidget();
    }

    private void updateTotalPage(int total) {
        // Styles the span from the opening through the closing parenthesis, both included, with a
        // smaller size and another colour, so the formatted string must contain both characters.
        // The count passed in is the number of rows loaded so far.
        String totalPageString = getResources().getString(R.string.total_page, total);
        SpannableString ss = new SpannableString(totalPageString);
        ss.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)),
                totalPageString.indexOf("("), totalPageString.indexOf(")") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_80848F)),
                totalPageString.indexOf("("), totalPageString.indexOf(")") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_total_page.setText(ss);
    }

    @Override
    public void updateAdapterDatas(boolean isCleanData, List<SalesManVisitOrder> datas, Map stats) {
        // Order matters: rows are cleared and totals reset first on a clean load, the empty tip
        // shows only on an empty first page, then rows are appended and the adapter notified. An
        // empty stats map leaves the footer unchanged.
        checkPageData(datas);
        if (isCleanData) {
            //刷新数据清空原有数据
            visitOrders.clear();
            totalDuration = 0;
            totalAmount = 0;
            totalOrder = 0;
            totalSale = 0;
        }
        if (isFirstPage() && (datas == null || datas.size() == 0)) {
            showTips("没有获取到拜访历史");
        }
        if (null != datas)
            visitOrders.addAll(datas);
        saleManVisitOrderAdapter.notifyDataSetChanged();

        if (stats.isEmpty()) {
            return;
        }
        updateTotalPage(visitOrders.size());
        Object visitDuration = stats.get("visitDuration");
        if (null != visitDuration) {
            // Each page's duration is added to the running total before formatting; e.g. stats of
            // 30 then 45 show 75 in hour-minute form after the second page.
            totalDuration += Utils.parseInt(String.valueOf(visitDuration));
        }
        tv_total_time_btm.setText(getString(R.string.all_stay_time, DateUtils.getHourAndMinute(this, totalDuration)));

        Object amount = stats.get("amount");
        if (null != amount) {
            // Added to the running total, e.g. 100.5 then 20 shows 120.5; when a page's stats lack
            // amount, 0 is displayed while totalAmount keeps its value.
            totalAmount = Utils.addTwoDouble(totalAmount, Utils.parseDouble(amount.toString()));
        }
        String formatAmount = null != amount ? Utils.formatDoubleByPlan(totalAmount) : Utils.formatDoubleByPlan(0D);
        tv_amount_btm.setText(getString(R.string.money_str, formatAmount));

        Object orderAmount = stats.get("orderBillAmount");
        Object saleAmount = stats.get("saleBillAmount");
        if (null != orderAmount) {
            totalOrder = Utils.addTwoDouble(totalOrder, Utils.parseDouble(orderAmount.toString()));
        }
        if (null != saleAmount) {
            totalSale = Utils.addTwoDouble(totalSale, Utils.parseDouble(saleAmount.toString()));
        }
        // Order and sale totals accumulate the same way, each showing 0 for a page whose stats
        // lack that key, and both go into a single footer line.
        String orderFormat = null != orderAmount ? Utils.formatDoubleByPlan(totalOrder) : Utils.formatDoubleByPlan(0D);
        String saleFormat = null != saleAmount ? Utils.formatDoubleByPlan(totalSale) : Utils.formatDoubleByPlan(0D);
        tv_sale_reject_amount_btm.setText(getResources().getString(R.string.order_sale_amount, orderFormat, saleFormat));
    }

}
