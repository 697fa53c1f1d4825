/*
 * Shows a paged list of customer account balances from the server, filtered by search text, by an
 * optional settle consumer id from the launching intent, and by date and area filters kept in
 * AppCache and the inherited filterMap. onCreate binds views, sets up the list and its load-more
 * listener, and prefills the search text from the intent. It then calls initData, which copies the
 * intent dates into the AppCache filter and calls loadData. loadData clears the list, resets to
 * page 1 and posts through queryDataFromServer, whose response handler appends rows via parseJson
 * and updates the debt total. Tapping a row opens PaidBillActivity when the user has the right,
 * and returning from it reloads.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ConsumerFinanceAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.FinanceAccounts;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.ConsumerQueryDialog;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户账务 <br>
 */
public class ConsumerFinanceActivity extends BaseReportActivity implements View.OnClickListener {
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    private static final String TAG = "ConsumerFinanceActivity";

    @BindView(R.id.navbar_back_btn)
    View backUp;

    @BindView(R.id.tv_customer)
    TextView tvSearch;

    @BindView(R.id.iv_searchButton)
    ImageView ivSearch;

    @BindView(R.id.listView)
    SwipyListView listView;

    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;

    @BindView(R.id.ll_debt_total)
    LinearLayout llDebtTotal;

    @BindView(R.id.tv_debt_total)
    TextView tvDebtTotal;

    private ConsumerFinanceAdaptor adapter;
    /**
     * Set by loadData and cleared in onAfter, so a second fresh load is skipped while one is in
     * flight; load-more requests neither check nor set it.
     */
    private boolean mIsLoading = false;
    private List<FinanceAccounts> dataList;
    /**
     * One-based page sent with each request: loadData resets it to 1 and each load-more raises it
     * by one before building parameters.
     */
    private int page = 1;
    /**
     * Sent as the "rows" parameter, so each request asks for at most 15 records.
     */
    private static final int PAGESIZE = 15;
    private final Gson gson = new Gson();
    /**
     * Filled from the intent with a default of -1 when the extra is missing; initPrams sends it
     * only when it is greater than 0.
     */
    private Long settleConsumerId = null;

