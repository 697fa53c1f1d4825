/*
 * Shows an order-amount report. A ring chart header carries today's net, sales and return totals
 * plus a comparison line, and the per-row amounts are listed below it. onCreate binds views,
 * builds the header and adapter, styles the chart and then requests data; loadReportData repeats
 * the request. The network callback parses the response with Gson, passes the head items to
 * refreshChartData and puts the row items into dataList, which the adapter shares, and then
 * notifies the adapter.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.OrderAmountAnalysisAdaptor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.OrderAmount;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

public class OrderAmountAnalysisActivity extends BaseReportActivity implements
		View.OnClickListener {
	private static final String TAG = "OrderAmountAnalysisActivity";
	@BindView(R.id.listView)
	ListView listView;
	@BindView(R.id.navbar_back_btn)
	View backUp;
	@BindView(R.id.navbar_right_more)
	View navbar_right_more;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place and never
	 * replaced; assigning a new list would leave the adapter showing stale rows.
	 */
	private List<OrderAmount.OrderAmounItem> dataList;
	private OrderAmountAnalysisAdaptor adapter;
	private Gson gson;
	private PieChart chart;
	private View viewHeader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.text_chart_orderamount_title));
		setContentView(R.layout.activity_order_amount_analysis);
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		gson = new Gson();
		initView();
		initChart();
		getServerData("");
	}

	@Override
	protected void loadReportData() {
		getServerData("");
	}

	private void initView() {
		setNavTitle(R.string.text_chart_orderamount_title);
		navbar_right_more.setVisibility(View.GONE);
		backUp.setVisibility(View.VISIBLE);
		setRightMore(R.drawable.icon_item_salesman_topbar);

		// The header is inflated without a parent and added as a list header, so the chart scrolls
		// with the rows; the chart and the text views that refreshChartData updates are looked up
		// inside it.
		viewHeader = LayoutInflater.from(this).inflate(
				R.layout.list_sale_amount_analysis_item_header, null);
		chart = (PieChart) viewHeader.findViewById(R.id.chart);
		viewHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		listView.addHeaderView(viewHeader);
		dataList = new ArrayList<OrderAmount.OrderAmounItem>();
		adapter = new OrderAmountAnalysisAdaptor(this, dataList);
		listView.setAdapter(adapter);
		
		// The filter options offered in the more menu are combined with bitwise OR into one int
		// mask for createMoreMenu.
		int filters=ReportFilterActivity.ReportFilter.OTHER_USER.getValue()
				|ReportFilterActivity.ReportFilter.GOOD.getValue()
				|ReportFilterActivity.ReportFilter.GOOD_CATALOG.getValue()
				|ReportFilterActivity.ReportFilter.BRAND.getValue();
		createMoreMenu(filters);
	}

	@OnClick(R.id.navbar_back_btn)
	public void back() {
		finish();
        // Called right after finish() so that this exit uses the right-slide animations instead of
        // the default transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void initChart() {
		chart.setDescription("");
		chart.setNoDataText(getString(R.string.text_chart_nodata));
		chart.setExtraOffsets(2.f, 10.f, 2.f, 5.f);
		chart.setTouchEnabled(false);
		// Placeholder centre text, shown until refreshChartData replaces it with real totals.
		chart.setCenterText(generateCenterSpannableText("今日订单净额\n13985"));
		chart.setDrawHoleEnabled(true);
		chart.setHoleColor(Color.WHITE);
		// With a hole radius of 95 percent, the single slice drawn later shows as a thin ring
		// around the centre text.
		chart.setHoleRadius(95);
		chart.setDrawCenterText(true);
		chart.setRotationAngle(0);
		chart.setRotationEnabled(false);
		chart.setHighlightPerTapEnabled(false);
		chart.setDrawSliceText(false);
		chart.highlightValues(null);
		Legend l = chart.getLegend();
		l.setEnabled(false);
	}

	/**
	 * Formats the placeholder text. Indexes 0 to 6 are the title; everything from index 6 on,
	 * meaning the newline and the amount, also gets the accent colour, and both ranges are scaled
	 * 1.8 times. The text must have at least six characters or setSpan throws.
	 */
	private SpannableString generateCenterSpannableText(String text) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new RelativeSizeSpan(1.8f), 0, 6, 0);
		s.setSpan(new RelativeSizeSpan(1.8f), 6, s.length(), 0);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 6,
				s.length(), 0);
		return s;
	}

	/**
	 * Formats the full centre text built in refreshChartData: index 7 is just past the
	 * six-character title and its newline, and pos is the length of the formatted net amount. For
	 * the amount "13985", pos is 5, so indexes 7 to 12 get the accent colour at 1.8 times size,
	 * and the remaining lines from index 12 on are grey at normal size.
	 */
	private SpannableString generateCenterSpannableText(String text, int pos) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new RelativeSizeSpan(1.8f), 0, 7, 0);
		s.setSpan(new RelativeSizeSpan(1.8f), 7, 7 + pos, 0);
		s.setSpan(new RelativeSizeSpan(1f), 7 + pos, s.length(), 0);

		s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 7,
				7 + pos, 0);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#bababa")), 7 + pos,
				s.length(), 0);
		return s;
	}

	 private void getServerData(String queryText) {
		 
		 // Without a network the request is skipped with a toast, and the current list and chart
		 // stay as they are.
		 if (!Utils.checkNetWork(this)) {
	            showToast(R.string.msg_net_iserr);
	            return;
		 }
		 
		// The TreeMap keeps request parameters in key order, and addFilterParams adds the base
		// activity's current filter choices.
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("queryText", queryText);
		addFilterParams(map);
		HttpUtils.postNew(Api.ACTION.GETSALEORDERAMOUNTANALYZE, map,
				new AbstractResult(this) {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						showProgressDialog();
					}

					@Override
					public void onAfter() {
						dismissProgressDialog();
					}

					@Override
					public void onResponse(ResultRsp result) {
						try {
							// An unsuccessful result returns before dataList is cleared, but the
							// finally block still notifies the adapter.
							if (!result.isResult()) {
								return;
							}
							dataList.clear();
							if (result.getRetData() != null) {
								OrderAmount data = gson.fromJson(result
										.getRetData().toString(),
										OrderAmount.class);
								// Head items drive the chart header; an empty or missing head
								// clears the chart instead.
								List<OrderAmount.OrderAmounItem> list=data.getHead();
								if (list != null && list.size() != 0) {									
									refreshChartData(list);
								}else {
									chart.clear();
								}
								chart.animateX(1500);
								
								List<OrderAmount.OrderAmounItem> listitem=data.getRows();
								if (listitem!=null&&listitem.size()!=0) {
									dataList.addAll(listitem);
								}else {
									dataList.clear();
								}
							}else {
								// With no payload only a toast is shown; dataList was already
								// cleared above, so the list ends up empty.
								showToast(R.string.text_chart_nodata);
							}
						} catch (Exception e) {
							Log.e(TAG, "error = " + e.getMessage());
						} finally {
							// Runs on every path, including a parse exception, so the list view
							// always matches dataList after a response.
							adapter.notifyDataSetChanged();
						}
					}
				}, null, false, null);
	}



	/**
	 * Expects a non-empty list, which the caller checks. The first item gives today's net, sales
	 * and return totals; the last item gives the comparison label and its net amount. The method
	 * sets the comparison text and arrow, draws a single full slice as a ring, and then writes the
	 * totals into the centre text.
	 */
	private void refreshChartData(
			List<OrderAmount.OrderAmounItem> list) {
		TextView text_orderAmount = (TextView) viewHeader
				.findViewById(R.id.lastWeekdayAmount);
		TextView text_weekday = (TextView) viewHeader
				.findViewById(R.id.lastWeekdayText);
		TextView tv_compareLastWeek = (TextView) viewHeader
				.findViewById(R.id.tv_compareLastWeek);
		//上周
		String weekText = list.get(list.size()-1).getName();
		String lastWeekAmount = Double.toString(list.get(list.size()-1).getNetOrderTotalAmount());
		text_orderAmount.setText(NumberUtils.formatNumber(list.get(list.size()-1).getNetOrderTotalAmount()));
		//今天
		text_weekday.setText(weekText + "订单净额");
		String orderAmount = Double.toString(list.get(0).getNetOrderTotalAmount());
		String salesAmount = Double.toString(list.get(0).getSaleOrderTotalAmount());
		String rejectAmount = Double.toString(list.get(0).getReturnOrderTotalAmount());
		// Holds today's net amount minus the comparison net amount in currency, not a ratio: 13985
		// minus 12000 gives 1985, shown as an increase with the up arrow.
		Double comparePercent = Double.valueOf(orderAmount)
				- Double.valueOf(lastWeekAmount);

		tv_compareLastWeek.setCompoundDrawablePadding(2);
		Drawable drawableRight = null;
		Drawable drawableLeft = null;
		if (comparePercent > 0) {
			drawableLeft = ContextCompat.getDrawable(this, R.drawable.up);
			tv_compareLastWeek.setText("相比" + weekText + "增加"
					+ Utils.formatMoneyByCutZero(StringUtils.double2String(comparePercent))
					+ "元");
		} else if (comparePercent < 0) {
			drawableLeft = ContextCompat.getDrawable(this, R.drawable.down);
			tv_compareLastWeek.setText("相比" + weekText + "减少"
					+ Utils.formatMoneyByCutZero(StringUtils.double2String(Math.abs(comparePercent)))
					+ "元");
		} else {
			tv_compareLastWeek.setText("与" + weekText + "持平");
		}
		// With a zero difference drawableLeft stays null, so the level text shows without an
		// arrow.
		tv_compareLastWeek.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,
				null, drawableRight, null);
		tv_compareLastWeek.setLeft(0);
		tv_compareLastWeek.setDrawingCacheEnabled(false);
		ArrayList<Entry> vals = new ArrayList<Entry>();
		// One entry of 100 in a single colour fills the whole pie, so the chart is only a ring and
		// the numbers live in the centre text.
		vals.add(new Entry(100f, 0));

		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("");

		PieDataSet dataSet = new PieDataSet(vals, "");
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(Color.parseColor("#DFEED7"));
		dataSet.setColors(colors);
		dataSet.setDrawValues(false);

		PieData data = new PieData(xVals, dataSet);
		chart.setData(data);
		chart.highlightValues(null);
		chart.invalidate();
		chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

		String orderAmountSpace=Utils.formatMoneyByCutZero(orderAmount);
		String salesAmountSpace=Utils.formatMoneyByCutZero(salesAmount);
		String rejectAmountSpace=Utils.formatMoneyByCutZero(rejectAmount);
		// Lines are: title, net amount, the two labels side by side, then the sales and return
		// amounts below them. The title plus its newline make the seven characters that
		// generateCenterSpannableText skips before colouring the net amount.
		String str = "今日订单净额\n"
				+ orderAmountSpace
				+ "\n"
				+ getString(R.string.text_orderTotalAmount)
				+ "  "
				+ getString(R.string.text_rejectTotalAmount)
				+ "\n"
				+ salesAmountSpace
				+ "  "
				+ rejectAmountSpace;
		chart.setCenterText(generateCenterSpannableText(str , orderAmountSpace.length() ));
	}

	@Override
	public void onClick(View v) {
		// Opens the report filter screen when the clicked view has the navbar more id; other ids
		// are ignored.
		if( v.getId() == R.id.navbar_right_more ){
			goToFilterActivity();		
		}
	}

}
