/*
 * Fetches per-customer sale amounts once and draws them as a bar chart that scrolls sideways, with
 * bars sorted by amount. refreshData(View) stores the row view and calls getServerData, which
 * either posts the query or, when data is already held, redraws through refreshData(). parseRusult
 * fills dataList from the response, and refreshData() turns each row into one bar. initChart sets
 * the axes, grid, formatters and marker view, and the mIsGetedData flag from ChartService decides
 * whether a request goes out.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.ui.ConsumerSaleamountActivity;
import com.calnoren.saas.view.XYMarkerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerSaleamountAnalysis extends ChartService {
    private final static String TAG = "ConsumerSaleamountAnalysis";

    View convertView;
    /**
     * The rows of the last response, sorted by ascending amount; the same list is cleared and
     * refilled on each parse.
     */
    List<ChartVo> dataList;

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    public ConsumerSaleamountAnalysis(BaseAdapter mAdapter) {
        super(mAdapter);
    }

    public BarChart getBarChart() {
        return (BarChart) getChart();
    }

    @Override
    public void initChart() {
        BarChart mChart = getBarChart();
        mChart.setDrawBorders(false);
        mChart.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));
        mChart.setTouchEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setDragEnabled(true);
        // Scaling is off but dragging is on, so the chart is moved sideways rather than zoomed.
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        // The chart only draws value labels while fewer than 60 entries are visible.
        mChart.setMaxVisibleValueCount(60);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(.1f);
        // The context check only affects colours; without a context the axis keeps the library's
        // default text colour.
        if (context != null) {
            xAxis.setTextColor(context.getResources().getColor(R.color.bar_txt_color));
        }

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setTextSize(11f);
        if (context != null) {
            leftAxis.setTextColor(context.getResources().getColor(R.color.bar_txt_color));
        }
        leftAxis.setGridColor(MainApplication.getContext().getResources().getColor(R.color.dash_line_color));//网格线颜色
        // Dashes 10 px long with 10 px gaps and no phase offset.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);//虚线网格
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        XYMarkerView mv = new XYMarkerView(context);
        // The marker view is drawn over a highlighted bar.
        mChart.setMarkerView(mv);
    }

    @Override
    public void refreshData(View view) {
        setConvertView(view);
        getServerData("");
    }

    /**
     * Draws from dataList; both callers only reach this after checking that the list is not empty.
     */
    public void refreshData() {
        BarChart mChart = getBarChart();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xValss = new ArrayList<String>();
        String display;
        for (int i = 0; i < dataList.size(); i++) {
            String tempValue = dataList.get(i).getName();
            // Names longer than five characters are cut to their first five plus "...": "ABCDEFGH"
            // becomes "ABCDE...", while the full name travels with the entry as its data object.
            if (!TextUtils.isEmpty(tempValue) && tempValue.length() > 5) {
                display = tempValue.substring(0, 5) + "...";
            } else {
                display = tempValue;
            }
            xValss.add(display);
            // The amount string is parsed with Float.valueOf, and x index i matches the label at
            // the same position in xValss.
            BarEntry be = new BarEntry(Float.valueOf(dataList.get(i).getAmount()), i, tempValue);
            yVals1.add(be);
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setColor(Color.parseColor("#02A5E6"));
        set1.setHighLightColor(Color.parseColor("#02A5E6"));
        // A bar space of 60 percent leaves narrow bars with wide gaps.
        set1.setBarSpacePercent(60f);

        BarData data = new BarData(xValss, set1);
        data.setValueTextSize(10f);
        data.setValueFormatter(new EmptyValueFormatter());
        mChart.setData(data);
        // At most 4.7 x units are visible at once; with ten rows the rest are reached by dragging.
        mChart.setVisibleXRangeMaximum(4.7f);
        mChart.invalidate();

    }

    /**
     * Same once-only guard as the other charts. A refresh after the first request only redraws the
     * loaded data; a request that fails is sent again on the next refresh.
     */
    private synchronized void getServerData(String query) {
        // 只请求一次，之后复用已加载的数据
        if (mIsGetedData) {
            if (dataList != null && dataList.size() > 0) {
                refreshData();
            }
            return;
        }
        if (Utils.checkNetWork(getContext())) {
            // The flag is set before sending, so a call while this request is pending only redraws
            // data already held.
            mIsGetedData = true;
            Map<String, Object> params = new TreeMap<>();
            params.put("queryText", query);
            // The query asks for the DAY search type, with offsets 0 and tops 10.
            params.put("type", ConsumerSaleamountActivity.SearchType.DAY.getType());
            params.put("offsets", 0);
            params.put("tops", 10);

            HttpUtils.postNew(Api.ACTION.GETCONSUMERSALEAMOUNT, params, new ChartResult(getContext()) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onResponse(ResultRsp result) {
                    try {
                        parseRusult((JSONObject) result.getRetData());
                        if (dataList != null && dataList.size() > 0) {
                            refreshData();
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }

            }, null, false, null);
        }
    }

    private void parseRusult(JSONObject data) throws Exception {
        JSONArray rows = data.getJSONArray("rows");
        // The existing list is cleared rather than replaced, so the same list keeps being reused.
        if (dataList == null) {
            dataList = new ArrayList<ChartVo>();
        } else {
            dataList.clear();
        }

        for (int i = 0; i < rows.length(); i++) {
            ChartVo vo = new ChartVo();
            JSONObject obj = (JSONObject) rows.get(i);
            vo.setName(obj.getString("name"));
            // toPlainString turns an amount such as "1E+3" into "1000", so the later Float parsing
            // and sorting read a plain number.
            vo.setAmount(new BigDecimal(obj.getString("amount").toString()).toPlainString());
            dataList.add(vo);
        }

        // Sorts by ascending amount, so the smallest amount becomes the leftmost bar.
        Collections.sort(dataList, new Comparator<ChartVo>() {
            @Override
            public int compare(ChartVo o1, ChartVo o2) {
                return (Float.valueOf(o1.getAmount()) > Float.valueOf(o2.getAmount())) ? 1 : -1;
            }
        });
    }

}
