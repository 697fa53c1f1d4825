/*
 * Shows a per-customer sales report as a bar chart above a paged list of rows, with a totals row.
 * onCreate builds the views, list, header chart and refresh listener, then asks for the first page
 * at offset 0. getServerData posts the offset, page size, date type (taken from rightBtn's tag)
 * and base-class date and filter parameters. On each response it clears dataList when the offset
 * is 0, appends the parsed rows, writes the totals labels from the footer, and redraws the chart
 * only for the first page. Pull-down reloads from offset 0, while pull-up or scrolling to the end
 * requests currentPagNo + pageSize.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ConsumerSaleamountAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.PreciseCompute;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;
import com.calnoren.saas.view.XYMarkerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销量统计（按客户）
 */
public class ConsumerSaleamountActivity extends BaseReportActivity implements View.OnClickListener {
    private static final String TAG = "ConsumerSaleamountActivity";
    /**
     * Not bound by ButterKnife; initChart assigns it from the inflated list header, so the chart
     * scrolls with the list.
     */
    BarChart chart;
    /**
     * Filled in by ConsumerSaleamountActivity_ViewBinding when ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.swip_refreshlayout)
    SwipyRefreshLayout swipyrefreshlayout; // 下拉刷新

    private View backUp;
    private SwipyListView listView;
    /**
     * The same list instance is handed to the adapter in initView; responses clear it or append to
     * it in place.
     */
    private List<ChartVo> dataList;
    private ConsumerSaleamountAdaptor adapter;
    private View mHeadView = null;// 图表的头文件
    /**
     * Used both as the "tops" row count of each request and as the step added to the offset for
     * the next page.
     */
    private int pageSize = 10;// 加载条数
    /**
     * Holds the row offset of the last request, not a page index: 0, then 10, then 20 with
     * pageSize 10.
     */
    private int currentPagNo = 0;// 当前页
    private TextView tvName; // 合计-名称
    private TextView tvQuantity; // 合计-销量
    private TextView tvAmount; // 合计-销售金额
    private TextView tvAmount1; // 合计-销售总金额
    private TextView tvAmount2; // 合计-退货金额
    private String workOperId;
    private String workOperName;

