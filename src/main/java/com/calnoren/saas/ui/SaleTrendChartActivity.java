/*
 * Shows a sales trend line chart above a paged list of sales rows, and lets the user switch the
 * grouping between day, month and weekday from the title bar's right button. The chosen grouping
 * is kept only in that button's tag: getServerData reads it into the request's type parameter, and
 * setData reads it to choose the point order. Each response either replaces dataList (at offset 0)
 * or appends to it; that list is shared by the adapter and the chart. parseRusult also fills the
 * footer totals through setFoot. onCreate must run initView before initData and initChart, because
 * both use the popup and the chart that initView creates.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleTrendChartAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;
import com.calnoren.saas.view.TitleChartPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售趋势统计
 */

public class SaleTrendChartActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SaleTrendChartActivity.class.getSimpleName();
    private Gson gson = new Gson();
    /**
     * Rows asked for per request, and also the step by which the offset grows for each further
     * load.
     */
    private int pageSize = 10;
    /**
     * Holds the offset of the last request, not a page number: with a page size of 10, loads go 0,
     * 10, 20.
     */
    private int currentPagNo = 0;

    @BindView(R.id.navbar_back_btn)
    View backUp;

    @BindView(R.id.listView)
    SwipyListView listView;

    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_sale_reject_amount)
    TextView tvSaleRejectAmount;

    @BindView(R.id.swip_refreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;

    /**
     * Created once in initView and handed to the adapter; responses clear and append to this same
     * list rather than replacing it.
     */
    private List<ChartVo> dataList;
    private SaleTrendChartAdaptor adapter;
    private TitleChartPopup titlePopup;
    /**
     * Lives in the list header inflated in initView, not in the activity layout, so it is looked
     * up by hand instead of bound.
     */
    LineChart mChart;

    /**
     * The type strings are sent as the request's type parameter and stored as the right button's
     * tag.
     */
    public enum SearchType {
        DAY("day"), WEEKDAY("weekday"), MONTH("month");

        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        private SearchType(String type) {
            this.type = type;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(this.getString(R.string.text_sales_charts));
        setContentView(R.layout.activity_sale_trend_chart);
        super.onCreate(savedInstanceState);
        // Binding must come before initView, which uses the bound list and refresh layout.
        ButterKnife.bind(this);
        initView();
        initData();
        initChart();


        // Attaches the pull listener, then loads offset 0 with the day grouping that initView put
        // on the right button.
        refresh();
        getServerData("", 0);
    }

    private void refresh() {
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pulling down reloads from offset 0, which clears the list; pulling up asks for
                // the next block, for example offset 10 after 0.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getServerData("", 0);
                } else {
                    getServerData("", currentPagNo + pageSize);
                }


            }
        });
    }

    private void initData() {
        // Items are added in the order day, month, weekday, which differs from the enum order;
        // onItemClick maps positions 0, 1, 2 to them in this same order, so both must change
        // together.
        titlePopup.addAction(new ActionItem(this, this.getString(R.string.text_sale_trend_chart_type_day)));
        titlePopup.addAction(new ActionItem(this, this.getString(R.string.text_sale_trend_chart_type_month)));
        titlePopup.addAction(new ActionItem(this, this.getString(R.string.text_sale_trend_chart_type_weekday)));
        titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (position == 0) {
                    rightBtn.setText(R.string.text_sale_trend_chart_type_day);
                    rightBtn.setTag(SearchType.DAY.getType());
                } else if (1 == position) {
                    rightBtn.setText(R.string.text_sale_trend_chart_type_month);
                    rightBtn.setTag(SearchType.MONTH.getType());
                } else if (2 == position) {
                    rightBtn.setText(R.string.text_sale_trend_chart_type_weekday);
                    rightBtn.setTag(SearchType.WEEKDAY.getType());
                }
                // Any choice restarts at offset 0, so the list and the chart are rebuilt for the
                // new grouping.
                getServerData("", 0);
            }
        });

    }

    private void initView() {
        setNavTitle(R.string.text_sales_charts);
        backUp.setVisibility(View.VISIBLE);
        // The right button starts on the day grouping, and its tag is what every request and
        // setData read.
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_sale_trend_chart_type_day);
        rightBtn.setTag(SearchType.DAY.getType());
        rightBtn.setOnClickListener(this);
        rightMore.setVisibility(View.GONE);

        // Created here because initData adds its items and onClick shows it.
        titlePopup = new TitleChartPopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.list_sale_trend_chart_header, null);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mChart = (LineChart) view.findViewById(R.id.chart);

        // The chart header scrolls with the list as its first view.
        listView.addHeaderView(view);
        // Reaching the list end shows the spinner and loads the next offset; onAfter, or the
        // no-network branch of getServerData, turns the spinner off again.
        listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {
            @Override
            public void onEnd() {
                swipyrefreshlayout.setRefreshing(true);
                getServerData("", currentPagNo + pageSize);
            }
        });
        dataList = new ArrayList<>();
        adapter = new SaleTrendChartAdaptor(this, dataList);
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.navbar_back_btn)
    public void back() {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    private void initChart() {
        mChart.setDescription("");
        mChart.setNoDataText(this.getString(R.string.text_chart_nodata));
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        // Flips whatever auto-scale setting the chart has at this point rather than setting a
        // fixed value.
        mChart.setAutoScaleMinMaxEnabled(!mChart.isAutoScaleMinMaxEnabled());
        mChart.setPinchZoom(true);
        Legend l = mChart.getLegend();
        // The legend and the right axis are hidden, so only the left axis carries values.
        l.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(1);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(10f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Rebuilds the whole chart from dataList: one x label per row and one point per row that has
     * an amount, each point indexed by its label position.
     */
    private void setData() {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<>();

        // Weekday rows are plotted in list order; day and month rows are plotted from the last row
        // to the first, so rows A, B, C become labels C, B, A at x 0, 1, 2.
        if (rightBtn.getTag().equals(SearchType.WEEKDAY.getType())) {
            int j = 0;
            for (int i = 0; i < dataList.size(); i++) {
                xVals.add(dataList.get(i).getName());
                // Every row adds an x label and advances j, so a row with a null amount gets a
                // label and no point.
                if (null != dataList.get(i).getAmount()) {
                    values.add(new Entry(Float.valueOf(dataList.get(i).getAmount().toString()), j));
                }
                j++;
            }
        } else {
            int j = 0;
            for (int i = dataList.size() - 1; i >= 0; i--) {
                xVals.add(dataList.get(i).getName());
                if (null != dataList.get(i).getAmount()) {
                    // The amount is turned into text and parsed back with Float.valueOf, so it
                    // must print as a plain number or a NumberFormatException is thrown, which
                    // onResponse catches.
                    values.add(new Entry(Float.valueOf(dataList.get(i).getAmount().toString()), j));
                }
                j++;
            }
        }


        LineDataSet set1;

        // The label is not shown, because initChart disables the legend.
        set1 = new LineDataSet(values, "销售额");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.parseColor("#02A5E6"));
        set1.setCircleColor(Color.parseColor("#02A5E6"));
        set1.setLineWidth(2f);
        set1.setCircleRadius(2f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setDrawStepped(false);
        set1.setHighlightEnabled(false);
        set1.setCircleColorHole(Color.WHITE);
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(set1);

        // Combines the x labels and the single data set; setting it replaces any earlier data on
        // the chart.
        LineData data = new LineData(xVals, sets);
        data.setHighlightEnabled(true);
        data.setValueTextSize(8f);
        data.setValueFormatter(new EmptyValueFormatter());

        mChart.setData(data);
    }

    private void getServerData(String queryText, final int pageNo) {
        // With no network the request is skipped and the spinner stopped, leaving currentPagNo and
        // the list as they were.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        // Recorded before sending, so the next load-more counts on from this offset.
        currentPagNo = pageNo;
        // TreeMap keeps the parameters in key order.
        Map<String, Object> params = new TreeMap<>();
        params.put("offsets", pageNo);
        params.put("tops", pageSize);
        params.put("queryText", queryText);
        // type is sent only when the button tag holds a non-empty string.
        if (null != this.rightBtn.getTag() && StringUtils.isNotEmpty(this.rightBtn.getTag().toString())) {
            params.put("type", this.rightBtn.getTag().toString());
        }
        HttpUtils.postNew(Api.ACTION.GETREPORTSALESTRENDLIST, params, new AbstractResult(this) {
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
            public void onResponse(ResultRsp result) {
                JSONObject data = null;
                try {
                    if (null == dataList) {
                        dataList = new ArrayList<>();
                    }
                    // Offset 0 means a refresh or a new grouping, so old rows are dropped before
                    // parsing; other offsets append.
                    if (pageNo == 0) {
                        dataList.clear();
                    }
                    data = (JSONObject) result.getRetData();
                    parseRusult(data);
                    // The chart is rebuilt only for the first block; rows from later blocks reach
                    // the list but not the chart.
                    if (null != dataList && dataList.size() > 0) {
                        if (pageNo == 0) {
                            setData();
                        }
                    } else {
                        // With no rows the chart is cleared, which shows the no-data text set in
                        // initChart.
                        mChart.clear();
                    }
                    mChart.animateX(2000);
                } catch (Exception e) {
                    // Any cast or parse error ends up here and is logged; rows appended before the
                    // error stay in the list.
                    com.calnoren.saas.commons.Log.e(TAG, "error = " + e.getMessage());
                } finally {
                    // Runs whether parsing worked or not, so the list always matches dataList.
                    adapter.notifyDataSetChanged();
                }
            }
        }, null, false, null);
    }

    /**
     * Parses the rows array with Gson into ChartVo objects, appends them, then updates the footer;
     * a missing rows key throws and skips the footer.
     */
    private void parseRusult(JSONObject data) throws Exception {

        List<ChartVo> list = this.gson.fromJson(data.get("rows").toString(), new TypeToken<List<ChartVo>>() {
        }.getType());
        dataList.addAll(list);
        setFoot(data);
    }

    private void setFoot(JSONObject data) {
        try {
            // footer is optional; when present it is read as an array of objects with amount,
            // saleTotalAmount and rejectedTotalAmount, each defaulting to an empty string.
            Object footer = JsonUtils.getObject(data, "footer", null);
            if (null != footer) {
                JSONArray array = (JSONArray) footer;
                // Each entry overwrites both text views, so with several entries the last one is
                // shown.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jsonObject = (JSONObject) array.get(j);
                    String amount = JsonUtils.getString(jsonObject, "amount", "");
                    amount = Utils.toPlanString(amount);
                    String saleTotalAmount = JsonUtils.getString(jsonObject, "saleTotalAmount", "");
                    saleTotalAmount = Utils.toPlanString(saleTotalAmount);
                    String rejectedTotalAmount = JsonUtils.getString(jsonObject, "rejectedTotalAmount", "");
                    rejectedTotalAmount = Utils.toPlanString(rejectedTotalAmount);
                    tvSaleRejectAmount.setText(this.getString(R.string.lable_sale_trend_foot, saleTotalAmount, rejectedTotalAmount));
                    tvAmount.setText(amount);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_right_btn:
                // Opens the grouping menu anchored to the right button.
                titlePopup.show(view, 10);
                break;
            case R.id.navbar_back_btn:
                this.finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }
}
