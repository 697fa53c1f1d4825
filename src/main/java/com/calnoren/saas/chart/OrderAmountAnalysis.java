/*
 * Fetches order amount figures, keeps the list under "head", and mostly presents them as text
 * rather than as chart data. Today's net, sale and return totals appear as styled text inside a
 * donut chart. A comparison with the last list item appears in TextViews of the row view. The pie
 * holds one fixed full slice, so it only frames the centre text. initChart creates Gson and styles
 * the pie. refreshData(View) stores the row view that refreshReportData later searches, then
 * getServerData either posts the request or redraws from chartVoList.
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
import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.OrderAmount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

/**
 * 订单金额统计的实现类
 * 
 */
public class OrderAmountAnalysis extends ChartService {
	private final static String TAG = "OrderAmountAnalysis";

	private Gson gson;
	/**
	 * Head list of the last response. Item 0 supplies today's totals and the last item is the
	 * comparison day.
	 */
	private List<OrderAmount.OrderAmounItem> chartVoList;
	/**
	 * Must hold the row view before refreshReportData runs, because that method looks up its
	 * TextViews here.
	 */
	View convertView;

	/**
	 * 构造函数
	 * @param adapter
	 */
	public OrderAmountAnalysis(BaseAdapter adapter) {
		super(adapter);
	}

