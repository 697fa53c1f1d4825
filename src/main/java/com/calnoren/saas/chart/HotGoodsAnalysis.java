/*
 * Requests a ranked goods list of rows with a name, count and amount from the server, then draws
 * each amount as a vertical bar under a shortened name label. initChart styles the bar chart.
 * refreshData(View) stores the row view and calls getServerData, which either posts the request or
 * redraws from the cached dataList. A response is parsed by parseRusult into dataList and drawn by
 * refreshData(List), and then the adapter is notified. The chart can be dragged sideways but not
 * scaled, so bars beyond the visible range are reached by panning.
 */
package com.calnoren.saas.chart;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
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
import com.calnoren.saas.view.XYMarkerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热销商品排行
 */
public class HotGoodsAnalysis extends ChartService {
	private final static String TAG = "HotGoodsAnalysis";
	View convertView;
	/**
	 * Rows from the last parsed response, kept as a cache so later refreshes redraw without a
	 * request. It stays null until the first response is parsed, and each parse reuses the same
	 * list after clearing it.
	 */
	List<ChartVo> dataList;

	/**
	 * 构造函数
	 * @param adapter
	 */
	public HotGoodsAnalysis(BaseAdapter adapter) {
		super(adapter);
	}

	/**
	 * 获取chart
	 * @return
	 */
	public PieChart getPieChart() {
		return (PieChart) getChart();
	}

	/**
	 * 设置convert view
	 * @param view
	 */
	public void setConvertView(View view) {
		this.convertView = view;
	}

	/**
	 * 获取柱状图
	 * @return
	 */
	public BarChart getBarChart() {
		return (BarChart) getChart();
	}

	/**
	 * Sets up the bar chart. Dragging is on and scaling is off, the left axis draws dashed grid
	 * lines, the legend is hidden, and highlighted bars show an XYMarkerView.
	 */
	@Override
	public void initChart() {
		BarChart mChart = getBarChart();
		mChart.setDrawBorders(false);
		mChart.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));

		// enable touch gestures
		mChart.setTouchEnabled(true);

		// enable dragging, disable scaling
		mChart.setDrawGridBackground(false);
		mChart.setDragEnabled(true);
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

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawGridLines(false);
		xAxis.setGridLineWidth(0.1f);
		// The context field may be null here, so axis text colors are applied only when it exists.
		// The grid color below comes from MainApplication's context instead and does not depend on
		// this field.
		if (context != null) {
			xAxis.setTextColor(context.getResources().getColor(R.color.bar_txt_color));
		}

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridLineWidth(0.5f);
		leftAxis.setTextSize(11);
		if (context != null) {
			leftAxis.setTextColor(context.getResources().getColor(R.color.bar_txt_color));
		}
		leftAxis.setGridColor(MainApplication.getContext().getResources().getColor(R.color.dash_line_color));
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		YAxis rightAxis = mChart.getAxisRight();
		// Only the left axis is shown. The right axis is disabled, and the settings after this
		// line apply to that hidden axis.
		rightAxis.setEnabled(false);
		rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawGridLines(false);

		Legend mLegend = mChart.getLegend();
		mLegend.setEnabled(false);

		XYMarkerView mv = new XYMarkerView(context);
		mChart.setMarkerView(mv);
	}

	/**
	 * Runs on each refresh of the row. It records the view and asks for data with an empty query
	 * text.
	 */
	@Override
	public void refreshData(View convertView) {
		setConvertView(convertView);
		getServerData("");
	}

	/**
	 * 刷新柱状图
	 * @param chartVos
	 */
	public void refreshData(List<ChartVo> chartVos) {
		BarChart mChart = getBarChart();
		// 设置数据
		String ex="...";
		// Builds two parallel lists: entry i holds the amount at x index i, and xValues at index i
		// is its label.
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < dataList.size(); i++) {
			String str=dataList.get(i).getName();
			// Names longer than five characters are cut to five plus "...", so "ABCDEFGH" becomes
			// "ABCDE...". Empty names are added as they are.
			if(!TextUtils.isEmpty(str)&&str.length()>5){
				xValues.add(str.substring(0,5)+ex);
			}else{
				xValues.add(str);
			}
			// The amount is the plain decimal string stored by parseRusult, and Float.valueOf
			// throws if it is not numeric. The full, untruncated name is attached to the entry as
			// its data.
			yVals1.add(new BarEntry(Float.valueOf(dataList.get(i).getAmount()), i,str));
		}

		BarDataSet set = new BarDataSet(yVals1, "");
		set.setColor(Color.parseColor("#02A5E6"));
		set.setHighLightColor(Color.parseColor("#02A5E6"));
		set.setBarSpacePercent(60f);

		BarData data = new BarData(xValues, set);
		data.setValueTextSize(10f);
		data.setValueFormatter(new EmptyValueFormatter());
		mChart.setData(data);
		// About 4.7 x units are visible at once. With dragging on and scaling off, the remaining
		// bars are reached by panning.
		mChart.setVisibleXRangeMaximum(4.7f);
		mChart.invalidate();
	}



	/**
	 * 解析服务器数据
	 * @param json
	 * @throws Exception 
	 */
	private void parseRusult(JSONObject json) throws Exception {
		// getJSONArray and getString throw JSONException when "rows" or any row's "name", "count"
		// or "amount" is missing, and the caller only logs it. The list is cleared before the
		// loop, so a failure partway through leaves only the rows parsed before it.
		JSONArray rowArray = json.getJSONArray("rows");
		if (dataList == null) {
			dataList = new ArrayList<ChartVo>();
		} else {
			dataList.clear();
		}
		for (int i = 0; i < rowArray.length(); i++) {
			ChartVo item = new ChartVo();
			JSONObject itemJson = (JSONObject) rowArray.get(i);
			item.setName(itemJson.getString("name"));
			item.setQuantity(itemJson.getString("count"));
			// Going through BigDecimal.toPlainString removes exponent notation, so an amount of
			// "1E+3" is stored as "1000".
			item.setAmount(new BigDecimal(itemJson.getString("amount").toString()).toPlainString());
			dataList.add(item);
		}
	}

	/**
	 * 获取服务端数据
	 * @param queryText
	 */
	private synchronized void getServerData(String queryText) {
		// Only the first call with network sends a request. The flag is set after the network
		// check, so a call made offline is retried by later calls, and so is a failed request.
		// Later calls redraw only when the cached list has rows.
		if (mIsGetedData) {
			if(dataList!=null && dataList.size()>0){
				refreshData(dataList);
			}
			return;
		}
		if (Utils.checkNetWork(getContext())) {
			mIsGetedData = true;
			// The TreeMap keeps the parameter keys in sorted order. The values sent are an empty
			// or given query text, type "month", offsets 0 and tops 10.
			Map<String, Object> paramMap = new TreeMap<String, Object>();
			paramMap.put("queryText", queryText);
			paramMap.put("type", "month");
			paramMap.put("offsets", 0);
			paramMap.put("tops", 10);
			// The callback parses the response and redraws only when rows came back. An empty
			// "rows" array leaves the chart and the adapter untouched.
			HttpUtils.postNew(Api.ACTION.GETHOTSALEGOODSLIST, paramMap, new ChartResult(getContext()) {
				@Override
				public void onResponse(ResultRsp rsp) {
					try {
						JSONObject ret = (JSONObject) rsp.getRetData();
						parseRusult(ret);
						if(dataList!=null && dataList.size()>0){
							refreshData(dataList);
							notifyDataSetChanged();
						}
					} catch (Exception e) {
						// Parse and draw errors are only logged. This callback does not clear
						// mIsGetedData.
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
}
