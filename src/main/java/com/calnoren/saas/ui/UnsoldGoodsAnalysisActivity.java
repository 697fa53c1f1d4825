/*
 * Shows a paged report of unsold goods as a list topped by a horizontal bar chart, with a
 * day/month period switch and goods, catalog and brand filters. onCreate binds the views, builds
 * the list and chart header, wires the period popup and swipe refresh, then loads offset 0.
 * getServerData posts the paging, period and filter parameters. Its response handler appends
 * parsed rows to dataList, updates the footer totals, and redraws the chart only for the first
 * page. The period is kept in rightBtn's tag and the row offset in currentPagNo, which every load
 * path reads.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.UnsoldGoodsAnalysisAdaptor;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.CustomValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;
import com.calnoren.saas.view.TitleChartPopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 滞销商品分析
 */
public class UnsoldGoodsAnalysisActivity extends BaseReportActivity implements
	View.OnClickListener {
	private static final String TAG = "UnsoldGoodsAnalysisActivity";
	@BindView(R.id.navbar_back_btn)
	View backUp;
	@BindView(R.id.swip_refreshlayout)
	SwipyRefreshLayout swipyrefreshlayout;
	@BindView(R.id.listView)
	SwipyListView listView;
	@BindView(R.id.tv_amount)
	TextView tvAmount;
	@BindView(R.id.tv_ratio)
	TextView tvRadio;
	@BindView(R.id.tv_sale_reject_amount)
	TextView tvSaleRejectAmount;
	/**
	 * Popup offering the two period choices added in initData.
	 */
	private TitleChartPopup titlePopup;
	private UnsoldGoodsAnalysisAdaptor adapter;
	private List<ChartVo> dataList;
	HorizontalBarChart chart;
	/**
	 * pageSize rows are requested per call. currentPagNo holds the row offset of the latest
	 * request (0, 10, 20…), not a page number.
	 */
	private int pageSize = 10;
	private int currentPagNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.text_unsalable_inventory_report));
		setContentView(R.layout.activity_unsold_goods_analysis);
		// Binding must come before initView, which uses the bound fields. initView must in turn
		// precede initData, because initData fills the popup that initView creates.
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		initView();
		initData();
		initChart();
		refresh();
		getServerData("", 0);
	}

	@Override
	protected void loadReportData() {
		getServerData("", 0);
	}

	private void refresh() {
		swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
		swipyrefreshlayout
			.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(SwipyRefreshLayoutDirection direction) {

					// Pulling down reloads from offset 0; pulling up asks for the next block, e.g.
					// offset 10 after the first load.
					if (direction == SwipyRefreshLayoutDirection.TOP) {
						getServerData("", 0);
					} else {
						getServerData("", currentPagNo + pageSize);
					}
				}

			});
	}

	private void initData() {
		titlePopup.addAction(new ActionItem(this,
			getString(R.string.text_chart_today)));
		titlePopup.addAction(new ActionItem(this,
			getString(R.string.text_chart_month)));
		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Position 0 selects "day" and position 1 selects "month". The tag is what
				// getServerData sends as type, and the query restarts at offset 0.
				if (0 == position) {
					rightBtn.setText(R.string.text_chart_today);
					rightBtn.setTag(SearchType.DAY.getType());
				} else if (1 == position) {
					rightBtn.setText(R.string.text_chart_month);
					rightBtn.setTag(SearchType.MONTH.getType());
				}
				getServerData("", 0);
			}
		});
	}

	private void initView() {
		setNavTitle(R.string.text_unsalable_inventory_report);
		backUp.setVisibility(View.VISIBLE);
		setRightMore(R.drawable.icon_item_salesman_topbar);
		rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.text_chart_today);
		rightBtn.setTag(SearchType.DAY.getType());
		rightBtn.setOnClickListener(this);
		rightMore.setVisibility(View.GONE);
		titlePopup = new TitleChartPopup(this, LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);

		// Reaching the end of the list shows the spinner and requests the next offset, the same as
		// pulling up.
		listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {

			@Override
			public void onEnd() {
				swipyrefreshlayout.setRefreshing(true);
				getServerData("", currentPagNo + pageSize);
			}
		});

		View listHeaderView = LayoutInflater.from(this).inflate(
			R.layout.list_unsold_goods_header, null);
		chart = (HorizontalBarChart) listHeaderView.findViewById(R.id.chart);
		listHeaderView
			.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		listView.addHeaderView(listHeaderView);

		dataList = new ArrayList<>();
		adapter = new UnsoldGoodsAnalysisAdaptor(this, dataList);
		listView.setAdapter(adapter);

		// The three filter flags are OR-ed into one bitmask, so createMoreMenu receives them as a
		// single int.
		int filter = ReportFilterActivity.ReportFilter.GOOD.getValue()
			| ReportFilterActivity.ReportFilter.GOOD_CATALOG.getValue()
			| ReportFilterActivity.ReportFilter.BRAND.getValue();
		this.createMoreMenu(filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navbar_back_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
				break;
			case R.id.navbar_right_more:
				this.goToFilterActivity();
				break;
			case R.id.navbar_right_btn:
				titlePopup.show(v, 10);
				break;
		}

	}

	@OnClick(R.id.navbar_back_btn)
	public void back() {
		// 切换动画
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 初始化图表
	 */
	private void initChart() {

		chart.setNoDataText(getString(R.string.text_chart_nodata));
		chart.setTouchEnabled(false);

		chart.setDrawGridBackground(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);

		chart.setDrawBarShadow(false);

		chart.setDrawValueAboveBar(true);

		chart.setDescription("");

		chart.setMaxVisibleValueCount(60);

		chart.getLegend().setEnabled(false);

		XAxis xl = chart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawAxisLine(true);
		xl.setDrawGridLines(false);
		xl.setGridLineWidth(0.3f);

		YAxis yl = chart.getAxisLeft();
		yl.setValueFormatter(new NumberYAxisValueFormatter());
		yl.setDrawAxisLine(false);
		yl.setDrawGridLines(true);
		yl.setGridLineWidth(1f);

		YAxis yRight = chart.getAxisRight();
		yRight.setValueFormatter(new NumberYAxisValueFormatter());
		yRight.setDrawAxisLine(false);
		yRight.setDrawGridLines(false);
	}

	/**
	 * Appends one ChartVo per element of rows without clearing; getServerData clears dataList
	 * beforehand for offset 0. A missing name, pkgCount or amount throws a JSONException, which
	 * leaves the rows parsed so far in the list.
	 */
	private void parseRusult(JSONObject jo) throws Exception {
		JSONArray rows = jo.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			ChartVo vo = new ChartVo();
			JSONObject row = (JSONObject) rows.get(i);
			vo.setName(row.getString("name"));
			vo.setQuantity(row.getString("pkgCount"));
			// Passing the amount through BigDecimal keeps it in plain notation, e.g. "1.5E+3"
			// becomes "1500".
			vo.setAmount(new BigDecimal(row.getString("amount").toString())
				.toPlainString());
			vo.setSaleTotalAmount(JsonUtils.getString(row, "saleTotalAmount", ""));
			vo.setRejectedTotalAmount(JsonUtils.getString(row, "rejectedTotalAmount", ""));
			dataList.add(vo);

			// setFoot runs inside the loop, once per row, so with an empty rows array the footer
			// labels keep their old text.
			setFoot(jo);
		}
	}

	/**
	 * Reads the optional footer array. Each element overwrites the same three labels, so the last
	 * element is what stays on screen. Any parse error leaves the labels as they were.
	 */
	private void setFoot(JSONObject jo) {
		try {
			Object obj = JsonUtils.getObject(jo, "footer", null);
			if (obj == null) {
				return;
			}

			JSONArray rows = (JSONArray) obj;
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = (JSONObject) rows.get(i);
				String amount = JsonUtils.getString(row, "amount", "");
				String saleTotalAmount = JsonUtils.getString(row, "saleTotalAmount", "");
				String rejectedTotalAmount = JsonUtils.getString(row, "rejectedTotalAmount", "");
				String percent = JsonUtils.getString(row, "percent", "");

				tvSaleRejectAmount.setText(getString(R.string.lable_sale_trend_foot, saleTotalAmount, rejectedTotalAmount));
				tvAmount.setText(amount);
				tvRadio.setText(percent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取服务器数据
	 */
	private void getServerData(String text, final int start) {
		final int pageNo = start;

		// Without a network the request is skipped and the spinner stopped before currentPagNo
		// changes, so the next request repeats the same offset.
		if(!Utils.checkNetWork(this)){
			showToast(R.string.msg_net_iserr);
			swipyrefreshlayout.setRefreshing(false);
			return;
		}

		// The offset is recorded before the request is sent, so paging moves on from it whether or
		// not a response arrives.
		currentPagNo = start;
		Map<String, Object> params = new TreeMap<>();
		params.put("offsets", pageNo);
		params.put("tops", pageSize);
		params.put("queryText", text);

		// type is sent only when rightBtn carries a non-empty tag; initView sets "day" as the
		// starting value.
		if (rightBtn.getTag() != null && StringUtils.isNotEmpty(rightBtn.getTag().toString())) {
			params.put("type", rightBtn.getTag().toString());
		}

		// addFilterParams adds its entries to the same map before the post.
		this.addFilterParams(params);

		HttpUtils.postNew(Api.ACTION.GETREPORTGOODSUNSALEDLIST, params, new AbstractResult(this) {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				showProgressDialog();
			}

			@Override
			public void onAfter() {
				dismissProgressDialog();
				swipyrefreshlayout.setRefreshing(false);
			}

			@Override
			public void onResponse(ResultRsp rsp) {
				try {

					if (dataList == null) {
						dataList = new ArrayList<>();
					}

					// Offset 0 means a fresh query, so old rows are dropped before parsing; any
					// later offset appends to the existing rows.
					if (pageNo == 0) {
						dataList.clear();
					}

					JSONObject jo = (JSONObject) rsp.getRetData();
					parseRusult(jo);

					if (dataList != null && dataList.size() > 0) {
						ArrayList<ChartVo> goodList = new ArrayList<>();
						dataList.addAll(goodList);
						// The chart is rebuilt only from the first page; later pages extend the
						// list but leave the chart as it was drawn.
						if (pageNo == 0) {
							refreshData();
						}
					} else {
						// With no rows the chart is cleared, so it shows the no-data text set in
						// initChart.
						chart.clear();
					}
					chart.animateY(2000);

				} catch (Exception e) {
					Log.e(TAG, "error = " + e.getMessage());
				} finally {
					// This runs in finally, so rows parsed before an exception are still
					// displayed.
					adapter.notifyDataSetChanged();
				}
			}

		}, null, false, null);

	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {

		// Walks dataList from last to first, so the first row gets the highest x index; e.g. with
		// three rows, row 2 gets index 0 and row 0 gets index 2.
		ArrayList<BarEntry> yVals1 = new ArrayList<>();
		ArrayList<String> xVals = new ArrayList<>();
		int index = 0;
		for (int i = dataList.size() - 1; i >= 0; i--) {

			String name = dataList.get(i).getName();
			// Labels longer than four characters are cut, e.g. "ABCDEF" becomes "ABCD...".
			if (name.length() > 4) {
				xVals.add(name.substring(0, 4) + "...");
			} else {
				xVals.add(name);
			}
			// Bar length is the quantity string parsed as a float. A non-numeric value throws, and
			// the catch in onResponse logs it.
			yVals1.add(new BarEntry(Float.valueOf(dataList.get(i).getQuantity()), index++));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "");
		set1.setColor(Color.parseColor("#E94367"));
		set1.setHighLightColor(Color.parseColor("#E94367"));
		set1.setBarSpacePercent(80f);

		ArrayList<IBarDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);
		data.setValueFormatter(new CustomValueFormatter());
		chart.setData(data);

		chart.animateY(2000);
	}

	/**
	 * Period values that are stored in rightBtn's tag and sent as the type parameter.
	 */
	public enum SearchType {

		DAY("day"), MONTH("month");

		private String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		SearchType(String type) {
			this.type = type;
		}

	}

}
