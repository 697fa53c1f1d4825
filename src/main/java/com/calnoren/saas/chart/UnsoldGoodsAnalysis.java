/*
 * Fetches unsold goods and charts them as a static horizontal bar chart whose bar lengths are each
 * row's count. refreshData(View) calls getServerData, which posts one request, parses 'rows' into
 * dataList in the order received and passes the list to refreshData(List). That method feeds the
 * rows in reverse, so the last row received gets bar index 0. The inherited mIsGetedData flag
 * turns later calls into redraws from the cached list.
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
import com.calnoren.saas.commons.formatter.CustomValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnsoldGoodsAnalysis extends  ChartService {

    private static final String TAG = "UnsoldGoodsAnalysis";

    /**
     * Rows from the latest parsed response. The list is created once, then cleared and refilled by
     * each parse.
     */
    List<ChartVo> dataList;

    public PieChart getPieChart() {
        return (PieChart)getChart();
    }
    
    View convertView;
    
    public void setConvertView(View convertView){
        this.convertView = convertView;
    }

    public UnsoldGoodsAnalysis(BaseAdapter adapter) {
        super(adapter);
    }

    public HorizontalBarChart getHorizontalBarChartChart() {
        return (HorizontalBarChart)getChart();
    }
    
    @Override
    public void initChart() {
        // Static display: touch, drag and zoom are off and the legend is hidden. Both value axes
        // start at 0, so bars grow from zero.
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
        // Per-bar values are drawn only while fewer than 60 entries are visible.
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
     * Clears and refills dataList from 'rows', one ChartVo per row with name, count as quantity,
     * and amount as its raw string. Nothing is sorted, so the server's order is kept.
     */
    private void parseRusult(JSONObject resultObj) throws Exception{
        JSONArray dataJsonArray = resultObj.getJSONArray("rows");
       if(dataList == null){
           dataList = new ArrayList<ChartVo>();
       }else{
           dataList.clear();
       }
        for(int i=0; i<dataJsonArray.length(); i++){
            ChartVo chartVo = new ChartVo();
            JSONObject dataJsonObj = (JSONObject)dataJsonArray.get(i);
            chartVo.setName(dataJsonObj.getString("name"));
            chartVo.setQuantity(dataJsonObj.getString("count"));
            chartVo.setAmount(dataJsonObj.getString("amount"));
            dataList.add(chartVo);
        }
    }
    
    /**
     * Fetches once per instance. A call made offline or a failed request is retried on the next
     * refresh.
     */
    private synchronized void getServerData(String searchKey){
        // When an earlier call set the flag, this only redraws from dataList and sends nothing.
        if(mIsGetedData){
            //此控件不支持刷新，只获取一次数据，若需要重新获取，请将mIsGetedData设为false，并且需要一个refresh的按钮
            if(dataList != null && dataList.size() > 0){
                refreshData(dataList);
            }
            return;
        }
        if(!Utils.checkNetWork(getContext())){return;}
        // The flag is set before sending, so a call made while the request is pending finds no
        // rows and returns without drawing.
        mIsGetedData = true;

        // The request asks for the month type with offsets 0 and tops 10. searchKey goes out as
        // queryText and is empty when the call comes from refreshData(View).
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("queryText",searchKey);
        params.put("type","month");
        params.put("offsets",0);
        params.put("tops",10);

        HttpUtils.postNew(Api.ACTION.GETREPORTGOODSUNSALEDLIST,params,new ChartResult(getContext()){
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onResponse(ResultRsp rsp) {
                try{
                    JSONObject retDataObj = (JSONObject)rsp.getRetData();
                    parseRusult(retDataObj);
                    // An empty rows array leaves the chart as it was.
                    if(dataList != null && dataList.size() > 0){
                        refreshData(dataList);
                        notifyDataSetChanged();
                    }
                }catch(Exception e){
                    // Errors, including a non-object retData or a missing key, are only logged.
                    Log.e(TAG,"error = " + e.getMessage());
                }
            }

            @Override
            public void onAfter() {

            }
        },null,false,null);
    }

    @Override
    public void refreshData(View view) {
        setConvertView(view);
        getServerData("");
    }

    /**
     * Bars are built from quantity, not amount, and each bar value is parsed from that string with
     * Float.valueOf.
     */
    public void refreshData(List<ChartVo> datas) {
        HorizontalBarChart horizontalBarChartChart = getHorizontalBarChartChart();
        // 初始化数据  
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();  
        ArrayList<String> xVals = new ArrayList<String>();  

        // 倒序取数据，k为柱状图的位置
        for (int i=datas.size()-1, k=0; i>=0; i--, k++) {
            // i walks the rows from last to first while k counts up; with 3 rows, i = 2, 1, 0 maps
            // to k = 0, 1, 2, so the first row received gets the highest index.
            String text = datas.get(i).getName();
            // A label longer than 4 characters keeps its first 4 and gains "...".
            if (text.length()>4){
                text=text.substring(0, 4)+"...";
            }
            // Labels are added in the same reversed order, so label index k lines up with its
            // entry.
            xVals.add(text);
            // y轴的数据  
            yVals1.add(new BarEntry(Float.valueOf(datas.get(i).getQuantity()), k));
        }

        // y轴的数据集合  
        BarDataSet barDataSet1 = new BarDataSet(yVals1, "");
        //设置柱形图颜色  
        barDataSet1.setColor(Color.parseColor("#E94367"));
        // The highlight matches the bar color.
        barDataSet1.setHighLightColor(Color.parseColor("#E94367"));
        //设置柱形图之间的间隙百分比
        barDataSet1.setBarSpacePercent(80);
        // 添加数据集合  
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();  
        dataSets.add(barDataSet1);  
        //BarData表示显示的数据
        BarData barData = new BarData(xVals, dataSets);  
        //柱状图中y轴数据显示的字体大小
        barData.setValueTextSize(10);  
        barData.setValueFormatter(new CustomValueFormatter());
        //为柱状图设置数据  
        horizontalBarChartChart.setData(barData);  
        //动画效果
        horizontalBarChartChart.animateY(2000);
    }

}
