/*
 * Shows a ranking of sales profit per goods item as a paged list, with a horizontal bar chart in
 * the list header and totals in a footer row. The activity asks the server for one page of rows at
 * a time, sending an offset, a page size, the chosen date range from the date button's tag and the
 * report filters. Each response is parsed into the shared dataList that the adapter displays, and
 * the footer totals are read from the same response. The chart is rebuilt only when the first page
 * loads. Pulling from the top reloads from offset 0, and reaching the end or pulling from the
 * bottom asks for the next page.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ProfitAnalysisInMonthAdaptor;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.CustomValueFormatter;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.ProfitInMonth;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;
import com.calnoren.saas.view.TitlePopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugs into BaseReportActivity through the date-menu click handler and loadReportData, and
 * answers clicks on the date button and the filter button itself.
 */
public class ProfitAnalysisInMonthActivity extends BaseReportActivity implements View.OnClickListener {

    private final static String TAG = "ProfitAnalysisInMonthActivity";

    @BindView(R.id.navbar_back_btn)
    View backUp;

    @BindView(R.id.listView)
    SwipyListView listView;

    @BindView(R.id.tv_profit_amount)
    TextView tvProfitAmount;

    @BindView(R.id.tv_profit_quantity)
    TextView tvProfitQuantity;

    @BindView(R.id.tv_sum_amount)
    TextView tvSumAmount;

    @BindView(R.id.swip_refreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;

    /**
     * Owned here and handed to the adapter by reference, so rows added or cleared in this list
     * only show after notifyDataSetChanged.
     */
    private List<ProfitInMonth> dataList;

    private ProfitAnalysisInMonthAdaptor adapter;

    /**
     * Used both as the number of rows asked for ("tops") and as the step between page offsets.
     */
    private int pageSize = 10;

    /**
     * Holds the row offset of the last requested page, not a page count: 0, 10, 20 and so on.
     */
    private int currentPagNo = 0;

    /**
     * Not bound by ButterKnife; initView takes it from the inflated list header, so it is null
     * until initView has run.
     */
    HorizontalBarChart chart;

    /**
     * Each constant's string is stored in the date button's tag and sent as the "type" request
     * parameter.
     */
    public enum SearchType {
        CURRENT_DYA("day"), // 当日
        LAST_DAY("yesterday"), // 昨日
        CURRENT_MONTH("currentMonth"), // 本月
        LAST_MONTH("lastMonth"); // 上月

        private String type;

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        private SearchType(String type)
        {
            this.type = type;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_saleprofit_rank));
        // The layout is set before super.onCreate and before ButterKnife.bind, so the views the
        // binding looks up already exist.
        setContentView(R.layout.activity_profit_month_analysis);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        initData();
        // Must follow initView, because initChart uses the chart field that initView assigns.
        initChart();
        refresh();
        // First load starts at offset 0 with the default "day" tag set in initView.
        getServerData(0);
    }

