/*
 * Fetches a salesperson sales ranking and draws it as a static horizontal bar chart of amounts.
 * refreshData(View) stores the view and calls getServerData, which posts one request and, on
 * response, fills dataList through parseRusult and draws it through refreshData(List). The
 * inherited mIsGetedData flag turns later calls into redraws from the cached dataList, and a
 * response that throws while being handled clears the flag so the next call fetches again.
 * parseRusult sorts rows with the highest amount first, then the drawing step re-sorts the same
 * list lowest first, so after the first draw the cached list is in ascending order.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.ui.SalesmanSaleRankingActivity;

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

public class SalesManPerformanceRankingAnalysis extends  ChartService {

    private static final String TAG = "SalesManPerformanceRankingAnalysis";

    /**
     * Parsed ranking rows. This is null until the first response parses, set back to null when
     * handling a response throws, and re-sorted in place each time it is drawn.
     */
    List<ChartVo> dataList;

    public PieChart getPieChart() {
        return (PieChart)getChart();
    }
    
    View convertView;
    
    public void setConvertView(View convertView){
        this.convertView = convertView;
    }

    public SalesManPerformanceRankingAnalysis(BaseAdapter adapter) {
        super(adapter);
    }

    public HorizontalBarChart getHorizontalBarChartChart() {
        return (HorizontalBarChart)getChart();
    }
    
    @Override
    public void initChart() {
        // Static display: touch, drag, scale and pinch zoom are all off and the legend is hidden.
        // Both value axes start at 0, so bars grow from zero.
        HorizontalBarChart distrChart = getHorizontalBarChartChart();
      //设置如果没有数据显示的文字
        distrChart.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));  
        distrChart.setTouchEnabled(false);
        distrChart.setDrawGridBackground(false);
        distrChart.setDragEnabled(false);
        distrChart.setScaleEnabled(false);
        distrChart.setPinchZoom(false);
        distrChart.setDrawBarShadow(false);
        distrChart.setDrawValueAboveBar(true);
        distrChart.setDescription("");
        // In the charting library, per-bar value labels are drawn only while fewer than 60 entries
        // are visible.
        distrChart.setMaxVisibleValueCount(60);
        distrChart.getLegend().setEnabled(false); 

        XAxis xAxis = distrChart.getXAxis();
        //设置x柱状图下面坐标的样式
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //是否显示x坐标轴线  
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(0.3f);
        
        YAxis yl = distrChart.getAxisLeft();
        yl.setValueFormatter(new NumberYAxisValueFormatter());
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(true);
        yl.setGridLineWidth(1f);
        yl.setAxisMinValue(0f);

        //Y轴右侧的文字样式  
        YAxis yr = distrChart.getAxisRight();

        yr.setValueFormatter(new NumberYAxisValueFormatter());
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        yr.setAxisMinValue(0f);
    }
    
    /**
     * Builds a new list with one ChartVo per element of 'rows', taking name, count as quantity,
     * and amount. A missing key or a non-object element throws out to the catch in onResponse.
     */
    private void parseRusult(JSONObject resultObj) throws Exception{
        JSONArray dataJsonArray = resultObj.getJSONArray("rows");
        dataList = new ArrayList<ChartVo>();
        for(int i=0; i<dataJsonArray.length(); i++){
            ChartVo chartVo = new ChartVo();
            JSONObject dataJsonObj = (JSONObject)dataJsonArray.get(i);
            chartVo.setName(dataJsonObj.getString("name"));
            chartVo.setQuantity(dataJsonObj.getString("count"));
            // Going through BigDecimal stores the amount in plain notation, e.g. "1.2E+3" becomes
            // "1200". A non-numeric amount throws NumberFormatException here.
            chartVo.setAmount(new BigDecimal(dataJsonObj.getString("amount").toString()).toPlainString());
            dataList.add(chartVo);
        }

        // Returns 1 when t has the lower amount, so larger amounts come first, e.g. 300, 900, 500
        // becomes 900, 500, 300.
        Collections.sort(dataList, new Comparator<ChartVo>(){
            public int compare(ChartVo t, ChartVo t2) {
                if(Float.valueOf(t.getAmount()) < Float.valueOf(t2.getAmount())) return 1;
                return -1;
            }
        });
    }
    
    /**
     * Handles both the first load and later redraws. It is synchronized on this instance, so two
     * refreshes cannot both pass the flag check before the flag is set.
     */
    private synchronized void getServerData(String searchKey){
        if(mIsGetedData){
            //此控件不支持刷新，只获取一次数据，若需要重新获取，请将mIsGetedData设为false，并且需要一个refresh的按钮
            if(dataList != null && dataList.size() > 0){
                // Redraws from the cache without a request. While the first request is still
                // pending, dataList is null, so such a call draws nothing.
                refreshData(dataList);
            }
            return;
        }
        // The flag is set after the network check. A call made while offline is therefore
        // retried on the next refresh.
        if(!Utils.checkNetWork(getContext())){return;}
        mIsGetedData = true;

        // The TreeMap keeps the keys in sorted order. The request asks for the day type with
        // offsets 0 and tops 10, and sends searchKey as queryText.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("type",SalesmanSaleRankingActivity.SearchType.DAY.getType());
        params.put("queryText",searchKey);
        params.put("offsets",0);
        params.put("tops",10);


        HttpUtils.postNew(Api.ACTION.GETSALESMANSALERANKINGLIST,params,new ChartResult(getContext()){
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onResponse(ResultRsp rsp) {
                try{
                    // The cast throws if retData is not a JSONObject; that error and any parse
                    // error go to the catch below.
                    JSONObject retDataObj = (JSONObject)rsp.getRetData();
                    parseRusult(retDataObj);
                    // An empty rows array leaves the chart as it was and skips the list refresh.
                    if(dataList != null && dataList.size() > 0){
                        refreshData(dataList);
                        notifyDataSetChanged();
                    }
                }catch(Exception e){
                    // Clearing both dataList and the flag makes the next refreshData(View) fetch
                    // again instead of redrawing rows that were only partly parsed.
                    Log.e(TAG,"error = " + e.getMessage());
                    dataList = null;
                    mIsGetedData = false;
                }
            }

            @Override
            public void onAfter() {

            }
        },null,false,null);
    }

    /**
     * Each row becomes one bar: its x index is the row's position after sorting, and its length is
     * the parsed amount.
     */
    private void refreshData(List<ChartVo> datas) {
        HorizontalBarChart horizontalBarChartChart = getHorizontalBarChartChart();
        // 初始化数据  
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();  
        ArrayList<String> xVals = new ArrayList<String>();  

        //对数据重新排序
        Collections.sort(datas, new Comparator<ChartVo>(){

            // Ascending by amount, the reverse of the order from parseRusult, so the lowest amount
            // gets index 0. Because datas is the cached dataList, this reorders the cache itself.
            public int compare(ChartVo chartVo1, ChartVo chartVo2) {
                if(Float.valueOf(chartVo1.getAmount()) > Float.valueOf(chartVo2.getAmount()))
                    return 1;
                return -1;
            }
        });

        for (int i=0; i<datas.size(); i++) {
            String text = datas.get(i).getName();
            // A label longer than 4 characters keeps its first 4 followed by "...", e.g. a
            // 7-character name becomes 4 characters plus the ellipsis.
            if (text.length()>4){
                // 超过4位时只保留前4位
                text=text.substring(0, 4)+"...";
            }
            xVals.add(text);
            // y轴的数据  
            yVals1.add(new BarEntry(Float.valueOf(datas.get(i).getAmount()), i));
        }
        // y轴的数据集合  
        BarDataSet barDataSet1 = new BarDataSet(yVals1, "\u9500\u552e\u989d");
        //设置柱形图颜色  
        barDataSet1.setColor(Color.parseColor("#02A5E6"));
        barDataSet1.setHighLightColor(Color.parseColor("#02A5E6"));  
        //设置柱形图之间的间隙百分比
        barDataSet1.setBarSpacePercent(80);
        // 添加数据集合  
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();  
        dataSets.add(barDataSet1);  
        //BarData表示显示的数据
        BarData barData = new BarData(xVals, dataSets);  
        
        //柱状图中y轴数据显示的字体大小
        barData.setValueTextSize(10);  
        barData.setValueFormatter(new EmptyValueFormatter());
        
        //为柱状图设置数据  
        horizontalBarChartChart.setData(barData);  
        //动画效果
        horizontalBarChartChart.animateY(2000);
    }

    @Override
    public void refreshData(View convertView) {
        // Stores the view, then fetches or redraws with an empty search key.
        setConvertView(convertView);
        getServerData("");
    }
}
