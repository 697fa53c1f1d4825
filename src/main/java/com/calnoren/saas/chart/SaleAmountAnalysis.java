/*
 * Shows today's sales total in the centre of a ring chart and compares it with the last entry of a
 * server list, writing the comparison into text views of a list row. refreshData(View) must run
 * first: it stores the row view that refreshReportData searches, then calls getServerData with an
 * empty query. The first successful response is parsed by parseRusult into dataList and drawn.
 * While the inherited mIsGetedData flag is set, later calls redraw from that list without a
 * request.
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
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

public class SaleAmountAnalysis extends ChartService {

	private static final String TAG = "SaleAmountAnalysis";

	/**
	 * Parsed "head" entries; element 0 is read as today's figure and the last element as the
	 * comparison day.
	 */
	List<ChartVo> dataList;
	/**
	 * refreshReportData needs this non-null and holding the lastWeekdayAmount, lastWeekdayText and
	 * tv_compareLastWeek views.
	 */
	View convertView;

	public SaleAmountAnalysis(BaseAdapter mAdapter) {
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

		PieChart mchart = getPieChart();
		mchart.setDescription("");

		mchart.setNoDataText(getContext().getResources().getString(
				R.string.text_chart_nodata));
		mchart.setExtraOffsets(5, 10, 5, 5);

		mchart.setTouchEnabled(false);
		mchart.setDrawHoleEnabled(true);
		mchart.setHoleColor(Color.WHITE);
		mchart.setHoleRadius(90);
		mchart.setDrawCenterText(true);
		mchart.setRotationAngle(0);
		mchart.setRotationEnabled(false);

		mchart.setHighlightPerTapEnabled(false);
		mchart.setDrawSliceText(false);

		mchart.highlightValues(null);
		mchart.getLegend().setEnabled(false);
	}

	/**
	 * The string must be at least five characters, since the first span ends at index 5. Both
	 * spans are 1.8 size, so the whole text is enlarged, and only index 5 onward is orange: with
	 * the five-character title, that is the line break and the amount.
	 */
	private SpannableString generateCenterSpannableText(String str) {
		SpannableString s = new SpannableString(str);
		s.setSpan(new RelativeSizeSpan(1.8f), 0, 5, 0);

		s.setSpan(new RelativeSizeSpan(1.8f), 5, s.length(), 0);

		s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 5,
				s.length(), 0);
		return s;
	}

	/**
	 * Builds a fresh list each time, storing each amount as text via StringUtils.double2String; a
	 * missing key or a non-numeric amount throws JSONException to onResponse.
	 */
	private void parseRusult(JSONObject json) throws Exception {
		JSONArray jsonArray = json.getJSONArray("head");

		dataList = new ArrayList<ChartVo>();

		for (int i = 0; i < jsonArray.length(); i++) {
			ChartVo chartVo = new ChartVo();
			JSONObject warehouseObj = (JSONObject) jsonArray.get(i);
			chartVo.setName(warehouseObj.getString("name"));
			chartVo.setAmount(StringUtils.double2String(warehouseObj
					.getDouble("amount")));
			dataList.add(chartVo);
		}

	}
	
	private synchronized void getServerData(String key) {
		// Only the first call sends a request, again if it failed. Later calls redraw from the
		// cached list.
		if (mIsGetedData) {
			if (dataList != null && dataList.size() > 0) {
				refreshReportData();
			}
			return;
		}
		// 检查网络
		if (Utils.checkNetWork(getContext()) == false)
			return;
		// Set only after the network check, so an offline call leaves it clear and the next
		// refresh retries; calls during a pending request take the cached branch.
		mIsGetedData = true;

		Map<String, String> map = new TreeMap<String, String>();
		map.put("queryText", key);

		HttpUtils.post(Api.ACTION.GETSALESMANSALEAMOUNTLIST, map,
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
								refreshReportData();
								notifyDataSetChanged();
							}

						} catch (Exception e) {
							Log.e(TAG, "error = " + e.getMessage());
						}
					}

					@Override
					public void onAfter() {

					}

				});
	}

	@Override
	public void refreshData(View convertView) {
		setConvertView(convertView);
		getServerData("");
	}

	public void refreshReportData() {
		PieChart mchart = getPieChart();
		TextView analysis_report_content = (TextView) convertView
				.findViewById(R.id.lastWeekdayAmount);

		TextView analysis_report_detail_content = (TextView) convertView
				.findViewById(R.id.lastWeekdayText);
		// Only reached with a non-empty list, as an empty one would throw. With a single entry,
		// first and last are the same element, so the difference is 0 and the "level" wording
		// runs.
		String lastWeekdayName = dataList.get(dataList.size() - 1).getName();
		String lastWeekdayAmount = dataList.get(dataList.size() - 1)
				.getAmount();
		analysis_report_content.setText(lastWeekdayAmount);
		analysis_report_detail_content.setText(lastWeekdayName + "销售额");

		String nowAmount = dataList.get(0).getAmount();
		mchart.setCenterText(generateCenterSpannableText("今日销售额" + "\n"
				+ nowAmount));
		// Both amounts are parsed back from double2String text; today 1200 against 1000 gives 200,
		// an up arrow and increase wording, while 800 against 1000 gives -200, a down arrow and
		// 200 via Math.abs.
		Double compareDevalueVol = Double.valueOf(nowAmount)
				- Double.valueOf(lastWeekdayAmount);

		TextView tv_compareLastWeek = (TextView) convertView
				.findViewById(R.id.tv_compareLastWeek);
		tv_compareLastWeek.setCompoundDrawablePadding(2);
		Drawable drawable = null;
		if (compareDevalueVol > 0) {
			drawable = ContextCompat.getDrawable(getContext(), R.drawable.up);
			tv_compareLastWeek.setText("比" + lastWeekdayName + "增加"
					+ StringUtils.double2String(compareDevalueVol) + "元");
		} else if (compareDevalueVol < 0) {
			drawable = ContextCompat.getDrawable(getContext(), R.drawable.down);
			tv_compareLastWeek.setText("比" + lastWeekdayName + "减少"
					+ StringUtils.double2String(Math.abs(compareDevalueVol))
					+ "元");
		} else {
			tv_compareLastWeek.setText("与" + lastWeekdayName + "持平");
		}

		// When the amounts are equal the drawable is null, which clears any arrow left on this
		// view by an earlier draw.
		tv_compareLastWeek.setCompoundDrawablesWithIntrinsicBounds(drawable,
				null, null, null);
		tv_compareLastWeek.setLeft(0);
		tv_compareLastWeek.setDrawingCacheEnabled(false);

		// One full-value slice in one pale colour, with no label or value, draws an unbroken ring
		// behind the centre text; the figures appear only as text.
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		yValues.add(new Entry((100), 0));

		ArrayList<String> labels = new ArrayList<String>();
		labels.add("");

		PieDataSet set = new PieDataSet(yValues, "");
		// 设置饼颜色
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(Color.parseColor("#DFEED7"));

		set.setColors(colors);
		set.setDrawValues(false);
		PieData data = new PieData(labels, set);
		mchart.setData(data);
		// 取消高亮
		mchart.highlightValues(null);
		// 刷新数据
		mchart.invalidate();

		// The 1400 ms ease-in-out animation sweeps the ring in after the data is set.
		mchart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
	}
}