    String startDate;
    String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_consumerfinance_title));
        setContentView(R.layout.activity_consumer_finance);
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView, because the binding looks views up in the window's
        // decor view.
        ButterKnife.bind(this);
        initView();
        Intent intent = getIntent();
        if (null != intent) {
            String settleConsumerName = intent.getStringExtra("settleConsumerName");
            // A non-empty settleConsumerName takes priority over consumerName; the chosen name
            // becomes the search text, which initPrams sends as queryText.
            String consumerName = StringUtils.isEmpty(settleConsumerName) ? intent.getStringExtra("consumerName") : settleConsumerName;
            settleConsumerId = intent.getLongExtra("settleConsumerId", -1);
            tvSearch.setText(consumerName);
        }
        // Runs after tvSearch is filled so the first request already carries the name from the
        // intent.
        initData();
    }

    private void initView() {
        setNavTitle(R.string.text_consumerfinance_title);
        initConsumerHintText();
        setRightMore(R.drawable.icon_item_salesman_topbar);
        backUp.setVisibility(View.VISIBLE);

        View llBg = this.findViewById(R.id.ll_bg);
        llBg.setBackgroundColor(ContextCompat.getColor(ConsumerFinanceActivity.this, R.color.listViewHeader));
        initListViewHeader(llBg);
        dataList = new ArrayList<FinanceAccounts>();
        adapter = new ConsumerFinanceAdaptor(this, dataList);
        listView.setAdapter(adapter);
        // Pull-to-refresh is off; new data comes only from load-more paging or a full reload.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, after the first page, the next request asks for page 2 with rows
                // 15, and parseJson appends those rows after page 1's.
                page = page + 1;
                Map<String, Object> params = initPrams(page);
                queryDataFromServer(params);
            }
        });
        addListner();
        // The filter menu options are bit flags combined with OR, so other user, area and date
        // filters are all offered.
        createMoreMenu(ReportFilterActivity.ReportFilter.OTHER_USER.getValue()
                | ReportFilterActivity.ReportFilter.AREA.getValue()
                | ReportFilterActivity.ReportFilter.OTHER_DATE.getValue()
        );
    }

    /**
     * 增加监听事件
     */
    private void addListner() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                FinanceAccounts item = adapter.getItem(position);
                goPaidBill(item);
            }
        });
    }

    private void goPaidBill(FinanceAccounts financeAccounts) {
        // Both a non-null item and the paid-bill right are needed; otherwise only a toast is
        // shown.
        boolean hasPaidRight = null != financeAccounts
                && RightManger.getInstance(ConsumerFinanceActivity.this).hasPaidbillRight();
        if (hasPaidRight) {
            Intent intent = new Intent(ConsumerFinanceActivity.this, PaidBillActivity.class);
            // The consumer id is sent as a string, or as an empty string when the item has none.
            intent.putExtra("consumerId", financeAccounts.getConsumerId() == null ? "" : String.valueOf(financeAccounts.getConsumerId()));
            intent.putExtra("consumerName", financeAccounts.getName());
            intent.putExtra("from", 1);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            // Any return from this request code triggers a full reload in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_PAID);
        } else {
            this.showToast(R.string.no_appprove_paid_right);
        }
    }

    /**
     * 移除监听事件
     */
    private void removeListner() {
        listView.setOnItemClickListener(null);
    }

    public static final int REQUEST_CODE_PAID = 1001;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeListner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the resultCode is, so balances changed in PaidBillActivity show up on
        // return.
        if (REQUEST_CODE_PAID == requestCode) {
            this.loadData();
        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.navbar_back_btn)
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    private void initData() {
        rightBtn.setVisibility(View.GONE);
        // Runs again after each search-dialog action; the intent dates are written to the AppCache
        // filter only when they are non-empty, so an empty extra keeps whatever date is already
        // cached.
        startDate = getIntent().getStringExtra(START_DATE);
        endDate = getIntent().getStringExtra(END_DATE);
        if (StringUtils.isNotEmpty(startDate)) {
            AppCache.addReportFilterMap("dateStart", startDate);
        }
        if (StringUtils.isNotEmpty(endDate)) {
            AppCache.addReportFilterMap("dateEnd", endDate);
        }

        loadData();
    }

    @Override
    protected void handleOnDateItemClick(ActionItem item, int type) {
        loadData();
    }

    @Override
    protected void loadReportData() {
        loadData();
    }

    /**
     * 从服务端请求客户账务数据
     */
    private void queryDataFromServer(Map<String, Object> paramsMap) {
        // The base class adds its date and filter entries to the same map before it is posted.
        addOtherDateParams(paramsMap);
        addFilterParams(paramsMap);
        HttpUtils.postNew(Api.ACTION.GETFINANCECONSUMERACCOUNTS, paramsMap, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
                // Both finish calls are made because the request may have come from either
                // gesture; clearing mIsLoading here lets the next loadData proceed.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                mIsLoading = false;
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // On failure the server's info text is shown if present, otherwise a generic
                // failure message.
                if (!rsp.isResult()) {
                    if (rsp.getInfo() != null && !rsp.getInfo().equals("")) {
                        showToast(rsp.getInfo());
                    } else {
                        showToast(R.string.msg_result_failed);
                    }
                } else {
                    try {
                        if (rsp.getRetData() != null) {
                            // A parse error in parseJson is only logged, leaving any rows already
                            // in the list unchanged.
                            JSONObject ob = (JSONObject) rsp.getRetData();
                            parseJson(ob);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }
            }
        }, null, false, null);
    }

    /**
     * 请求报表数据
     */
    private void loadData() {
        // Ignores the call while an earlier fresh load has not reached onAfter.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Clearing first makes the response replace the list instead of appending to old results.
        dataList.clear();
        adapter.notifyDataSetChanged();
        // Dates come from the shared AppCache filter, which initData or the filter menu may have
        // set.
        startDate = (String) AppCache.getReportFilterMap().get("dateStart");
        endDate = (String) AppCache.getReportFilterMap().get("dateEnd");
        Map<String, Object> reportPrams = new TreeMap<>();
        reportPrams.put("dateStart", startDate);
        reportPrams.put("dateEnd", endDate);
        // The inherited filterMap is created on first use, and the current dates are merged into
        // it.
        if (filterMap == null) {
            filterMap = new TreeMap<>();
        }
        filterMap.putAll(reportPrams);
        page = 1;
        Map<String, Object> paramsMap = initPrams(page);
        // The area value "-99" adds an extra unassigned=true parameter to the request.
        if (filterMap.get("areaChain") != null) {
            if (filterMap.get("areaChain").equals("-99")) {
                paramsMap.put("unassigned", true);
            }
        }

        queryDataFromServer(paramsMap);
    }

    /**
     * 解析报表的json数据
     */
    private void parseJson(JSONObject obj) throws JSONException {
        if (obj != null) {
            // A response without "rows" throws JSONException here, which the caller catches and
            // logs.
            JSONArray rows = obj.getJSONArray("rows");
            if (rows != null && rows.length() > 0) {
                // Gson maps each row to a FinanceAccounts, and the rows are added to the list the
                // adapter shows.
                List<FinanceAccounts> listData = gson.fromJson(rows.toString(),
                        new TypeToken<List<FinanceAccounts>>() {
                        }.getType());
                this.dataList.addAll(listData);
                adapter.notifyDataSetChanged();
            } else {
                // The empty-data toast appears only for an empty first page; an empty later page
                // stays silent.
                if (this.page == 1 && rows.length() == 0) {
                    ToastUtils.showShort("暂未数据");
                }
            }
            // Hidden first so the total shows only when the footer yields a non-empty formatted
            // debtAmount.
            llDebtTotal.setVisibility(View.GONE);
            if (JsonUtils.hasProperty(obj, "footer")) {
                JSONArray footer = obj.getJSONArray("footer");
                if (footer != null && footer.length() > 0) {
                    JSONObject footerObject = footer.getJSONObject(0);
                    if (footerObject != null) {
                        // Null is the default when the footer has no debtAmount; the formatted
                        // result decides whether the total row appears.
                        String debtAmount = JsonUtils.getString(footerObject, "debtAmount", null);
                        debtAmount = Utils.formatMoney(debtAmount);
                        if (StringUtils.isNotEmpty(debtAmount)) {
                            llDebtTotal.setVisibility(View.VISIBLE);
                            tvDebtTotal.setText(getString(R.string.lable_consumerDebtTotal, debtAmount));
                        }
                    }
                }
            }
        }
    }

    private Map<String, Object> initPrams(int page) {
        String vageQueryText = null;
        // The current search text becomes queryText, so a cleared field sends an empty string.
        if (null != tvSearch.getText()) {
            vageQueryText = tvSearch.getText().toString();
        }
        Map<String, Object> dataMap = new TreeMap<String, Object>();
        dataMap.put("queryText", vageQueryText);
        dataMap.put("page", String.valueOf(page));
        dataMap.put("rows", String.valueOf(PAGESIZE));
        // The -1 default and other non-positive ids are left out of the request.
        if (null != settleConsumerId && settleConsumerId > 0) {
            dataMap.put("settleConsumerId", settleConsumerId);
        }
        return dataMap;
    }

    private EditText viewQueryText;
    private ConsumerQueryDialog customDialog;

    @OnClick({R.id.tv_customer, R.id.iv_searchButton})
    public void onSearch() {
        View viewContent = LayoutInflater.from(ConsumerFinanceActivity.this).inflate(R.layout.list_input_one_item, null);
        // Kept in a field so the dialog callbacks can read what the user typed.
        viewQueryText = (EditText) viewContent.findViewById(R.id.et_num); //输入搜索内容
        viewQueryText.setInputType(InputType.TYPE_CLASS_TEXT);
        viewQueryText.setText(tvSearch.getText());
        customDialog = new ConsumerQueryDialog(ConsumerFinanceActivity.this, R.string.text_input_consumerfinance_querytext, viewContent, new ConsumerQueryDialog.OnClickclistener() {
            @Override
            public void onClick(View view, AlertDialog alertDialog) {
                // Empty input is rejected with a toast, and the dialog stays open.
                if (TextUtils.isEmpty(viewQueryText.getText())) {
                    showToast(R.string.text_input_consumerfinance_querytext);
                    return;
                }
                tvSearch.setText(viewQueryText.getText());
                alertDialog.dismiss();
                // Reloads from page 1 with the new search text, after initData re-applies any
                // intent dates.
                initData();
            }

            @Override
            public void clear(AlertDialog alertDialog) {
                tvSearch.setText(null);
                alertDialog.dismiss();
                // The clear action removes the search text and reloads without a text filter.
                initData();
            }
        });
        customDialog.initCustomDialog();
        customDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The back case repeats goBack; the right-more case opens the report filter screen.
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
        }
    }

    private void initConsumerHintText() {
        // The multi-consumer settle setting picks the search hint, and the same check chooses the
        // list header labels.
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle()) {
            tvSearch.setHint(R.string.text_search_hint_settle);
        } else {
            tvSearch.setHint(R.string.text_search_sj);
        }
    }

    private void initListViewHeader(View llBg) {
        TextView tvConsumerId = (TextView) llBg.findViewById(R.id.tv_consumerId);
        TextView tvName = (TextView) llBg.findViewById(R.id.tv_name);
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle()) {
            tvConsumerId.setText(R.string.text_cus_no_only);
            tvName.setText(R.string.settle_cus_name);
        } else {
            tvConsumerId.setText(R.string.text_cus_no);
            tvName.setText(R.string.text_cus_name);
        }
    }
}
