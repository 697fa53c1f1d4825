/*
 * Requests a ranking of goods by order net sales amount, deserializes it with Gson into HotItem
 * rows, and draws them as a horizontal bar chart with touch turned off. initChart creates the Gson
 * instance and styles the chart. refreshData(View) keeps the row view and calls getServerData,
 * which either posts the request or redraws from the cached hotItems. A successful response stores
 * the rows, has the private refreshData(List) sort and draw them, and then notifies the adapter.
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
import com.google.gson.Gson;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.HotOrderGoodsVo;
import com.calnoren.saas.pojo.HotOrderGoodsVo.HotItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

/**
 * 热销商品排行
 */
public class HotOrderGoodsAnalysis extends ChartService {
	private final static String TAG = "HotOrderGoodsAnalysis";

	/**
	 * Created in initChart and used by the response callback, so initChart has to run before a
	 * response is handled. Otherwise the resulting NullPointerException is caught and only logged.
	 */
	private Gson gson;
	/**
	 * Rows of the last successful response. Each draw sorts this list in place.
	 */
	private List<HotItem> hotItems;
	View convertView;

	public HotOrderGoodsAnalysis(BaseAdapter adapter) {
		super(adapter);
		// Clears the fetch flag so that the first refresh sends a request.
		mIsGetedData = false;
	}

	/**
	 * 设置convert view
	 * @param view
	 */
	public void setConvertView(View view) {
		this.convertView = view;
	}

	/**
	 * 获取chart
	 * @return
	 */
	public HorizontalBarChart getHorizontalBarChartChart() {
		return (HorizontalBarChart) getChart();
	}

	@Override
	public void initChart() {
		gson = new Gson();
		HorizontalBarChart mChart = getHorizontalBarChartChart();
		mChart.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));

		// disable touch gestures
		mChart.setTouchEnabled(false);

		// disable scaling and dragging
		mChart.setDrawGridBackground(false);
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(false);

		// draw shadows for each bar that show the maximum value
		mChart.setDrawBarShadow(false);

		// draw values on top of bars
		mChart.setDrawValueAboveBar(true);
		mChart.setDescription("");

		// if more than 60 entries are displayed in the chart, no values will be
		// drawn
		mChart.setMaxVisibleValueCount(60);

		Legend mLegend = mChart.getLegend();
		mLegend.setEnabled(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setGridLineWidth(0.3f);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridLineWidth(1.0f);
		// Both value axes start at zero, so every bar is measured from a zero baseline rather than
		// from the smallest amount.
		leftAxis.setAxisMinValue(0f);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisMinValue(0f);
	}

	private void getServerData(String queryText) {
		// After the first request, redraws reuse hotItems. Because the flag is set after the
		// network check, an offline call or a failed request is retried on the next refresh.
		if (mIsGetedData) {
			if (hotItems != null && hotItems.size() > 0) {
				refreshData(hotItems);
			}
			return;
		}
		if (Utils.checkNetWork(getContext())) {
			mIsGetedData = true;
			Map<String, Object> paramMap = new TreeMap<String, Object>();
			paramMap.put("queryText", queryText);
			paramMap.put("offsets", 0);
			paramMap.put("tops", 10);
			paramMap.put("type", "month");
			HttpUtils.postNew(Api.ACTION.GETSALEORDERRANKINGLIST, paramMap, new ChartResult(getContext()) {
				@Override
				public void onResponse(ResultRsp rsp) {
					try {
						// A response whose result is false, or which has no retData, is ignored:
						// nothing is stored, drawn or notified.
						if (rsp.isResult()) {
							if (rsp.getRetData() == null) {
								return;
							}
							// retData is converted to its string form and parsed by Gson into
							// HotOrderGoodsVo. A missing rows field gives null, which the draw
							// method treats as empty.
							HotOrderGoodsVo hotOrderGoodsVo = gson.fromJson(rsp.getRetData().toString(), HotOrderGoodsVo.class);
							hotItems = hotOrderGoodsVo.getRows();
							refreshData(hotItems);
							notifyDataSetChanged();
						}
					} catch (Exception e) {
						Log.e(TAG, "error = " + e.getMessage());
					}
				}

				@Override
				public void onAfter() {

				}

				@Override
				public void onBefore(Request request) {
					super.onBefore(request);
				}
			}, null, false, null);
		}
	}

	/**
	 * Runs on each refresh of the row. It keeps the view and asks for data with an empty query
	 * text.
	 */
	@Override
	public void refreshData(View convertView) {
		setConvertView(convertView);
		getServerData("");
	}

	/**
	 * 刷新条形图
	 * @param itemList
	 */
	private void refreshData(List<HotItem> itemList) {
		// Null or empty input leaves the current chart as it is.
		if (itemList == null || itemList.size() == 0) {
			return;
		}
		HorizontalBarChart mChart = getHorizontalBarChartChart();
		// 设置数据
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<String> xValues = new ArrayList<String>();

		// Sorts the caller's list in place in ascending order of net sales amount, so x index 0
		// holds the smallest amount. Because hotItems is passed in, the cached list stays sorted
		// too.
		Collections.sort(itemList, new Comparator<HotOrderGoodsVo.HotItem>() {

			@Override
			public int compare(HotItem lhs, HotItem rhs) {
				if (lhs.getOrderNetSalesAmount() > rhs.getOrderNetSalesAmount()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
		for (int i = 0; i < itemList.size(); i++) {
			String goodsName = itemList.get(i).getGoodsName();
			// Labels keep four characters, so "ABCDEF" becomes "ABCD...". The entry still carries
			// the full name as its data.
			if (goodsName.length() > 4) {
				xValues.add(goodsName.substring(0, 4) + "...");
			} else {
				xValues.add(goodsName);
			}
			// The double amount is narrowed to a float for the chart entry.
			yVals1.add(new BarEntry(Float.valueOf((float) itemList.get(i).getOrderNetSalesAmount()), i, goodsName));

		}

		// The label "订单金额" is not displayed, because the legend is disabled in initChart.
		BarDataSet set = new BarDataSet(yVals1, "订单金额");
		set.setColor(Color.parseColor("#02A5E6"));
		set.setHighLightColor(Color.parseColor("#02A5E6"));
		set.setBarSpacePercent(80f);
		List<IBarDataSet> barDataSetes = new ArrayList<>();
		barDataSetes.add(set);

		BarData data = new BarData(xValues, barDataSetes);
		data.setValueTextSize(10f);
		data.setValueFormatter(new EmptyValueFormatter());
		mChart.setData(data);
		mChart.invalidate(); // refresh

		// The bars animate in over 2000 ms on every draw, including redraws from the cache.
		mChart.animateY(2000);
	}
}
