/*
 * Draws a horizontal bar ranking of names by quantity from a single server request. initChart sets
 * up the chart and its axes. refreshData(View) stores the row view and calls getServerData, which
 * on its first call with network posts a query with type month and tops 10. The reply is parsed
 * into dataList and drawn through the private refreshData. Once a request has been sent, later
 * calls draw only from dataList. Each parse clears the list first, so it holds only the last
 * reply's rows.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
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

/**
 * 
 * 拜访排名柱状图
 * 
 */
public class VisitRankingAnalysis extends ChartService
{
    private static final String TAG = "VisitRankingAnalysis";

    /**
     * Row view stored by refreshData(View); the drawing code in this class does not read it.
     */
    View convertView;

    /**
     * Rows of the last reply in server order. Each ChartVo keeps quantity as a string and holds
     * the reply's count in its percent field.
     */
    List<ChartVo> dataList;

    public VisitRankingAnalysis(BaseAdapter parent)
    {
        super(parent);
    }

    public void setConvertView(View convertView)
    {
        this.convertView = convertView;
    }

    public HorizontalBarChart getHorizontalBarChartChart()
    {
        return (HorizontalBarChart)getChart();
    }

    @Override
    public void initChart()
    {
        HorizontalBarChart mBarChart = getHorizontalBarChartChart();
        mBarChart.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));
        mBarChart.setTouchEnabled(false);// 触摸事件开关
        mBarChart.setDrawGridBackground(false);// 表格背景
        mBarChart.setDragEnabled(false);// 拖动开关
        mBarChart.setScaleEnabled(false);// x,y轴拖动开关
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);// 值得显示是否是在直方图的上方
        mBarChart.setDescription("");// 描述
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mBarChart.setMaxVisibleValueCount(60);
        Legend mLegend = mBarChart.getLegend();
        mLegend.setEnabled(false);// 是否显示其他数据

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 坐标轴显示方向
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(0.3f);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1);
        // Both value axes start at zero, so a bar's length matches its quantity even when every
        // quantity is large.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinValue(0f);

    }

    /**
     * Returns the same list it fills. A row missing name, quantity or count makes getString throw
     * after the list was cleared, so dataList keeps only the rows parsed before the bad one.
     */
    private List<ChartVo> parseRusult(JSONObject rsp) throws Exception
    {
        JSONArray array = rsp.getJSONArray("rows");
        if (dataList == null)
        {
            dataList = new ArrayList<ChartVo>();
        }
        else
        {
            dataList.clear();
        }
        for (int i = 0; i < array.length(); i++)
        {
            ChartVo vo = new ChartVo();
            JSONObject object = (JSONObject)array.get(i);
            vo.setName(object.getString("name"));
            vo.setQuantity(object.getString("quantity"));
            vo.setPercent(object.getString("count"));
            dataList.add(vo);
        }
        return dataList;
    }

    /**
     * 描述：（从服务器获取数据，已获取过则直接刷新）
     * 
     */
    private synchronized void getServerData(String queryText)
    {
        // Once a request has gone out, calls redraw only from dataList, and only if it has rows; a
        // reply with no rows never draws.
        if (mIsGetedData)
        {
            if (dataList != null && dataList.size() > 0)
            {
                refreshData(dataList);
            }
            return;
        }
        // Set before the request, so the server is asked at most once per instance; a call made
        // with no network leaves it unset.
        if (Utils.checkNetWork(getContext()))
        {
            mIsGetedData = true;
            // The request carries the caller's queryText (the empty string when reached through
            // refreshData(View)), offsets 0, type month, and tops as the string "10".
            Map<String, Object> map = new TreeMap<String, Object>();
            map.put("queryText", queryText);
            map.put("offsets", 0);
            map.put("type", "month");
            map.put("tops", "10");
            HttpUtils.postNew(Api.ACTION.GETSALESMANVISITRANKINGCHART, map, new ChartResult(getContext())
            {
                @Override
                public void onBefore(Request request)
                {
                    super.onBefore(request);
                }

                @Override
                public void onResponse(ResultRsp rsp)
                {
                    try
                    {
                        // Errors from parsing, and a NumberFormatException from drawing a
                        // non-numeric quantity, are logged here and skip notifyDataSetChanged; the
                        // flag stays set, so the request is not repeated.
                        parseRusult((JSONObject)rsp.getRetData());
                        if (dataList != null && dataList.size() > 0)
                        {
                            refreshData(dataList);
                            notifyDataSetChanged();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }

                @Override
                public void onAfter()
                {

                }
            }, null, false, null);
        }
    }

    @Override
    public void refreshData(View convertView)
    {

        this.setConvertView(convertView);
        getServerData("");

    }

    /**
     * Walks the rows backwards while j counts up, so the last row gets x-index 0 and the first row
     * the highest index. With three rows A, B, C, the labels are C, B, A. Each quantity string is
     * parsed with Float.valueOf, so "12" gives a bar of 12.0. A non-numeric quantity throws, and
     * that exception is caught only when this runs from the response callback.
     */
    private void refreshData(List<ChartVo> vos)
    {
        HorizontalBarChart chart = getHorizontalBarChartChart();
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = vos.size() - 1, j = 0; i >= 0; i--)
        {
            String name = vos.get(i).getName();
            // Names longer than four characters keep their first four characters and gain "...",
            // so a five-character name becomes seven characters; shorter names pass through
            // unchanged.
            if (name.length() > 4)
            {
                xVals.add(name.substring(0, 4) + "...");
            }
            else
            {
                xVals.add(name);
            }
            entries.add((new BarEntry(Float.valueOf(vos.get(i).getQuantity())
                    , j++)));
        }

        BarDataSet set = new BarDataSet(entries, "");
        set.setColor(Color.parseColor("#02A5E6"));
        set.setHighLightColor(Color.parseColor("#02A5E6"));
        set.setBarSpacePercent(80);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);
        BarData data = new BarData(xVals, dataSets);
        data.setValueFormatter(new CustomValueFormatter());
        data.setValueTextSize(10f);
        chart.setData(data);
        chart.animateY(2000);
    }
}
