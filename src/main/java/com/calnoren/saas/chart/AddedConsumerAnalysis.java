/*
 * Loads new-customer counts from the server once and shows them as a plain ring chart with today's
 * count in the centre, plus a text comparing it with another period. refreshData stores the row
 * view and calls getServerData, which either posts the request or, once data is held, redraws from
 * dataList. The response is parsed into dataList and drawn by refreshReportData, which writes into
 * TextViews found in the stored row view, so setConvertView has to run before any drawing. The
 * mIsGetedData flag inherited from ChartService keeps the request from being sent again.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.calnoren.saas.commons.okhttp.AbstractResult;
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

public class AddedConsumerAnalysis extends ChartService {
    private static final String TAG = "AddedConsumerAnalysis";

    /**
     * The list row that holds the comparison TextViews; refreshReportData looks views up in it, so
     * it must be set before drawing.
     */
    View convertView;

    /**
     * Rows in server order: index 0 is read as today's count and the last row as the comparison
     * period.
     */
    List<ChartVo> dataList;

    public AddedConsumerAnalysis(BaseAdapter mAdapter) {
        super(mAdapter);
    }

    public PieChart getPieChart() {
        return (PieChart) getChart();
    }

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    @Override
    public void initChart() {
        PieChart mChart = getPieChart();
        mChart.setDescription("");
        mChart.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));

        // enable hole and configure
        mChart.setExtraOffsets(5.f, 10.f, 5.f, 5.f);
        mChart.setTouchEnabled(false);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        // A hole radius of 90 percent leaves a thin ring with room for the centre text.
        mChart.setHoleRadius(90);
        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDrawSliceText(false);
        // Passing null clears any highlighted slice.
        mChart.highlightValues(null);

        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Enlarges the text 1.8 times in two spans split at index 6 and colours everything from index
     * 6 on. For "今日新增客户\n12", indices 0–5 are the label and 6 is the newline, so only "\n12" takes
     * the orange colour. The value needs at least six characters for the first span.
     */
    private SpannableString generateCenterSpannableText(String value) {

        SpannableString s = new SpannableString(value);
        s.setSpan(new RelativeSizeSpan(1.8f), 0, 6, 0);
        s.setSpan(new RelativeSizeSpan(1.8f), 6, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 6, s.length(), 0);
        return s;
    }


    private void parseRusult(JSONObject data) throws Exception {
        // Rows come from the "head" array; each row supplies a name and a count, both kept as
        // strings.
        JSONArray rows = data.getJSONArray("head");
        // Each parse builds a new list that replaces the old one.
        dataList = new ArrayList<ChartVo>();
        for (int i = 0; i < rows.length(); i++) {
            ChartVo vo = new ChartVo();
            JSONObject obj = (JSONObject) rows.get(i);
            vo.setName(obj.getString("name"));
            vo.setQuantity(obj.getString("count"));
            dataList.add(vo);
        }

    }


    /**
     * The flag is set before the request is sent. A call after data has loaded, an offline call, or
     * a call while the request is pending sends nothing and only redraws data already loaded.
     */
    private synchronized void getServerData(String query) {
        // 只请求一次，之后复用已加载的数据
        if (mIsGetedData) {
            if (dataList != null && dataList.size() > 0) {
                refreshReportData();
            }
            return;
        }
        if (Utils.checkNetWork(getContext())) {
            // The flag is set before sending, so a second call while this request is pending
            // returns early.
            mIsGetedData = true;
            Map<String, String> params = new TreeMap<>();
            params.put("queryText", query);

            HttpUtils.post(Api.ACTION.GETNEWCONSUMERSCOUNTSBYDATE, params, new AbstractResult(getContext()) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    // When no rows arrived, the flag is cleared so that the next refresh sends the
                    // request again.
                    if (dataList == null || dataList.isEmpty()) {
                        mIsGetedData = false;
                    }
                }

                @Override
                public void onResponse(ResultRsp result) {
                    try {
                        // Any parse or drawing exception is caught and logged, and the chart keeps
                        // what it showed before.
                        parseRusult((JSONObject) result.getRetData());
                        if (dataList != null && dataList.size() > 0) {
                            refreshReportData();
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }

            });
        }
    }

    @Override
    public void refreshData(View view) {
        setConvertView(view);
        // The request is sent with an empty query text.
        getServerData("");
    }

    public void refreshReportData() {
        PieChart mChart = getPieChart();
        TextView tv_LastWeekdayAddConsumersText = (TextView) convertView.findViewById(R.id.tv_LastWeekdayAddConsumersText);
        TextView tv_LastWeekdayAddConsumersQuantity = (TextView) convertView.findViewById(R.id.tv_LastWeekdayAddConsumersQuantity);

        // The last row supplies the comparison label and its count.
        String LastLastTime = dataList.get(dataList.size() - 1).getName();
        String LastLastCount = dataList.get(dataList.size() - 1).getQuantity();
        tv_LastWeekdayAddConsumersQuantity.setText(LastLastCount);
        tv_LastWeekdayAddConsumersText.setText(LastLastTime + "新增客户");

        // The first row supplies today's count, which goes into the centre text.
        String nowCount = dataList.get(0).getQuantity();
        mChart.setCenterText(generateCenterSpannableText("今日新增客户\n" + nowCount));
        mChart.setCenterTextSizePixels(20);

        // Both counts are parsed as integers. Today "12" against "9" gives 3, the up arrow and
        // "同比" plus the label plus "客户增加了3个"; "7" against "9" gives -2, the down arrow and
        // "减少了2个"; equal counts give no arrow and the 持平 text.
        int count = Integer.valueOf(nowCount) - Integer.valueOf(LastLastCount);
        TextView tv_compareLastWeek = (TextView) convertView.findViewById(R.id.tv_compareLastWeek);
        tv_compareLastWeek.setCompoundDrawablePadding(2);
        Drawable drawable;
        if (count > 0) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.up);
            tv_compareLastWeek.setText("同比" + LastLastTime + "客户增加了" + count + "个");
        } else if (count < 0) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.down);
            tv_compareLastWeek.setText("同比" + LastLastTime + "客户减少了" + Math.abs(count) + "个");
        } else {
            drawable = null;
            tv_compareLastWeek.setText("与" + LastLastTime + "新增客户持平");
        }
        tv_compareLastWeek.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tv_compareLastWeek.setLeft(0);

        tv_compareLastWeek.setDrawingCacheEnabled(false);

        // A single entry of 100 at x index 0 fills the whole ring in one colour; the ring is
        // decoration and does not encode the counts.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        yVals1.add(new Entry(100, 0));
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("");
        PieDataSet dataSet = new PieDataSet(yVals1, "");

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#DFEED7"));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);
        PieData data = new PieData(xVals, dataSet);

        // undo all highlights
        mChart.setData(data);
        mChart.highlightValues(null);

        mChart.invalidate();

        // animateY draws the ring in over 1400 ms with ease-in-out.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

    }

}
