/*
 * Fetches the current month's goods profit rows from the server once and draws them as horizontal
 * bars in a list row's chart. initChart sets up a fixed, non-interactive chart. refreshData(View)
 * stores the row view and calls getServerData, which either posts the request or, once the
 * inherited mIsGetedData flag is set, redraws from the cached dataList. A response is parsed into
 * dataList by parseRusult and then drawn by refreshData(List) from that field.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.HorizontalBarChart;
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
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.ProfitInMonth;
import com.calnoren.saas.ui.ProfitAnalysisInMonthActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfitAnalysis extends ChartService {

	private static final String TAG = "ProfitAnalysis";

	/**
	 * Rows from the last parse, in server order; null until the first response, then cleared and
	 * refilled by each later parse.
	 */
	List<ProfitInMonth> dataList;
	View convertView;

	public ProfitAnalysis(BaseAdapter mAdapter) {
		super(mAdapter);

	}

	public void setConvertView(View convertView) {
		this.convertView = convertView;
	}

	public HorizontalBarChart getHorizontalBarChartChart() {
		return (HorizontalBarChart) getChart();
	}

	/**
	 * Touch, drag, zoom, legend and description are off, and both value axes hide their labels and
	 * start at 0, so only the bars and their category labels show.
	 */
	@Override
	public void initChart() {

		HorizontalBarChart mChart = getHorizontalBarChartChart();

		mChart.setNoDataText(getContext().getResources().getString(
				R.string.text_chart_nodata));
		mChart.setTouchEnabled(false);
		mChart.setDrawGridBackground(false);
		
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setPinchZoom(false);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(false);
		mChart.setDescription("");
		mChart.setMaxVisibleValueCount(60);
		mChart.getLegend().setEnabled(false);
		
		XAxis xl = mChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawAxisLine(true);
		xl.setDrawGridLines(false);
		xl.setDrawLabels(true);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawLabels(false);
		rightAxis.setAxisMinValue(0f);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawLabels(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisMinValue(0f);
	}

	@Override
	public void refreshData(View convertView) {
		setConvertView(convertView);
		getServerData();
	}

	/**
	 * Walks dataList backwards so the last row gets x-index 0 and the first row the highest index;
	 * for rows A, B, C the entries are C at 0, B at 1 and A at 2, with labels in the same order.
	 */
	public void refreshData(List<ProfitInMonth> datas) {
		HorizontalBarChart mChart = getHorizontalBarChartChart();
		ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
		ArrayList<String> xValue = new ArrayList<String>();
		for (int i = dataList.size() - 1, j = 0; i >= 0; i--, j++) {
			ProfitInMonth temp = dataList.get(i);
			String name = temp.getName();

			// A six-character name becomes its first four characters followed by "...", while a
			// name of four or fewer is kept whole.
			if (name.length() > 4) {
				name = name.substring(0, 4) + "...";
				xValue.add(name);
			} else {
				xValue.add(name);
			}
			// The profit string goes through BigDecimal, so a value that is not a decimal number
			// throws NumberFormatException; from the response callback it is caught and logged.
			float val = new BigDecimal(temp.getProfit()).floatValue();

			yValues.add(new BarEntry(val, j));
		}

		int color = Color.parseColor("#01903A");

		BarDataSet set1 = new BarDataSet(yValues, "");
		set1.setColor(color);
		set1.setHighLightColor(color);
		set1.setBarSpacePercent(80f);
		set1.setDrawValues(false);
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xValue, dataSets);
		data.setValueTextSize(10f);
		data.setValueFormatter(new CustomValueFormatter());
		mChart.setData(data);
		mChart.animateY(2000);
	}

	private synchronized void getServerData() {
		// Only the first call sends a request, again if it failed. Later calls redraw from the
		// cached list, or do nothing while it is empty.
		if (mIsGetedData) {
			// 如果已经请求过了但数据为空则不需要重新做这些工作
			if (dataList != null && dataList.size() > 0) {
				refreshData(dataList);
			}
			return;
		}
		// 检查网络
		if (Utils.checkNetWork(getContext()) == false)
			return;
		// Set only after the network check, so an offline call leaves it clear and the next
		// refresh retries, while calls made during a pending request take the cached branch.
		mIsGetedData = true;

		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("offset", 0);
		map.put("type", ProfitAnalysisInMonthActivity.SearchType.CURRENT_MONTH
				.getType());
		map.put("tops", "10");

		HttpUtils.postNew(Api.ACTION.GETSALEGOODSCOSTPROFIT, map,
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

							// A missing "rows" array or row key throws here and the catch skips
							// drawing, but rows added before the failure stay in dataList for a
							// later cached redraw.
							parseRusult(retData);
							if (dataList != null && dataList.size() > 0) {
									refreshData(dataList);
									// Runs only when at least one row arrived, after the chart has
									// its data; an empty result draws nothing.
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
	 * getString throws JSONException when any of the four keys is absent from a row.
	 */
	private void parseRusult(JSONObject json) throws Exception {
		JSONArray jsonArray = json.getJSONArray("rows");
		if (dataList == null) {
			dataList = new ArrayList<ProfitInMonth>();
		} else {
			dataList.clear();
		}

		for (int i = 0; i < jsonArray.length(); i++) {

			ProfitInMonth profit = new ProfitInMonth();
			JSONObject profitObj = (JSONObject) jsonArray.get(i);
			profit.setName(profitObj.getString("goodsName"));
			profit.setQuantity(profitObj.getString("quantityName"));
			profit.setAmount(profitObj.getString("subAmount"));
			profit.setProfit(profitObj.getString("profit"));
			dataList.add(profit);
		}
	}

}
