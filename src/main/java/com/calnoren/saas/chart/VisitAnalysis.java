/*
 * Draws a visit-rate donut chart and fills three count labels from a single server request. An
 * adapter calls initChart to style the PieChart, then refreshData(View), which stores the row view
 * and calls getServerData. The first call made with network posts the query, and parseRusult
 * copies the response's single head row into headMap. The private refreshData then writes the
 * labels, builds two slices and sets the center text. Later calls send nothing and redraw from
 * headMap when it holds values; the row view must be set before any redraw, because the labels are
 * looked up in it.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitAnalysis extends ChartService
{
    private static final String TAG = "VisitAnalysis";

    /**
     * Row view holding the three count labels; it is replaced on every refreshData(View), so a
     * redraw writes into the most recently bound row.
     */
    View convertView;

    /**
     * Filled from the response rows but never read when drawing; each parse appends to it without
     * clearing.
     */
    List<ChartVo> dataList;

    /**
     * Holds total, visit, unvisit and percent from the head row. An empty map means no usable head
     * row has arrived, and both draw paths check for that before redrawing.
     */
    Map<String, Object> headMap = new HashMap<String, Object>();

    public VisitAnalysis(BaseAdapter parent)
    {
        super(parent);
    }

    public PieChart getPieChart()
    {
        return (PieChart)getChart();
    }

    public void setConvertView(View convertView)
    {
        this.convertView = convertView;
    }

    @Override
    public void initChart()
    {

        PieChart piechars = getPieChart();

        piechars.setDescription(""); // 描述
        piechars.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));
        piechars.setExtraOffsets(5.f, 10.f, 5.f, 5.f);// 饼状图各方向偏移量
        piechars.setTouchEnabled(false); // 饼状图是否可以触摸
        // Placeholder center text, shown until refreshData replaces it with the server's percent.
        piechars.setCenterText(generateCenterSpannableText("拜访率\n36%"));
        piechars.setDrawHoleEnabled(true);
        piechars.setHoleColor(Color.WHITE);
        // A hole at 95 percent of the radius leaves a thin ring and room for the two-line center
        // text.
        piechars.setHoleRadius(95f);
        piechars.setDrawCenterText(true);
        piechars.setRotationAngle(0);
        piechars.setRotationEnabled(false);// 是否可以旋转饼状图
        piechars.setHighlightPerTapEnabled(false); // 触摸饼状图某一部分是否放大

        piechars.setDrawSliceText(false);// 是否在饼状图上显示文字
        piechars.highlightValues(null);

        Legend l = piechars.getLegend();
        l.setEnabled(false);// 是否在饼状图下面显示标示颜色文字

    }

    /**
     * Splits the text at index 3: the three-character label before the newline gets one 1.8x size
     * span, and everything from the newline on gets a second 1.8x span plus the orange color. For
     * a seven-character value such as the label, a newline and "36%", the spans cover 0–3 and 3–7.
     * The text needs at least three characters or setSpan throws.
     */
    private SpannableString generateCenterSpannableText(String value)
    {

        SpannableString s = new SpannableString(value);
        s.setSpan(new RelativeSizeSpan(1.8f), 0, 3, 0);
        s.setSpan(new RelativeSizeSpan(1.8f), 3, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 3, s.length(), 0);
        return s;
    }

    private void parseRusult(JSONObject rsp) throws Exception
    {
        // getJSONArray throws if either key is missing, so a reply without rows or head ends in
        // the caller's catch and leaves headMap unchanged.
        JSONArray array = rsp.getJSONArray("rows");
        JSONArray array2 = rsp.getJSONArray("head");
        if (dataList == null)
        {
            dataList = new ArrayList<ChartVo>();
        }
        for (int i = 0; i < array.length(); i++)
        {
            ChartVo vo = new ChartVo();
            JSONObject object = (JSONObject)array.get(i);
            vo.setName(object.getString("name"));
            vo.setQuantity(object.getString("count"));
            vo.setPercent(object.getString("percent") + "%");
            dataList.add(vo);
        }
        // The head row is used only when the array has exactly one element; zero or several
        // elements leave headMap as it was.
        if (array2 != null && array2.length() == 1)
        {
            JSONObject object = (JSONObject)array2.get(0);
            headMap.put("total", object.get("total").toString());
            headMap.put("visit", object.get("visit").toString());
            // unvisit is read with getInt and turned back into a string, so refreshData can parse
            // it like visit. percent is stored as the raw JSON value and converted only when
            // shown.
            headMap.put("unvisit", String.valueOf(object.getInt("unvisit")));
            headMap.put("percent", object.get("percent"));
        }

    }

    /**
     * 描述：（从服务器获取数据，已获取过则直接刷新）
     * 
     */
    private synchronized void getServerData(String queryText)
    {
        // Once a request has gone out, no further one is sent; this branch can only redraw from
        // values already in headMap.
        if (mIsGetedData)
        {
            if (headMap != null && headMap.size() > 0)
            {
                refreshData();
            }
            return;
        }
        // Set before the request, so one request at most is sent per instance; a call made with no
        // network leaves it unset. A second call while it is in flight finds headMap empty and just
        // returns.
        if (Utils.checkNetWork(getContext()))
        {
            mIsGetedData = true;
            Map<String, String> map = new TreeMap<String, String>();
            map.put("queryText", queryText);
            // {"total":"客户总数","visit":"已拜访客户数","unvisit":"未拜访客户","percent":"拜访率"}
            HttpUtils.post(Api.ACTION.GETSALESMANVISITCHART, map, new ChartResult(getContext())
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
                        // A parse failure or a non-numeric visit or unvisit count thrown while
                        // drawing is logged here and skips notifyDataSetChanged; the flag stays
                        // set, so no retry follows.
                        parseRusult((JSONObject)rsp.getRetData());
                        if (headMap != null && headMap.size() > 0)
                        {
                            refreshData();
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
            });
        }
    }

    @Override
    public void refreshData(View convertView)
    {
        setConvertView(convertView);
        getServerData("");

    }

    /**
     * Writes the three labels, then builds a two-slice pie: visited in the first color and
     * unvisited in the second. Both entries sit at x-index 0 with blank labels, so no slice text
     * is shown. With visit 36 and unvisit 64, the ring is 36 percent rust and 64 percent grey. The
     * center percent comes from the server, not from these two counts.
     */
    private void refreshData()
    {
        TextView consumerTotal = (TextView)convertView.findViewById(R.id.consumerTotal);
        TextView visitCount = (TextView)convertView.findViewById(R.id.visitCount);
        TextView unVisitCount = (TextView)convertView.findViewById(R.id.unVisitCount);
        consumerTotal.setText(headMap.get("total").toString());
        visitCount.setText(headMap.get("visit").toString());
        unVisitCount.setText(headMap.get("unvisit").toString());
        PieChart chart = getPieChart();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        entries.add(new Entry(Float.valueOf(headMap.get("visit").toString()), 0));
        entries.add(new Entry(Float.valueOf(headMap.get("unvisit").toString()), 0));
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("");
        xVals.add("");
        PieDataSet dataSet = new PieDataSet(entries, "");
        ArrayList<Integer> colorsList = new ArrayList<Integer>();
        int color1 = Color.parseColor("#C1512C");
        int color2 = Color.parseColor("#EBEBEB");
        colorsList.add(color1);
        colorsList.add(color2);
        dataSet.setColors(colorsList);
        dataSet.setDrawValues(false);// 是否在饼状图上面显示数据
        PieData data = new PieData(xVals, dataSet);

        chart.setData(data);
        chart.highlightValues(null);
        chart.invalidate();

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        // The server's percent gets a "%" appended, so a percent of 36 ends in "36%", which is the
        // part generateCenterSpannableText colors orange.
        chart.setCenterText(generateCenterSpannableText("拜访率\n" + headMap.get("percent").toString() + "%"));
    }
}
