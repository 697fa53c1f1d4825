/*
 * Shows suppliers' sale amounts per brand as a bar chart, with the same rows listed below it and a
 * footer of totals. onCreate binds the views, builds the list and its chart header, sets up the
 * date menu and chart styling, then loads data. Every reload goes through getServerData. That
 * covers date-menu picks, loadReportData and the first load. It posts the date type taken from the
 * right button's tag, plus the base class's date and filter params. On a response, parseRusult
 * refills the shared dataList sorted by amount and fills the footer, and setData then rebuilds the
 * header and chart from that list.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SupplierBrandSaleChartAdaptor;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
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
import com.calnoren.saas.view.XYMarkerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplierBrandSaleChartActivity extends BaseReportActivity implements
        View.OnClickListener {
    private static final String TAG = "SupplierBrandSaleChartActivity";
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.tv_sale_reject_amount)
    TextView tvSaleRejectAmount;
    @BindView(R.id.tv_ratio)
    TextView tvRatio;
    @BindView(R.id.tv_amount)
    TextView tvAmount;

    private List<ChartVo> dataList;
    private Gson gson = new Gson();
    private SupplierBrandSaleChartAdaptor adapter;
    private View mHeadView = null;
    BarChart chart;

    private static final int[] PIE_COLORS = {
            Color.parseColor("#FFA800"),
            Color.parseColor("#00B6FF"),
            Color.parseColor("#9ED071"),
            Color.parseColor("#45B4A4"),
            Color.parseColor("#D8C7B3"),

    };

    /**
     * The type string is stored as the right button's tag and sent as the "type" request param.
     */
    public enum SearchType {
        DAY("day"),// 今天
        MONTH("month");// 本月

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

        setmNameForMobclickAgent(getString(R.string.text_suppliers_summary));
        setContentView(R.layout.activity_supplier_brand_sale_chart);
        // ButterKnife.bind runs after super.onCreate and after the layout is set, so the bound
        // fields exist from here on.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // initView must run before initChart, because initChart calls adapter.notifyDataSetChanged
        // and the adapter is only created in initView.
        initView();
        initData();
        initChart();
        // The first load sends "day" as the type, because initView tags the right button with
        // SearchType.DAY.
        getServerData("");
    }

    private void initData() {
        addDateMenu(getString(R.string.text_chart_today));
        addDateMenu(getString(R.string.text_chart_month));
        addDateMenu(getString(R.string.text_other));
        addDateMenuListener(getDatePopItemListener());
    }

    @Override
    protected void handleOnDateItemClick(ActionItem item, int position) {
        // Position 2 (the "other" item) leaves the button's text and tag as they were but still
        // reloads.
        if (position == 0) {
            rightBtn.setText(R.string.text_chart_today);
            rightBtn.setTag(SearchType.DAY.getType());
        } else if (1 == position) {
            rightBtn.setText(R.string.text_chart_month);
            rightBtn.setTag(SearchType.MONTH.getType());
        }
        getServerData("");
    }

    @Override
    protected void loadReportData() {
        getServerData("");
    }

    private void initView() {
        setNavTitle(R.string.text_suppliers_summary);
        backUp.setVisibility(View.VISIBLE);
        setRightMore(R.drawable.icon_item_salesman_topbar);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_chart_today);
        rightBtn.setTag(SearchType.DAY.getType());
        rightBtn.setOnClickListener(this);
        rightMore.setVisibility(View.GONE);


        // 初始化 柱状图控件 及 页头
        mHeadView = LayoutInflater.from(this).inflate(R.layout.list_supplier_brand_sale_chart_header, null);
        chart = (BarChart) mHeadView.findViewById(R.id.chart);
        mHeadView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        listView.addHeaderView(mHeadView);

        // 初始化 listView
        dataList = new ArrayList<ChartVo>();
        adapter = new SupplierBrandSaleChartAdaptor(this, dataList);
        listView.setAdapter(adapter);

        // The two filter flags are OR-ed into one bit mask, so the filter menu offers both the
        // brand and the other-user options.
        createMoreMenu(ReportFilterActivity.ReportFilter.BRAND.getValue() | ReportFilterActivity.ReportFilter.OTHER_USER.getValue());
    }

    /**
     * Replaces the list header with a freshly inflated one and re-applies chart styling and axes.
     * It runs once at startup and again on every setData, so the chart field always points at the
     * chart inside the current header.
     */
    private void initChart() {
        if (mHeadView != null) {
            listView.removeHeaderView(mHeadView);
        }
        mHeadView = LayoutInflater.from(this).inflate(R.layout.list_supplier_brand_sale_chart_header, null);
        chart = (BarChart) mHeadView.findViewById(R.id.chart);
        mHeadView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        listView.addHeaderView(mHeadView);
        adapter.notifyDataSetChanged();
        setChartProperties();
        setChartXY();
    }

    /**
     * 设置图表的基本样式
     */
    private void setChartProperties() {
        chart.setDrawBorders(false);
        chart.setNoDataText(getString(R.string.text_chart_nodata));
        /***图表的触屏事件***/
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDescription("");
        chart.setMaxVisibleValueCount(60);
    }

    private void setChartXY() {
        //X轴为底部
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //不显示线条
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(.1f);
        xAxis.setTextSize(9.5f);
        xAxis.setTextColor(getResources().getColor(R.color.bar_txt_color));

        // 设置左侧Y轴格式.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        //设置Y轴虚线条
        leftAxis.setGridLineWidth(.5f);
        leftAxis.setGridColor(getResources().getColor(R.color.dash_line_color));
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(getResources().getColor(R.color.bar_txt_color));
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // 右侧Y轴不显示.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        chart.getLegend().setEnabled(false);
        XYMarkerView markerView = new XYMarkerView(this);
        chart.setMarkerView(markerView);
    }

    /**
     * The chart is only rebuilt here after a response with at least one row; an empty response
     * only clears the chart, which then shows the no-data text.
     */
    private void setData() {
        chart.clear();
        chart.notifyDataSetChanged();
        // 重新生成页头及图表
        initChart();

        // 柱状图数据及x轴显示的内容.
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                ChartVo bo = dataList.get(i);
                if (bo != null) {
                    String name = bo.getName();
                    // The x index i ties each bar to the label at the same position in xVals. The
                    // full name is kept as the entry's data while only the axis label is
                    // shortened.
                    BarEntry entry = new BarEntry(Float.valueOf(bo.getAmount()), i, name);
                    yVals1.add(entry);
                    // Axis labels longer than five characters are cut, e.g. "Northwind" becomes
                    // "North...".
                    if (!TextUtils.isEmpty(name) && name.length() > 5) {
                        name = name.substring(0, 5) + "...";
                    }
                    xVals.add(name);
                }
            }
        }

        //BarDataSet代表一组柱状图
        BarDataSet set1;
        set1 = new BarDataSet(yVals1,
                getString(R.string.text_sale_trend_chart_amount));

        // 设置柱状图的颜色样式.
        set1.setColor(Color.parseColor("#02A5E6"));
        set1.setHighLightColor(Color.parseColor("#02A5E6"));
        set1.setBarSpacePercent(60);
        set1.setDrawValues(true);
        //BarData就是柱状的数据了.
        BarData data = new BarData(xVals, set1);
        data.setValueTextSize(10f);
        data.setValueFormatter(new EmptyValueFormatter());
        chart.setData(data);

        //设置当前视图显示的大小范围,这样不能刷新x轴坐标,但是仍然需要调用invalidate
        chart.setVisibleXRangeMaximum(4.7f);
        //刷新画面
        chart.invalidate();
    }

    /**
     * 从服务器上获取数据脚本
     *
     * @param queryText
     */
    private void getServerData(String queryText) {
        // Without network the request is skipped, and the list, chart and footer keep their
        // previous contents.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            return;
        }
        // A TreeMap keeps the params ordered by key.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("queryText", queryText);
        // The type param is omitted when the tag is missing or empty.
        if (null != rightBtn.getTag() && StringUtils.isNotEmpty(rightBtn.getTag().toString())) {
            params.put("type", rightBtn.getTag().toString());
        }

        addOtherDateParams(params);
        addFilterParams(params);

        HttpUtils.postNew(Api.ACTION.GETBRANDSALEAMOUNTLIST, params, new AbstractResult(this) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                try {
                    // A retData that is not a JSONObject, a missing "rows" key or a non-numeric
                    // amount all throw into the catch below.
                    parseRusult((JSONObject) rsp.getRetData());
                    adapter.notifyDataSetChanged();
                    // The adapter is notified first so the list matches dataList even when the
                    // chart is only cleared.
                    if (dataList != null && dataList.size() > 0) {
                        setData();
                        //设置执行显示动画
                        chart.animateY(500, Easing.EasingOption.EaseInOutQuad);
                    } else {
                        chart.clear();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    // On any failure the list, footer and chart are all reset to empty.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    clearData();
                    chart.clear();
                }
            }
        }, new String[]{"dateStart", "dateEnd", "brandId"}, false, null);
    }

    /**
     * 解析返回结果
     *
     * @param ret 服务器返回结果JSONObject
     * @throws Exception
     * @return 无
     */
    private void parseRusult(JSONObject ret) throws Exception {
        // The rows are parsed before dataList is cleared. If "rows" is missing, the JSONException
        // reaches the catch in onResponse, which empties the list, footer and chart.
        List<ChartVo> list = gson.fromJson(ret.get("rows").toString() , new TypeToken<List<ChartVo>>() {
        }.getType());
        if (dataList == null) {
            dataList = new ArrayList<ChartVo>();
        } else {
            dataList.clear();
        }
        dataList.addAll(list);
        // 按金额从大到小排序
        Collections.sort(dataList, new Comparator<ChartVo>() {
            @Override
            public int compare(ChartVo chartVo1, ChartVo chartVo2) {
                return Float.compare(Float.valueOf(chartVo2.getAmount()), Float.valueOf(chartVo1.getAmount()));
            }
        });
        // The footer is filled after dataList is refilled, because setFoot checks whether the list
        // is empty.
        setFoot(ret);
    }

    /**
     * 清空页脚数据
     *
     * @return 无返回值
     */
    private void clearData() {
        // Resets the three footer views to zeros. It is used before filling the footer and after a
        // failed response.
        tvRatio.setText("0");
        tvSaleRejectAmount.setText(getString(R.string.lable_salereject_foot, "0",
                "0"));
        tvAmount.setText("0");
    }

    /**
     * 设置页脚信息
     *
     * @param ret 服务器返回结果
     * @return 无返回值
     */
    private void setFoot(JSONObject ret) {
        try {
            clearData();
            Object footer = JsonUtils.getObject(ret, "footer", null);
            // With no "footer" key the zeros set by clearData stay in place.
            if (footer == null) {
                return;
            }
            JSONArray footers = (JSONArray) footer;
            // Each footer item overwrites the same three views, so when there are several items
            // the last one is what shows.
            for (int i = 0; i < footers.length(); i++) {
                JSONObject item = (JSONObject) footers.get(i);
                String amount = Utils.toPlanString(JsonUtils.getString(item, "amount", ""));
                String saleTotalAmount = Utils.toPlanString(JsonUtils.getString(item, "saleTotalAmount", ""));
                String rejectedTotalAmount = Utils.toPlanString(JsonUtils.getString(item, "rejectedTotalAmount", ""));
                String percent = JsonUtils.getString(item, "percent", "");
                // With no rows the ratio shows "0" even if the footer carries a percent.
                if (dataList.isEmpty()) {
                    tvRatio.setText("0");
                } else {
                    tvRatio.setText(percent);
                }
                tvSaleRejectAmount.setText(getString(R.string.lable_salereject_foot,
                        saleTotalAmount, rejectedTotalAmount));
                tvAmount.setText(amount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                // 显示下拉菜单
                showDateMenu(v, 10);
                break;
            case R.id.navbar_right_more:
                //筛选
                goToFilterActivity();
                break;
        }
    }

    /**
     * Called by the binding class's click listener on the back button; it closes the screen with a
     * slide-right animation.
     */
    @OnClick(R.id.navbar_back_btn)
    public void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