	/**
	 * 获取饼状图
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

	@Override
	public void initChart() {
		gson = new Gson();
		PieChart mChart = getPieChart();
		mChart.setDescription("");
		mChart.setNoDataText(getContext().getResources().getString(R.string.text_chart_nodata));
		mChart.setExtraOffsets(5, 10, 5, 5);
		mChart.setTouchEnabled(false);

		// 颜色
		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColor(Color.WHITE);

		float radius = 90f;
		// A hole radius of 90 percent leaves a thin ring around a large centre that holds the
		// text.
		mChart.setHoleRadius(radius);

		mChart.setDrawCenterText(true);

		mChart.setRotationAngle(0);

		// disable rotation of the chart by touch
		mChart.setRotationEnabled(false);

		// 触摸点击后显示数据与否，true为按正常出来，false为屏蔽
		mChart.setHighlightPerTapEnabled(false);
		// Slice labels, taps on slices and highlighting are all off, so the ring stays a plain
		// frame.
		mChart.setDrawSliceText(false);
		mChart.highlightValues(null);

		Legend mLegend = mChart.getLegend();
		mLegend.setEnabled(false);
	}

	/**
	 * 设置显示在饼图内部的文字样式
	 * @param text
	 * @return
	 */
	private SpannableString generateCenterSpannableText(String text) {

		SpannableString s = new SpannableString(text);
		s.setSpan(new RelativeSizeSpan(1.8f), 0, 5, 0);
		s.setSpan(new RelativeSizeSpan(1.8f), 5, s.length(), 0);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 5, s.length(), 0);
		return s;
	}

	/**
	 * 请求服务端数据
	 */
	private synchronized void getServerData(String queryText) {
		// Only the first call with network sends a request. The flag is set after the network
		// check, so an offline call is retried, and it is cleared when the request fails.
		if (mIsGetedData) {
			if (chartVoList != null && chartVoList.size() > 0) {
				refreshReportData(chartVoList);
			}
			return;
		}
		if (Utils.checkNetWork(getContext())) {
			mIsGetedData = true;
			// Only the query text is sent, using the String-valued map that HttpUtils.post takes.
			Map<String, String> paramMap = new TreeMap<String, String>();
			paramMap.put("queryText", queryText);
			HttpUtils.post(Api.ACTION.GETSALEORDERAMOUNTANALYZE, paramMap, new ChartResult(getContext()) {
				@Override
				public void onResponse(ResultRsp rsp) {
					try {
						// A result of false or a null retData stores nothing and leaves the row as
						// it is.
						if (rsp.isResult()) {
							if (rsp.getRetData() == null) {
								return;
							}
							OrderAmount orderAmount = gson.fromJson(rsp.getRetData().toString(), OrderAmount.class);
							chartVoList = orderAmount.getHead();
							refreshReportData(chartVoList);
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
			});
		}
	}

	/**
	 * Runs on each refresh of the row. It sets the view first, because the draw method reads
	 * TextViews from it.
	 */
	@Override
	public void refreshData(View convertView) {
		setConvertView(convertView);
		getServerData("");
	}

	/**
	 * 刷新饼状图
	 * @param item
	 */
	public void refreshReportData(List<OrderAmount.OrderAmounItem> item) {
		// A one-item list compares the item with itself, so the difference is zero and the text
		// reads "与…持平".
		if (item == null || item.size() == 0) {
			return;
		}
		PieChart mChart = getPieChart();

		TextView lastWeekdayAmount = (TextView) convertView.findViewById(R.id.lastWeekdayAmount);
		TextView lastWeekdayText = (TextView) convertView.findViewById(R.id.lastWeekdayText);

		// The last item's name is used as the comparison day in both the label and the comparison
		// sentence.
		String weekday = item.get(item.size() - 1).getName();
		String lastWeekdayNetOrderTotalAmount = Double.toString(item.get(item.size() - 1).getNetOrderTotalAmount());

		lastWeekdayAmount.setText(Utils.formatMoneyByCutZero(lastWeekdayNetOrderTotalAmount));
		lastWeekdayText.setText(weekday + "订单净额");

		String netOrderTotalAmount = Double.toString(item.get(0).getNetOrderTotalAmount());
		String orderTotalAmount = Double.toString(item.get(0).getSaleOrderTotalAmount());
		String rejectTotalAmount = Double.toString(item.get(0).getReturnOrderTotalAmount());
		// The difference is today's net minus the comparison day's net, both parsed back from
		// Double.toString strings. For example, 500.0 and 320.0 give 180.0, which takes the up
		// icon and the "增加" text.
		Double netAmountDiffLastDate = Double.valueOf(netOrderTotalAmount) - Double.valueOf(lastWeekdayNetOrderTotalAmount);
		TextView tv_compareLastWeek = (TextView) convertView.findViewById(R.id.tv_compareLastWeek);
		tv_compareLastWeek.setCompoundDrawablePadding(2);
		Drawable drawable = null;
		if (netAmountDiffLastDate > 0) {
			drawable = ContextCompat.getDrawable(getContext(), R.drawable.up);
			tv_compareLastWeek.setText("比" + weekday + "增加" + Utils.formatMoneyByCutZero(StringUtils.double2String(netAmountDiffLastDate)) + "元");
		} else if (netAmountDiffLastDate < 0) {
			drawable = ContextCompat.getDrawable(getContext(), R.drawable.down);
			tv_compareLastWeek
					.setText("比" + weekday + "减少" + Utils.formatMoneyByCutZero(StringUtils.double2String(Math.abs(netAmountDiffLastDate))) + "元");
		} else {
			tv_compareLastWeek.setText("与" + weekday + "持平");
		}
		tv_compareLastWeek.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);// 设置左图标

		tv_compareLastWeek.setLeft(0);
		tv_compareLastWeek.setDrawingCacheEnabled(false);

		// 设置pieView数据

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		// A single entry of 100 at index 0, with one empty x label and one color, fills the whole
		// ring. Its value is not drawn.
		yVals1.add(new Entry(100, 0));
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("");
		PieDataSet set1 = new PieDataSet(yVals1, "");

		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(Color.parseColor("#DFEED7"));
		set1.setColors(colors);
		set1.setDrawValues(false);
		PieData data = new PieData(xVals, set1);
		mChart.setData(data);
		mChart.highlightValues(null);
		mChart.invalidate();
		mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

		// From here on the three totals hold formatted money strings, and these are what the
		// centre text shows.
		netOrderTotalAmount = Utils.formatMoneyByCutZero(netOrderTotalAmount);
		orderTotalAmount = Utils.formatMoneyByCutZero(orderTotalAmount);
		rejectTotalAmount = Utils.formatMoneyByCutZero(rejectTotalAmount);

		// After the net amount come two more lines: the sale and return labels, then their two
		// amounts, each pair separated by two spaces.
		String centertext = "\n"+ getContext().getString(R.string.text_orderTotalAmount)+"  "+getContext().getString(R.string.text_rejectTotalAmount)+
				"\n"+orderTotalAmount+"  "+rejectTotalAmount;
		// The formatted net amount's length is passed in so that the larger, orange span covers
		// exactly that amount.
		mChart.setCenterText(generateCenterSpannableText("今日订单净额\n" + netOrderTotalAmount+centertext, netOrderTotalAmount.length()));
	}

	/**
	 * 设置显示在饼图内部的文字样式
	 * @param text
	 * @return
	 */
	private SpannableString generateCenterSpannableText(String text, int length) {

		SpannableString s = new SpannableString(text);
		// The heading "今日订单净额\n" is exactly seven characters, so index 7 is where the amount
		// starts. For a formatted amount of length 6, characters 7 to 13 are orange at 1.8x, and
		// everything from the following newline on is grey at normal size.
		s.setSpan(new RelativeSizeSpan(1.8f), 0, 7, 0);
		s.setSpan(new RelativeSizeSpan(1.8f), 7, 7 + length, 0);
		s.setSpan(new RelativeSizeSpan(1f), 7 + length, s.length(), 0);

		s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 7, 7 + length, 0);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#bababa")), 7 + length, s.length(), 0);
		return s;
	}
}
