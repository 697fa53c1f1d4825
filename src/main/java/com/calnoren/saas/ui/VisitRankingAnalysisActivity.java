/*
 * Shows a ranking fetched from the server in two places: a horizontal bar chart in the list header
 * and paged rows below it. onCreate binds the views, builds the header, the date menu, the chart
 * and the pull-to-refresh handler, and then loads offset 0. Every load goes through getServerData.
 * It sends the period stored in rightBtn's tag together with the offset and the filters. On a
 * response it resets or extends dataList, which the adapter shares, and only a first-page response
 * redraws the chart. currentPagNo holds the last offset the server answered, and the next page is
 * requested at that value plus pageSize.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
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
import com.calnoren.saas.adaptor.VisitRankingAnalysisAdaptor;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitRankingAnalysisActivity extends BaseReportActivity implements
		View.OnClickListener, SwipyListView.OnScrollEndInterface {

	private static final String TAG = "VisitRankingAnalysisActivity";
	private HorizontalBarChart chart;
	@BindView(R.id.listView)
	SwipyListView listView;
	private List<ChartVo> dataList;
	private VisitRankingAnalysisAdaptor adapter;

	// 每页显示条数
	private int pageSize = 10;
	// 当前页序号
	private int currentPagNo = 0;
	@BindView(R.id.navbar_back_btn)
	View backUp;
	@BindView(R.id.swip_refreshlayout)
	SwipyRefreshLayout swipyrefreshlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(this.getString(R.string.text_chart_visitranking_title));
		setContentView(R.layout.activity_visit_ranking_analysis);
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		initView();
		initData();
		initChart();
		refresh();
		// First load uses an empty query at offset 0 with the month period that initView stored in
		// the tag.
		getServerData("", 0);
	}

	/**
	 * 下拉刷新数据
	 */
	private void refresh() {
		swipyrefreshlayout
				.setColorSchemeResources(R.color.pub_refresh_color);
		swipyrefreshlayout
				.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(SwipyRefreshLayoutDirection direction) {
						// 从上往下
						if (direction == SwipyRefreshLayoutDirection.TOP) {
							getServerData("", 0);
						} else {// 从下往上
							getServerData("", currentPagNo + pageSize);
						}
					}
				});
	}

	private void initData() {
		this.addDateMenu(this.getString(R.string.text_chart_today));
		this.addDateMenu(this.getString(R.string.text_chart_week));
		this.addDateMenu(this.getString(R.string.text_chart_month));
		this.addDateMenu(this.getString(R.string.text_other));
		this.addDateMenuListener(getDatePopItemListener());
	}

	@Override
	protected void handleOnDateItemClick(ActionItem item, int position) {
		// Positions 0 to 2 store the matching SearchType value in rightBtn's tag. Any other
		// position leaves the label and tag as they were. Every choice reloads from offset 0.
		if (0 == position) {
			rightBtn.setText(R.string.text_chart_today);
			rightBtn.setTag(SearchType.DAY.getType());
		} else if (1 == position) {
			rightBtn.setText(R.string.text_chart_week);
			rightBtn.setTag(SearchType.WEEKDAY.getType());
		} else if (2 == position) {
			rightBtn.setText(R.string.text_chart_month);
			rightBtn.setTag(SearchType.MONTH.getType());
		}
		this.getServerData("", 0);

	}

	@Override
	protected void loadReportData() {
		this.getServerData("", 0);
	}

	private void initView() {
		this.setNavTitle(R.string.text_chart_visitranking_title);
		this.setRightMore(R.drawable.icon_item_salesman_topbar);
		backUp.setVisibility(View.VISIBLE);
		rightMore.setVisibility(View.GONE);

		rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.text_chart_month);
		// The tag, not the label text, carries the period that getServerData sends as "type".
		rightBtn.setTag(SearchType.MONTH.getType());
		rightBtn.setOnClickListener(this);

		// The chart is part of a list header, so it scrolls with the rows. The header is inflated
		// without a parent.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.list_visit_ranking_analysis_item_header, null);
		chart = (HorizontalBarChart) headerView.findViewById(R.id.chart);
		headerView.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		listView.addHeaderView(headerView);

		dataList = new ArrayList<ChartVo>();
		// The adapter holds the same list object that parseRusult fills, so a notifyDataSetChanged
		// call is enough to show new rows.
		adapter = new VisitRankingAnalysisAdaptor(this, dataList);
		listView.setAdapter(adapter);
		// The list calls onEnd when scrolled to its end, and onEnd loads the next page.
		listView.setOnEnd(this);
		createMoreMenu(ReportFilterActivity.ReportFilter.OTHER_USER.getValue());
	}

	@OnClick(R.id.navbar_back_btn)
	public void back() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	private void initChart() {
		chart.setNoDataText(this.getString(R.string.text_chart_nodata));
		// Touch, drag and scaling are all off, so the chart only displays values.
		chart.setTouchEnabled(false);
		chart.setDrawGridBackground(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);
		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(true);
		chart.setDescription("");
		chart.setMaxVisibleValueCount(60);
		Legend l = chart.getLegend();
		l.setEnabled(false);
		chart.setPadding(0, 0, 5, 0);

		XAxis xl = chart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawAxisLine(true);
		xl.setDrawGridLines(false);
		xl.setGridLineWidth(0.3f);

		// Both value axes start at 0 and use the same number formatter, but only the left one
		// draws grid lines.
		YAxis yr = chart.getAxisLeft();
		yr.setValueFormatter(new NumberYAxisValueFormatter());
		yr.setDrawAxisLine(false);
		yr.setDrawGridLines(true);
		yr.setGridLineWidth(1f);
		yr.setAxisMinValue(0f);

		/**
		 * 右边Y坐标轴，与左边的保持一致
		 */
		YAxis leftAxis = chart.getAxisRight();
		leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisMinValue(0f);
	}

	/**
	 * Appends each element of "rows" to dataList and returns dataList itself, so the result is the
	 * whole accumulated list. Each row needs "name", an integer "count" (kept as the quantity
	 * text) and "quantity" (kept as the percent). A missing key throws and stops the loop, but
	 * rows added before it stay in the list.
	 */
	private List<ChartVo> parseRusult(JSONObject jso) throws Exception {
		JSONArray jsonArray = jso.getJSONArray("rows");
		for (int i = 0; i < jsonArray.length(); i++) {
			ChartVo chartVo = new ChartVo();
			JSONObject categroy = (JSONObject) jsonArray.get(i);
			chartVo.setName(categroy.getString("name"));
			chartVo.setQuantity(String.valueOf(categroy.getInt("count")));
			chartVo.setPercent(categroy.getString("quantity"));
			dataList.add(chartVo);
		}
		return dataList;
	}

	/**
	 * 请求到服务器端拉取数据
	 */
	private void getServerData(String qryStr, final int pageNo) {
		// With no network the spinner stops and nothing is requested, so currentPagNo is
		// unchanged.
		if (!Utils.checkNetWork(this)) {
			this.showToast(R.string.msg_net_iserr);
			swipyrefreshlayout.setRefreshing(false);
			return;
		}
		Map<String, Object> params = new TreeMap<String, Object>();
		// offsets is a row offset, not a page number: the third page sends offsets 20 with tops
		// 10.
		params.put("offsets", pageNo);
		params.put("tops", pageSize);
		params.put("queryText", qryStr);
		// "type" is sent only when the tag is set and not empty.
		if (this.rightBtn.getTag() != null) {
			if (StringUtils.isNotEmpty(rightBtn.getTag().toString())) {
				params.put("type", rightBtn.getTag().toString());
			}
		}
		// The date range and filter choices from the base class are added after the paging keys.
		addOtherDateParams(params);
		// 增加对筛选项的选择
		this.addFilterParams(params);
		HttpUtils.postNew(Api.ACTION.GETSALESMANVISITRANKINGCHART,
				params, new AbstractResult(this) {

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						VisitRankingAnalysisActivity.this.showProgressDialog();
					}

					@Override
					public void onAfter() {
						VisitRankingAnalysisActivity.this.dismissProgressDialog();
						swipyrefreshlayout.setRefreshing(false);
					}

					@Override
					public void onResponse(ResultRsp rsp) {
						// Recorded only once the server has answered.
						currentPagNo = pageNo;
						try {
							if (dataList == null)
								dataList = new ArrayList<ChartVo>();

							// Offset 0 is a fresh load, so earlier rows are dropped before parsing
							// appends the new ones.
							if (pageNo == 0)
								dataList.clear();

							List<ChartVo> mData = parseRusult((JSONObject) rsp
									.getRetData());
							// When there are rows, the chart is rebuilt only on a first-page load,
							// so later pages extend the list but not the chart. With no rows, the
							// chart is cleared.
							if (dataList != null && dataList.size() > 0) {
								if (pageNo == 0)
									refreshData(mData);
								adapter.notifyDataSetChanged();
							} else {
								chart.clear();
								adapter.notifyDataSetChanged();
							}
							chart.animateX(2000);
						} catch (Exception e) {
							// Parse and chart errors, including an unparsable quantity from
							// refreshData, are only logged.
							Log.e(TAG, "error = " + e.getMessage());
						}
					}
				}, null, false, null);
	}

	/**
	 * Builds one bar per row in reverse list order, so rows A, B, C become entries C at index 0, B
	 * at 1 and A at 2. A name longer than four characters is cut to its first four characters
	 * followed by "...". Each quantity must parse as a float.
	 */
	private void refreshData(List<ChartVo> mData) {
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList labels = new ArrayList();
		int countData = 0;
		for (int i = mData.size() - 1; i >= 0; i--) {
			String labelName = mData.get(i).getName();
			if (labelName.length() > 4) {
				labelName = labelName.substring(0, 4) + "...";
			}
			labels.add(labelName);
			yVals1.add(new BarEntry(Float.valueOf(mData.get(i).getQuantity()),
					countData));
			countData++;
		}
		BarDataSet set1;
		set1 = new BarDataSet(yVals1, "");
		set1.setColor(Color.parseColor("#02A5E6"));
		set1.setHighLightColor(Color.parseColor("#02A5E6"));
		// The 80 percent bar space leaves narrow bars with wide gaps between them.
		set1.setBarSpacePercent(80f);
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(labels, dataSets);
		data.setValueTextSize(10f);
		data.setValueFormatter(new CustomValueFormatter());
		chart.setData(data);
		chart.animateY(2000);
	}

	/**
	 * Each value is the string that handleOnDateItemClick stores in rightBtn's tag and that
	 * getServerData sends as "type".
	 */
	public enum SearchType {

		DAY("day"),

		WEEKDAY("week"),

		MONTH("month");

		private String type;

		SearchType(String value) {
			this.type = value;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	@Override
	public void onClick(View v) {
		// The date button opens the period menu, and the more button opens the filter screen.
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.navbar_right_btn:
			this.showDateMenu(v, 10);
			break;
		case R.id.navbar_right_more:
			this.goToFilterActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEnd() {
		swipyrefreshlayout.setRefreshing(true);
		getServerData("", currentPagNo + pageSize);
	}
}
