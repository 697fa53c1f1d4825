/*
 * Fetches supplier brand sales amounts and shows them as a vertical bar chart that scrolls
 * sideways and opens a detail screen when tapped. refreshData(View) calls getServerData, which
 * fetches once per instance. The response's 'rows' array is parsed with Gson into dataList, sorted
 * with the highest amount first, and then drawn by setData. initChart sets up the axes, marker
 * view and click listener once; setData only replaces the bar data and the visible range each time
 * it runs.
 */
package com.calnoren.saas.chart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.calnoren.saas.ui.SupplierBrandSaleChartActivity;
import com.calnoren.saas.view.XYMarkerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONObject;

public class SupplierBrandSaleAnalysis extends ChartService {

    private static final String TAG = "SupplierBrandSaleAnalysis";

    List<ChartVo> dataList;
    /**
     * One Gson instance is reused for every response parse.
     */
    private Gson gson = new Gson();
    private static final int[] PIE_COLORS = {Color.parseColor("#FFA800"),Color.parseColor("#00B6FF"),
            Color.parseColor("#9ED071"), Color.parseColor("#45B4A4")
            , Color.parseColor("#D8C7B3")};

    public BarChart getBarChart() {
        return (BarChart) getChart();
    }

    View convertView;

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    public SupplierBrandSaleAnalysis(BaseAdapter adapter) {
        super(adapter);
    }

    @Override
    public void initChart() {
        BarChart barChart = getBarChart();
        barChart.setDrawBorders(false); // 清除border
        //设置如果没有数据显示的文字
        barChart.setNoDataText(MainApplication.getContext().getString(R.string.text_chart_nodata));
        // Touch and drag stay on so the user can scroll to bars beyond the visible range, while
        // scale and pinch zoom stay off so the width of each bar stays fixed.
        barChart.setTouchEnabled(true);
        barChart.setDrawGridBackground(false);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(60);
        // Tapping the chart opens the brand sales detail screen with a left-slide transition.
        // Nothing happens when context is null, and the cast in the transition call requires
        // context to be an Activity.
        barChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context != null){
                    Intent intent = new Intent(context, SupplierBrandSaleChartActivity.class);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        setXYforChart(barChart);
    }

    /**
     * Styles both axes, hides the legend and attaches the marker view. Text colors are set only
     * when context is non-null; otherwise the library defaults remain.
     */
    private void setXYforChart(BarChart barChart){
        XAxis xAxis = barChart.getXAxis();
        //设置x柱状图下面坐标的样式
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //是否显示x坐标轴线
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(0.1f);
        xAxis.setTextSize(9.5f);
        if(context != null){
            xAxis.setTextColor(context.getResources().getColor(R.color.bar_txt_color));
        }

        YAxis yl = barChart.getAxisLeft();
        yl.setValueFormatter(new NumberYAxisValueFormatter());
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(true);
        yl.setTextSize(11f);
        if(context != null){
            yl.setTextColor(context.getResources().getColor(R.color.bar_txt_color));
        }
        yl.setGridLineWidth(0.5f);
        // The grid is drawn dashed, with 10-unit dashes, 10-unit gaps and phase 0.
        yl.setGridColor(MainApplication.getContext().getResources().getColor(R.color.dash_line_color));
        //设置虚线。
        yl.enableGridDashedLine(10,10,0);

        //Y轴右侧的文字样式
        YAxis yr = barChart.getAxisRight();
        // The right axis is disabled, so the formatter and line settings below it have no visible
        // effect while it stays off.
        yr.setEnabled(false);
        yr.setValueFormatter(new NumberYAxisValueFormatter());
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        //隐藏图例
        barChart.getLegend().setEnabled(false);
        barChart.setMarkerView(new XYMarkerView(context));
    }

    /**
     * Builds one bar per non-null row, in dataList order. Because parseRusult leaves the rows
     * highest amount first, the largest bar gets index 0.
     */
    private void setData(BarChart mChart) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();  
        ArrayList<String> xVals = new ArrayList<String>();
        String brand = "";
        if(dataList != null && dataList.size() > 0){
            for(int i=0;i<dataList.size();i++){
                ChartVo data = dataList.get(i);
                // A null row is skipped for both the entry list and the label list.
                if(data == null){
                    continue;
                }
                brand = data.getName();

                // y轴的数据
                yVals1.add(new BarEntry(Float.valueOf(data.getAmount()), i,brand));
                // A label over 5 characters keeps its first 5 and gains "..."; an empty or null
                // name is kept unchanged.
                if(!TextUtils.isEmpty(brand) && brand.length() > 5) {
                    brand = brand.substring(0, 5)+"...";
                }
                xVals.add(brand);
            }
        }

