/*
 * Fetches a daily sales series from the server once and draws it as a single line on a row's
 * chart. refreshData(View) calls getServerData with an empty query. The first response is turned
 * into dataList by Gson in parseRusult and plotted by setData. While the inherited mIsGetedData
 * flag is set, later calls replot from that list without a request.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONObject;

public class SaleTrendAnalysis extends ChartService {

	private static final String TAG = "SaleTrendAnalysis";

	/**
	 * Replaced as a whole by each parse; null until a response with a non-null body arrives.
	 */
	List<ChartVo> dataList;
	private Gson gson = new Gson();

	public SaleTrendAnalysis(BaseAdapter mAdapter) {
		super(mAdapter);

	}

	public LineChart getLineChart() {
		return (LineChart) getChart();
	}

	@Override
	public void initChart() {
		LineChart mChart = getLineChart();

		mChart.setDescription("");
		mChart.setNoDataText(getContext().getResources().getString(
				R.string.text_chart_nodata));

		mChart.setTouchEnabled(false);

		mChart.setDragDecelerationFrictionCoef(0.9f);
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setDrawGridBackground(false);
		mChart.setHighlightPerDragEnabled(true);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(true);
		mChart.getLegend().setEnabled(false);

		// x轴的标注
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(10f);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setSpaceBetweenLabels(1);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setValueFormatter(new NumberYAxisValueFormatter());

		// This flips the chart's current auto-scale setting rather than setting it, so calling
		// initChart twice on the same chart undoes it.
		mChart.setAutoScaleMinMaxEnabled(!mChart.isAutoScaleMinMaxEnabled());
		leftAxis.setDrawGridLines(false);
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setTextSize(10f);

		YAxis rightAxis = mChart.getAxisRight();
		// With the right axis disabled, only the left axis shows values, formatted by
		// NumberYAxisValueFormatter.
		rightAxis.setEnabled(false);
	}

	private SpannableString generateCenterSpannableText(String str) {
		SpannableString s = new SpannableString(str);
		s.setSpan(new RelativeSizeSpan(1.8f), 0, 5, 0);

		s.setSpan(new RelativeSizeSpan(1.8f), 5, s.length(), 0);

		s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 5,
				s.length(), 0);
		return s;
	}

	private synchronized void getServerData(String key) {
		// Only the first call sends a request, again if it failed. Later calls redraw from the
		// cached list.
		if (mIsGetedData) {
			if (dataList != null && dataList.size() > 0) {
				setData();
			}
			return;
		}
		// 检查网络
		if (Utils.checkNetWork(getContext()) == false)
			return;
		// Set after the network check: an offline call leaves it clear and the next refresh
		// retries, while calls during a pending request take the cached branch.
		mIsGetedData = true;

		// Asks for type "day" from offset 0 with tops 10 and the given query text; the TreeMap
		// keeps the keys sorted.
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("queryText", key);
		map.put("type", "day");
		map.put("offsets", 0);
		map.put("tops", 10);

		HttpUtils.postNew(Api.ACTION.GETREPORTSALESTRENDLIST, map,
				new ChartResult(getContext()) {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onResponse(ResultRsp result) {
						try {
							JSONObject retData = (JSONObject) result
									.getRetData();
							parseRusult(retData);
							if (dataList != null && dataList.size() > 0) {
								
								 setData();
									notifyDataSetChanged();
							}

						} catch (Exception e) {
							Log.e(TAG, "error = " + e.getMessage());
						}
					}

					@Override
					public void onAfter() {

					}

				}, null, false, null);
	}

	/**
	 * Gson fills each ChartVo from the "rows" array by field name. A null body leaves dataList
	 * untouched, while a missing "rows" key makes json.get throw JSONException, which onResponse
	 * logs.
	 */
	private void parseRusult(JSONObject json) throws Exception {
		if (json != null) {
			List<ChartVo> demo = gson.fromJson(json.get("rows").toString(), new TypeToken<List<ChartVo>>(){}.getType());
			dataList = new ArrayList<ChartVo>();
			dataList.addAll(demo);
		}
	}

	@Override
	public void refreshData(View convertView) {
		getServerData("");
	}

	/**
	 * Walks dataList backwards, so the last row is plotted at x-index 0 on the left and the first
	 * row at the right end.
	 */
	private void setData() {
		LineChart lineChart = getLineChart();
		ArrayList<String> xValues = new ArrayList<String>();// 点横坐标的值
		ArrayList<Entry> yValues = new ArrayList<Entry>();// y轴坐标的值
		int i = 0;
		for (int index = dataList.size() - 1; index >= 0; index--) {
			xValues.add(dataList.get(index).getName());
			// The index advances even when an amount is null, keeping labels and points aligned:
			// for rows a, b with no amount, and c, the labels are c, b, a at 0, 1, 2, with points
			// only at 0 and 2.
			if (dataList.get(index).getAmount() != null) {
				// Float.valueOf throws NumberFormatException on a non-numeric amount; from the
				// response callback it is caught and logged, and no data is set.
				yValues.add(new Entry(Float.valueOf(dataList.get(index)
						.getAmount().toString()), i));
			}
			i++;
		}

		LineDataSet set1;

		set1 = new LineDataSet(yValues, "销售额");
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

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xValues, dataSets);
		data.setHighlightEnabled(true);

		data.setValueTextSize(8f);
		data.setValueFormatter(new EmptyValueFormatter());
		lineChart.setData(data);
		// The 2000 ms X-axis animation draws the line in after setData.
		lineChart.animateX(2000);
	}
}