    /**
     * Rebuilt by every parseRusult call, so its quantity and amount sum only the rows of the
     * latest response.
     */
    ChartVo hjChartVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_customer_list));
        setContentView(R.layout.activity_consumer_saleamount);
        super.onCreate(savedInstanceState);
        // Order matters: the refresh listener and getServerData use swipyrefreshlayout, which this
        // bind sets, and initChart refreshes the adapter that initView creates.
        ButterKnife.bind(this);
        initView();
        initData();
        initChart();
        refresh();
        getServerData("", 0);
    }

    private void refresh() {
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP is the pull-down gesture, which restarts at offset 0; the other direction
                // loads the next page, e.g. offset 10 to 20.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getServerData("", 0);
                } else {
                    int nextPagNo = currentPagNo + pageSize;
                    getServerData("", nextPagNo);
                }
            }
        });
    }

    private void initData() {

        // workOperId stays empty in this class; loadReportData changes only the name shown.
        workOperId = "";
        workOperName = "\u5168\u90e8";
        // Menu order sets the indexes that handleOnDateItemClick checks: 0 today, 1 month, 2
        // other.
        addDateMenu(getString(R.string.text_chart_today));
        addDateMenu(getString(R.string.text_chart_month));
        addDateMenu(getString(R.string.text_other));

        addDateMenuListener(getDatePopItemListener());
    }

    @Override
    protected void handleOnDateItemClick(ActionItem item, int which) {
        // For index 2 the button text and tag stay as they were, but the data is still reloaded
        // from offset 0.
        if (which == 0) {
            rightBtn.setText(R.string.text_chart_today);
            rightBtn.setTag(SearchType.DAY.getType());
        } else if (1 == which) {
            rightBtn.setText(R.string.text_chart_month);
            rightBtn.setTag(SearchType.MONTH.getType());
        }
        getServerData("", 0);
    }

    @Override
    protected void loadReportData() {
        // The filter map is keyed by filter view id; an empty or missing salesman entry falls back
        // to the default name.
        Map<Integer, String> map = AppCache.getReportFilterValueMap();
        if (null != map && StringUtils.isNotEmpty(map.get(R.id.report_filter_otheruser))) {
            workOperName = map.get(R.id.report_filter_otheruser);
            tvName.setText(getString(R.string.text_salesman2, workOperName));
        } else {
            workOperName = "\u5168\u90e8";
            tvName.setText(getString(R.string.text_salesman2, workOperName));
        }
        // The chosen filters reach the request through addFilterParams inside getServerData.
        getServerData("", 0);
    }

    private void initView() {

        setNavTitle(R.string.text_customer_list);
        setRightMore(R.drawable.icon_item_salesman_topbar);

        tvName = (TextView) findViewById(R.id.tv_name_2);
        tvQuantity = (TextView) findViewById(R.id.tv_quantity_2);
        tvAmount = (TextView) findViewById(R.id.tv_amount_2);
        tvAmount1 = (TextView) findViewById(R.id.tv_amount_2_1);
        tvAmount2 = (TextView) findViewById(R.id.tv_amount_2_2);
        tvName.setText(getString(R.string.text_salesman_sum_amount));
        // Zero placeholders stay until a response carrying a "footer" array overwrites them.
        tvQuantity.setText("0");
        tvAmount.setText("0");
        tvAmount1.setText(getString(R.string.text_sale_flag, "0"));
        tvAmount2.setText(getString(R.string.text_reject_flag, "0"));

        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_chart_today);
        // The tag becomes the "type" request parameter, so the first load asks for "day".
        rightBtn.setTag(SearchType.DAY.getType());
        rightBtn.setOnClickListener(this);

        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

        // 初始化报表
        listView = (SwipyListView) findViewById(R.id.listView);
        dataList = new ArrayList<ChartVo>();
        // 列表
        adapter = new ConsumerSaleamountAdaptor(ConsumerSaleamountActivity.this, dataList);
        listView.setAdapter(adapter);

        listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {
            @Override
            public void onEnd() {
                // Scrolling to the end loads the next page the same way pull-up does, and it turns
                // on the spinner itself because no swipe gesture started it.
                swipyrefreshlayout.setRefreshing(true);
                int nextPagNo = currentPagNo + pageSize;
                getServerData("", nextPagNo);
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The filter flags are combined with a bitwise OR into one mask, giving the customer, area
        // and other-user filters.
        createMoreMenu(ReportFilterActivity.ReportFilter.CONSUMER.getValue()
                | ReportFilterActivity.ReportFilter.AREA.getValue()
                | ReportFilterActivity.ReportFilter.OTHER_USER.getValue());
    }

    private void initChart() {
        // Removing the old header first keeps repeated calls from stacking more than one chart
        // header in the list.
        if (mHeadView != null) {
            listView.removeHeaderView(mHeadView);
        }
        mHeadView = LayoutInflater.from(ConsumerSaleamountActivity.this).inflate(
                R.layout.list_consumer_saleamount_header, null);
        mHeadView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        chart = (BarChart) mHeadView.findViewById(R.id.chart);
        listView.addHeaderView(mHeadView);
        adapter.notifyDataSetChanged();

        chart.setNoDataText(getString(R.string.text_chart_nodata));
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);// 缩放
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);// 值在柱子上显示
        chart.setDescription("");
        // MPAndroidChart stops drawing value labels when more than 60 entries are visible.
        chart.setMaxVisibleValueCount(60);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(9.5f);
        xAxis.setGridLineWidth(0.1f);
        xAxis.setTextColor(getResources().getColor(R.color.bar_txt_color));

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setValueFormatter(new NumberYAxisValueFormatter());
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(true);
        axisLeft.setGridLineWidth(0.5f);
        axisLeft.setGridColor(getResources().getColor(R.color.dash_line_color));
        axisLeft.setTextSize(11);
        axisLeft.setTextColor(getResources().getColor(R.color.bar_txt_color));
        axisLeft.enableGridDashedLine(10, 10, 0);

        YAxis axisRight = chart.getAxisRight();
        // Only the left axis is shown; the right axis is configured but disabled.
        axisRight.setEnabled(false);
        axisRight.setValueFormatter(new NumberYAxisValueFormatter());
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(false);

        chart.getLegend().setEnabled(false);

        // 点击图表交互内容的View
        XYMarkerView mv = new XYMarkerView(this);
        chart.setMarkerView(mv);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id among the back button, the date menu button and the
        // filter button.
        switch (view.getId()) {
        case R.id.navbar_back_btn:// 返回
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); // 控制跳转动画
            break;
        case R.id.navbar_right_btn:// 右侧按钮
            showDateMenu(view, 10);
            break;
        case R.id.navbar_right_more:// 筛选
            goToFilterActivity();
            break;
        default:
            break;
        }
    }

    /**
     * Each constant's string is sent as the "type" parameter and stored in rightBtn's tag.
     */
    public enum SearchType {
        DAY("day"), MONTH("month");

        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        SearchType(String type) {
            this.type = type;
        }
    }

    /**
     * For each element of "rows", builds a ChartVo of formatted strings, appends it to dataList
     * and adds its amount and quantity to hjChartVo; a missing key or an unparsable number throws
     * to onResponse, ending that response's handling.
     */
    private void parseRusult(JSONObject jsonObject) throws Exception {

        JSONArray jsonArray = jsonObject.getJSONArray("rows");

        hjChartVo = new ChartVo();
        hjChartVo.setQuantity("0");
        hjChartVo.setAmount("0");

        for (int i = 0; i < jsonArray.length(); i++) {
            ChartVo vo = new ChartVo();
            JSONObject item = (JSONObject) jsonArray.get(i);
            vo.setName(item.getString("name"));
            vo.setQuantity(Utils.formatMoneyByCutZero(new BigDecimal(item.getString("quantity").toString())
                    .toPlainString()));
            vo.setAmount(Utils.formatMoneyByCutZero(new BigDecimal(item.getString("amount").toString()).toPlainString()));
            // 销售总金额
            vo.setSaleAmount(Utils.formatMoneyByCutZero(new BigDecimal(item.getString("saleTotalAmount").toString())
                    .toPlainString()));
            // 退货总金额
            vo.setRejectAmount1(Utils.formatMoneyByCutZero(new BigDecimal(item.getString("rejectedTotalAmount")
                    .toString()).toPlainString()));

            // 上面总的销售净额
            double sum_1 = PreciseCompute.add(Utils.parseDouble(hjChartVo.getAmount()),
                    Utils.parseDouble(vo.getAmount()));
            hjChartVo.setAmount(Utils.formatMoneyByCutZero(String.valueOf(sum_1)));

            // 销量合计
            int quantitySum = Integer.valueOf(hjChartVo.getQuantity()) + Integer.valueOf(vo.getQuantity());
            hjChartVo.setQuantity(Utils.formatMoneyByCutZero(String.valueOf(quantitySum)));

            dataList.add(vo);
        }
        // The four-digit grouping pattern with two decimals turns 1234567.5 into "123,4567.50"
        // before formatMoneyByCutZero runs on it.
        DecimalFormat df1 = new DecimalFormat("###,####.00");
        Double amount = Double.valueOf(hjChartVo.getAmount());
        tvName.setText(getString(R.string.text_salesman2, workOperName));
        // A zero total is stored as plain "0" instead of the ".00" form the pattern would give.
        if (0.0D != amount.doubleValue()) {
            hjChartVo.setAmount(Utils.formatMoneyByCutZero(df1.format(Double.valueOf(hjChartVo.getAmount()))));
        } else {
            hjChartVo.setAmount("0");
        }
        if (StringUtils.isEmpty(workOperName)) {
            workOperName = "\u5168\u90e8";
        }
    }

    private void setFoot(JSONObject ro) {
        try {
            // The footer is optional; without it the totals labels keep their previous values.
            Object objfoot = JsonUtils.getObject(ro, "footer", null);
            if (objfoot == null) {
                return;
            }
            JSONArray jsonArray = (JSONArray) objfoot;
            // Each footer element overwrites the same labels, so the last element's values are the
            // ones shown.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = (JSONObject) jsonArray.get(i);
                // 销售金额
                String amount = Utils.toPlanString(JsonUtils.getString(item, "amount", ""));
                // 销售总金额
                String amount1 = Utils.toPlanString(JsonUtils.getString(item, "saleTotalAmount", ""));
                // 退货总金额
                String amount2 = Utils.toPlanString(JsonUtils.getString(item, "rejectedTotalAmount", ""));
                String quantity = JsonUtils.getString(item, "quantity", "");

                // An exception in this loop stops the update silently, leaving any labels not yet
                // set as they were.
                tvAmount.setText(amount);
                tvAmount1.setText(getString(R.string.lable_sale_foot, amount1));
                tvAmount2.setText(getString(R.string.lable_reject_foot, amount2));
                tvQuantity.setText(quantity);
            }
        } catch (Exception ex) {
        }
    }

    private void getServerData(final String queryText, final int pageNo) {
        // Without a network connection the refresh indicator is cleared, and currentPagNo keeps its
        // old offset.
        if (!Utils.checkNetWork(this)) {
            swipyrefreshlayout.setRefreshing(false);
            showToast(R.string.msg_net_iserr);
            return;
        }
        // The offset is recorded before the request goes out, so the next pull-up builds on it
        // even if no response arrives.
        currentPagNo = pageNo;
        // A TreeMap keeps the parameter keys in sorted order.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("offsets", pageNo);
        params.put("tops", pageSize);
        params.put("queryText", queryText);
        // The "type" parameter is sent only when rightBtn carries a non-empty tag.
        if (null != rightBtn.getTag() && StringUtils.isNotEmpty(rightBtn.getTag().toString())) {
            params.put("type", rightBtn.getTag().toString());
        }
        params.put("workOperId", workOperId);
        // The base class adds its date range and filter values into this same map.
        addOtherDateParams(params);
        addFilterParams(params);

        HttpUtils.postNew(Api.ACTION.GETCONSUMERSALEAMOUNT, params, new AbstractResult(ConsumerSaleamountActivity.this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
                swipyrefreshlayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ResultRsp object) {
                try {
                    if (null == dataList) {
                        dataList = new ArrayList<ChartVo>();
                    }
                    // Offset 0 means a fresh load, so earlier rows are dropped; any other offset
                    // appends to them.
                    if (pageNo == 0) {
                        dataList.clear();
                    }
                    parseRusult((JSONObject) object.getRetData());
                    setFoot((JSONObject) object.getRetData());
                    adapter.notifyDataSetChanged();

                    if (dataList != null && dataList.size() > 0) {
                        // The chart shows only the first page (at most pageSize rows); later pages
                        // extend the list but not the chart.
                        if (pageNo == 0) {
                            List<ChartVo> chartDatas = new ArrayList<ChartVo>();
                            // The chart gets a copy, so later appends to dataList do not change
                            // the chart's input list.
                            chartDatas.addAll(dataList);
                            setData(chartDatas);
                        }
                    } else {
                        // An empty result clears the chart so it shows the no-data text.
                        chart.clear();
                    }

                    chart.animateY(1000);
                } catch (Exception e) {
                }

            }
        }, null, false, null);
    }

    /**
     * Builds one bar per row at index i, valued by the row's amount parsed as a float, with the
     * row name as its x label.
     */
    private void setData(List<ChartVo> chartData) {

        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < chartData.size(); i++) {
            String person = chartData.get(i).getName();
            // Names longer than five characters are cut, e.g. "ABCDEFG" becomes "ABCDE...", while
            // the full name stays in the entry's data.
            if (StringUtils.isNotEmpty(person) && person.length() > 5) {
                xVals.add(person.substring(0, 5) + "...");
            } else {
                xVals.add(person);
            }
            float money = Float.valueOf(chartData.get(i).getAmount().toString());
            BarEntry barEntry = new BarEntry(money, i, person);
            yVals.add(barEntry);
        }

        // The legend is disabled, so this data set label never appears.
        BarDataSet set1 = new BarDataSet(yVals, "\u9500\u552e\u51c0\u989d");
        set1.setColor(Color.parseColor("#02A5E6"));
        set1.setHighLightColor(Color.parseColor("#02A5E6"));
        // 60% of each slot is gap, which keeps the bars thin.
        set1.setBarSpacePercent(60f);// 柱子间距
        set1.setDrawValues(true);
        // 获取标签内容
        BarData data = new BarData(xVals, set1);
        data.setValueTextSize(10f);// 柱子上标签的大小
        data.setValueFormatter(new EmptyValueFormatter());// 柱子上标签的格式
        chart.setData(data);
        // About 4.7 bars' width fits on screen at once, and the rest are reached by dragging,
        // which initChart enables.
        chart.setVisibleXRangeMaximum(4.7f);// 控制显示有多少个柱子，否则很多的话就没有了
        chart.invalidate();
    }
}