        // y轴的数据集合  
        BarDataSet barDataSet1 = new BarDataSet(yVals1, MainApplication.getContext().getString(R.string.text_sale_trend_chart_amount));  
        //设置柱形图颜色  
        barDataSet1.setColor(Color.parseColor("#02A5E6"));
        barDataSet1.setHighLightColor(Color.parseColor("#02A5E6"));
        //设置柱形图之间的间隙百分比
        barDataSet1.setBarSpacePercent(60);
        // Value labels are enabled on the data set; their text comes from the formatter set on
        // barData below.
        barDataSet1.setDrawValues(true);
        
        //BarData表示显示的数据
        BarData barData = new BarData(xVals, barDataSet1);

        //柱状图中y轴数据显示的字体大小
        barData.setValueTextSize(10);
        // After the data is set, the visible range is capped at 4.7 x-units, so about four and a
        // half bars show at once and the rest are reached by dragging. The cap is applied after
        // setData because it depends on the loaded data.
        barData.setValueFormatter(new EmptyValueFormatter());
        //为柱状图设置数据  
        mChart.setData(barData);
        //设置屏幕内可显示的柱状图的个数
        mChart.setVisibleXRangeMaximum(4.7f);
        //刷新图表
        mChart.invalidate();
    }

    /**
     * Fetches once per instance. Later calls redraw from the cached list, and a call made offline
     * or a failed request is retried on the next refresh.
     */
    private synchronized void getServerData(String searchKey){
        // Cached path: when an earlier call set the flag, this only redraws from dataList and
        // sends no request.
        if(mIsGetedData){
            //此控件不支持刷新，只获取一次数据，若需要重新获取，请将mIsGetedData设为false，并且需要一个refresh的按钮
            if(dataList != null && dataList.size() > 0){
                setData(getBarChart());
            }
            return;
        }
        if(!Utils.checkNetWork(getContext())){return;}
        // The flag is set before the request goes out. A second call that arrives while the
        // request is in flight takes the cached path, finds dataList empty or null, and draws
        // nothing.
        mIsGetedData = true;

        // Only the period type is sent, fixed to day, and the TreeMap keeps the keys sorted.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("type","day");

        HttpUtils.post(Api.ACTION.GETBRANDSALEAMOUNTLIST,params,new ChartResult(getContext()){
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onResponse(ResultRsp rsp) {
                try {
                    // If retData is not an object, the cast throws; like any parse or number
                    // error, that is only logged.
                    JSONObject resultObj  = (JSONObject)rsp.getRetData();
                    parseRusult(resultObj);
                    // The chart and the list are refreshed only when at least one row came back.
                    if(dataList != null && dataList.size() > 0){
                        setData(getBarChart());
                        notifyDataSetChanged();
                    }
                }catch(Exception e){
                    Log.e(TAG,"error = " + e.getMessage());
                }
            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Deserializes 'rows' from its string form into ChartVo objects, then copies them into the
     * existing dataList, so the same list instance is kept across responses.
     */
    private void parseRusult(JSONObject resultObj) throws Exception {
        List<ChartVo> dataList2 = gson.fromJson(resultObj.get("rows").toString(),
                new TypeToken<List<ChartVo>>() {}.getType());

       if(dataList == null){
           dataList = new ArrayList<ChartVo>();
       }else{
           dataList.clear();
       }
       dataList.addAll(dataList2);

        Collections.sort(dataList, new Comparator<ChartVo>() {
            @Override
            public int compare(ChartVo o1, ChartVo o2) {
                // Descending by parsed amount because o2 is compared before o1, e.g. 5, 20, 12
                // becomes 20, 12, 5. Equal amounts compare as 0, and an amount that is not a
                // number throws and aborts the parse.
                return Float.compare(Float.valueOf(o2.getAmount()), Float.valueOf(o1.getAmount()));
            }
        });
    }

    @Override
    public void refreshData(View convertView) {
        // Records the view, then triggers a fetch or a cached redraw.
        setConvertView(convertView);
        getServerData("");
    }
}