    /**
     * 刷新列表
     */
    private void refresh() {
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull reloads from the start, and a bottom pull moves the offset on by one
                // page, for example from 10 to 20.
                if(SwipyRefreshLayoutDirection.TOP == direction){
                    getServerData(0);
                }
                else {
                    currentPagNo = currentPagNo + pageSize;
                    getServerData(currentPagNo);
                }
            }
        });
    }

    private void initData() {
        super.addDateMenu(getString(R.string.text_chart_today));
        super.addDateMenu(getString(R.string.text_chart_yesterday));
        super.addDateMenu(getString(R.string.text_chart_month));
        super.addDateMenu(getString(R.string.text_chart_lastmonth));
        super.addDateMenu(getString(R.string.text_other));
        super.addDateMenuListener(super.getDatePopItemListener());
    }

    @Override
    protected void handleOnDateItemClick(ActionItem item, int postion) {
        // Positions 0 to 3 match the first four date menu entries; any other position, such as the
        // fifth entry, keeps the current text and tag but still reloads.
        if (0 == postion) {
            rightBtn.setText(getString(R.string.text_chart_today));
            rightBtn.setTag(SearchType.CURRENT_DYA.getType());
        } else if (1 == postion) {
            rightBtn.setText(getString(R.string.text_chart_yesterday));
            rightBtn.setTag(SearchType.LAST_DAY.getType());
        } else if (2 == postion) {
            rightBtn.setText(R.string.text_chart_month);
            rightBtn.setTag(SearchType.CURRENT_MONTH.getType());
        } else if (3 == postion) {
            rightBtn.setText(R.string.text_chart_lastmonth);
            rightBtn.setTag(SearchType.LAST_MONTH.getType());
        }
        getServerData(0);
    }

    @Override
    protected void loadReportData() {
        getServerData(0);
    }

    @Override
    protected void handleOnMoreMenuItemClick(ActionItem item, int postion) {

    }

    private void cancleMenuSelected(TitlePopup titlePopup) {
        int size = titlePopup.getItemCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ActionItem item = titlePopup.getAction(i);
                if (getString(R.string.text_monthprofit_dsjqpj).equals(item.mTitle)) {
                    item.mDrawable = ContextCompat.getDrawable(this, R.drawable.icon_selected_transparent);
                } else if (getString(R.string.text_monthprofit_xzjqpj).equals(item.mTitle)) {
                    item.mDrawable = ContextCompat.getDrawable(this, R.drawable.icon_selected_transparent);
                } else if (getString(R.string.text_monthprofit_xzysjj).equals(item.mTitle)) {
                    item.mDrawable = ContextCompat.getDrawable(this, R.drawable.icon_selected_transparent);
                }
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setNavTitle(R.string.text_saleprofit_rank);
        backUp.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_chart_today);
        rightBtn.setTag(SearchType.CURRENT_DYA.getType());
        setRightMore(R.drawable.icon_item_salesman);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rightBtn.getLayoutParams());
        params.leftMargin = 5;
        rightBtn.setLayoutParams(params);
        rightBtn.setOnClickListener(this);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

        listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {
            @Override
            public void onEnd() {
                swipyrefreshlayout.setRefreshing(true);
                currentPagNo = currentPagNo + pageSize;
                getServerData(currentPagNo);
            }
        });

		// The header holds the chart, so the chart scrolls with the list rows.
		View headView = LayoutInflater.from(this).inflate(R.layout.list_profit_month_item_header, null);
        headView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        chart = (HorizontalBarChart) headView.findViewById(R.id.chart);
        listView.addHeaderView(headView);
        dataList = new ArrayList<ProfitInMonth>();
        adapter = new ProfitAnalysisInMonthAdaptor(this, dataList);
		listView.setAdapter(adapter);
        // The report filter values are ORed into one bit mask that selects which filter options
        // the more menu offers.
        int filter = ReportFilterActivity.ReportFilter.GOOD.getValue()
                | ReportFilterActivity.ReportFilter.GOOD_CATALOG.getValue()
                | ReportFilterActivity.ReportFilter.BRAND.getValue()
                | ReportFilterActivity.ReportFilter.CONSUMER.getValue()
                | ReportFilterActivity.ReportFilter.OTHER_USER.getValue();
        createMoreMenu(filter);

	}

    @Override
    public void onClick(View view) {
        int ID = view.getId();
        switch (ID) {
            case R.id.navbar_back_btn: {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
            case R.id.navbar_right_btn:
                this.showDateMenu(view, 10);
                break;
            case R.id.navbar_right_more:
                this.goToFilterActivity();
                break;
        }
    }
    @OnClick(R.id.navbar_back_btn)
    public void back(){
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void initChart() {
        chart.setNoDataText(getString(R.string.text_chart_nodata));
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        chart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        chart.getLegend().setEnabled(false);

        chart.setLeft(0);

        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        xl.setDrawLabels(true);

        YAxis yr = chart.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        yr.setDrawLabels(false); // 设置label不可见

        yr.setAxisMinValue(0f);

        YAxis yl = chart.getAxisLeft();
        yl.setDrawLabels(false); // 设置label不可见
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(false);
        yl.setAxisMinValue(0f);
    }

	//** 解析返回的数据 */
	private void parseRusult(JSONObject jsonObject) throws Exception{
		// Each row must carry all four keys, because JSONObject.getString throws when a key is
		// missing, which aborts parsing partway through.
		JSONArray items = jsonObject.getJSONArray("rows");
        for (int i = 0; i < items.length(); i++) {
			ProfitInMonth item = new ProfitInMonth();
			JSONObject json = (JSONObject) items.get(i);
			item.setName(json.getString("goodsName"));
			item.setQuantity(json.getString("quantityName"));
			item.setAmount(json.getString("subAmount"));
			item.setProfit(json.getString("profit"));
			// Rows are appended, so page loads after the first add to what is already shown;
			// clearing for offset 0 happens in onResponse.
			dataList.add(item);
		}
        setFoot(jsonObject);
    }

    //** 设置底部统计信息 */
    private void setFoot(JSONObject jsonObject){
        try{
            // A response without a footer leaves the totals from the previous load on screen.
            Object footerList = JsonUtils.getObject(jsonObject, "footer", null);
            if(footerList == null){
                return;
            }
            JSONArray items = (JSONArray)footerList;
            // Each footer row overwrites the same three views, so only the last row's values stay
            // visible.
            for(int i = 0 ; i < items.length(); i++){
                JSONObject json = (JSONObject) items.get(i);
                String amount = Utils.toPlanString(JsonUtils.getString(json, "subAmount", ""));
                String profit =  Utils.toPlanString(JsonUtils.getString(json, "profit", ""));
                String quantity = JsonUtils.getString(json, "quantityName", "");
                tvProfitAmount.setText(getString(R.string.text_profit_amount, amount));
                tvProfitQuantity.setText(getString(R.string.text_profit_quantity, quantity));
                // An empty profit clears the total instead of showing a formatted empty value.
                if(StringUtils.isNotEmpty(profit)){
                    tvSumAmount.setText(Utils.formatMoneyByCutZero(profit));
                }else{
                    tvSumAmount.setText(null);
                }

            }
        }catch (Exception e){

        }
    }

    private void getServerData(final int postion) {
        // Offline, no request is sent, and a paging offset is rolled back by one page, for example
        // 20 back to 10, so the next try asks for the same page again.
        if (!Utils.checkNetWork(this)) {
			showToast(R.string.msg_net_iserr);
			swipyrefreshlayout.setRefreshing(false);
			if (postion != 0) {
				currentPagNo = postion - pageSize;
			}
			return;
		}
        currentPagNo = postion;
        // TreeMap keeps the parameter keys sorted by name.
        Map<String, Object> params = new TreeMap<>();
        params.put("offsets", postion);
        params.put("tops", pageSize);
        if (rightBtn.getTag() != null && StringUtils.isNotEmpty(rightBtn.getTag().toString())) {
            params.put("type", rightBtn.getTag().toString());
        }
        // The map was just created, so this always sets costType to "1" before the base class adds
        // its date and filter parameters to the same map.
        if(!params.containsKey("costType")){
            params.put("costType", String.valueOf(1));
        }
        super.addOtherDateParams(params);
        super.addFilterParams(params);
        HttpUtils.postNew(Api.ACTION.GETSALEGOODSCOSTPROFIT, params,
                new AbstractResult(this) {
                    @Override
                    public void onBefore(Request request){
                        super.onBefore(request);
                        showProgressDialog();
                    }

                    @Override
                    public void onAfter() {
                        dismissProgressDialog();
                        swipyrefreshlayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(ResultRsp rsp) {
						try {
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            // An offset of 0 means a full reload, so old rows go before the new
                            // page is parsed in.
                            if (postion == 0) {
                                dataList.clear();
                            }
                            JSONObject jsonObject = (JSONObject) rsp.getRetData();
                            parseRusult(jsonObject);
                            adapter.notifyDataSetChanged();
                            // With no rows the chart is cleared; on later pages it is left as
                            // built from the first page.
                            if (dataList == null || dataList.size() == 0) {
                                chart.clear();
                            } else if (postion == 0) {
                                refreshData();
                            }

                        } catch (Exception e) {
                            // On a parse error the rows added before the failure are still shown,
                            // because the adapter is notified here too.
                            Log.e(TAG, "error = " + e.getMessage());
                            adapter.notifyDataSetChanged();
                        }
                    }
				}, null, false, null);
	}

    private void refreshData() {
        int dataPoint = 0;
        ArrayList<BarEntry> catgorysArr = new ArrayList<BarEntry>();
        List<String> dataNamesArr = new ArrayList<String>();
        // Walks the list from last to first, so the first list item gets the highest x index; with
        // items A, B, C the entries are C at 0, B at 1 and A at 2.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            ProfitInMonth item = dataList.get(i);
            String name = item.getName();
            // Names longer than four characters are cut to fit the axis, so "Cabbages" shows as
            // "Cabb...".
            if (name.length() > 4) {
                dataNamesArr.add(name.substring(0, 4) + "...");
            } else {
                dataNamesArr.add(name);
            }
            // The profit string goes through BigDecimal, so a value that isn't a number throws,
            // and the error is caught and logged in onResponse.
            float profit = new BigDecimal(item.getProfit()).floatValue();
            catgorysArr.add(new BarEntry(profit, dataPoint++));
        }
        int colorId = Color.parseColor("#01903A");

        BarDataSet dataset = new BarDataSet(catgorysArr, "");
        dataset.setColor(colorId);
        dataset.setHighLightColor(colorId);
        dataset.setBarSpacePercent(80);
        dataset.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataset);

        // Labels and entries are built in the same loop, so label i names the bar at x index i.
        BarData data = new BarData(dataNamesArr, dataSets);
        data.setValueTextSize(10f);
        data.setValueFormatter(new CustomValueFormatter());
        chart.setData(data);
        chart.animateY(2000);
    }
}
