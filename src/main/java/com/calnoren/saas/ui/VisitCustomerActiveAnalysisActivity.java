/*
 * Shows a customer-visit report: a horizontal bar chart of days since the last visit, placed as
 * the header of a paged list of the same rows. getServerData posts a row offset, the page size and
 * the base class's filter values to the server, then parses the returned rows. A first-page
 * response rebuilds both chart and list, while later pages only append to the list. currentPagNo
 * is shared by pull-down, pull-up and scroll-to-end loading; callers advance it by pageSize before
 * requesting, and it is rolled back when no network is available.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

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
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.VisitCustomerActiveAnalysisAdaptor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.CustomValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartActiveVo;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.view.SwipyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitCustomerActiveAnalysisActivity extends BaseReportActivity implements
        SwipyListView.OnScrollEndInterface {

    private static final String TAG = "VisitCustomerActiveAnalysisActivity";

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.navbar_right_more)
    View navbar_right_more;
    @BindView(R.id.listView)
    SwipyListView listView;
    @BindView(R.id.swip_refreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    private HorizontalBarChart chart;

    private VisitCustomerActiveAnalysisAdaptor adapter;

    private List<ChartActiveVo> dataList;

    /**
     * Rows per request, sent as tops; also the step added to currentPagNo for each next page.
     */
    private int pageSize = 10;

    /**
     * The row offset of the last requested page, not a page number: 0, 10, 20 with the default
     * pageSize.
     */
    private int currentPagNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_consumer_visits));
        setContentView(R.layout.activity_visit_customer_active_analysis);
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView so the BindView fields resolve against this layout.
        ButterKnife.bind(this);
        // initView must precede initChart, because chart is only assigned when the header is
        // inflated there.
        initView();
        initChart();
        getServerData(0);
    }

    @Override
    protected void loadReportData() {
        // Reloads from offset 0, which resets both chart and list.
        getServerData(0);
    }

    private void initView() {
        setNavTitle(R.string.text_consumer_visits);
        setRightMore(R.drawable.icon_item_salesman_topbar);
        backUp.setVisibility(View.VISIBLE);
        navbar_right_more.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);

        // The chart lives in a separately inflated list header, so it scrolls away with the rows
        // instead of staying fixed.
        View chartView = LayoutInflater.from(this).inflate(
                R.layout.list_visit_customer_active_analysis_item_header, null);

        chart = (HorizontalBarChart) chartView.findViewById(R.id.chart);

        chartView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        listView.addHeaderView(chartView);

        dataList = new ArrayList<ChartActiveVo>();
        // dataList is the adapter's backing list; getServerData clears and extends this same list,
        // then notifies the adapter.
        adapter = new VisitCustomerActiveAnalysisAdaptor(this, dataList);
        listView.setAdapter(adapter);

        listView.setOnEnd(this);

        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {// 重新加载
                    getServerData(0);
                } else {// 底部则加载下一页
                    // Pull-up advances the offset first, for example from 0 to 10; getServerData
                    // rolls it back if the request cannot be sent.
                    currentPagNo += pageSize;
                    getServerData(currentPagNo);
                }
            }
        });

        // Filter options are combined as bit flags, so the menu offers the consumer, other-user
        // and unvisited-days filters together.
        createMoreMenu(ReportFilterActivity.ReportFilter.CONSUMER.getValue()
                | ReportFilterActivity.ReportFilter.OTHER_USER.getValue()
                | ReportFilterActivity.ReportFilter.UNVISITDAYS.getValue());

    }

    @OnClick({
            R.id.navbar_back_btn
    })
    public void back() {
        finish();
        // Called after finish so that the slide-out animation applies to this activity's exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
        }
    }

    /**
     * 初始化报表控件
     */
    private void initChart() {
        chart.setNoDataText(getString(R.string.text_chart_nodata));
        chart.setTouchEnabled(false);// 设置是否可以触摸
        chart.setDrawGridBackground(false);// 是否显示表格颜色
        chart.setDragEnabled(false);// 是否可以拖拽
        chart.setScaleEnabled(false);// 是否可以缩放
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        // 设置描述
        chart.setDescription("");
        chart.setMaxVisibleValueCount(60);
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn

        chart.getLegend().setEnabled(false);// 图例关闭

        chart.setPadding(0, 0, 5, 0);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(0.3f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        // The value axes start at zero so bar lengths stay proportional to the day counts.
        leftAxis.setAxisMinValue(0);

        YAxis rightAxis = chart.getAxisRight();

        rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinValue(0);
    }

    /**
     * 解析JSON数据
     */
    private List<ChartActiveVo> parseRusult(JSONObject json) throws Exception {
        // Each element of rows must carry consumerName and unvisitdays. org.json throws on a
        // missing key, and that exception reaches the catch in onResponse.
        JSONArray ret = json.getJSONArray("rows");
        List<ChartActiveVo> list = new ArrayList<ChartActiveVo>();
        for (int i = 0; i < ret.length(); i++) {
            ChartActiveVo vo = new ChartActiveVo();
            JSONObject item = (JSONObject) ret.get(i);
            vo.setConsumerName(item.getString("consumerName"));
            vo.setUnvisitdays(item.getLong("unvisitdays"));
            list.add(vo);
        }
        return list;
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            return false;
        }
    });

    private void getServerData(final int offsets) {
        // Without a network nothing is sent, and the caller's advance is undone. For example,
        // offsets 20 sets currentPagNo back to 10, so the next attempt asks for the same page.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            swipyrefreshlayout.setRefreshing(false);
            if (offsets > 0) {
                currentPagNo = offsets - pageSize;
            }
            return;
        }

        currentPagNo = offsets;

        // TreeMap keeps the parameters ordered by key.
        Map<String, Object> params = new TreeMap<>();
        params.put("offsets", offsets);
        params.put("tops", pageSize);
        addFilterParams(params);

        HttpUtils.postNew(Api.ACTION.GETCONSUMERACTIVE, params, new AbstractResult(
                VisitCustomerActiveAnalysisActivity.this
        ) {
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
            public void onResponse(ResultRsp result) {

                try {
                    List<ChartActiveVo> list = parseRusult((JSONObject) result.getRetData());
                    if (list != null && list.size() > 0) {
                        // On the first page the chart is drawn from this page alone, and the list
                        // is emptied before the new rows are added; later pages just append.
                        if (offsets == 0) {
                            refreshData(list);
                            dataList.clear();
                        }
                        dataList.addAll(list);
                    } else {
                        // An empty first page clears both chart and list; an empty later page
                        // leaves them unchanged.
                        if (offsets == 0) {
                            chart.clear();
                            dataList.clear();
                        }
                    }

                    if (offsets == 0) {
                        chart.animateX(2000);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                } finally {
                    // Runs even after a parse error, so the list view always reflects whatever
                    // dataList holds.
                    adapter.notifyDataSetChanged();
                }
            }

        }, null, false, null);

    }

    /**
     * 刷新报表数据
     */
    private void refreshData(List<ChartActiveVo> list) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        ArrayList<String> xVals = new ArrayList<String>();

        int index = 0;

        // Walks the rows backwards, so the last row gets bar index 0 and the first row the highest
        // index; with three rows, row 0 gets index 2.
        for (int i = list.size() - 1; i >= 0; i--) {
            String name = list.get(i).getConsumerName();
            // Labels longer than four characters are cut to four followed by "...", so a
            // six-character name shows only its first four characters.
            if (name.length() > 4) {
                xVals.add(name.substring(0, 4) + "...");
            } else {
                xVals.add(name);
            }
            // The long day count is passed as the float bar value.
            yVals1.add(new BarEntry(list.get(i).getUnvisitdays(), index++));
        }

        BarDataSet barDataSet = new BarDataSet(yVals1, "");
        barDataSet.setColor(Color.parseColor("#02A5E6"));
        barDataSet.setHighLightColor(Color.parseColor("#02A5E6"));
        barDataSet.setBarSpacePercent(80f);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(barDataSet);

        BarData labData = new BarData(xVals, dataSets);

        labData.setValueTextSize(10f);
        labData.setValueFormatter(new CustomValueFormatter());
        chart.setData(labData);

        chart.animateY(2000);
    }

    /**
     * Maps each period to the string used for it.
     */
    public enum SearchType {
        DAY("day"),
        WEEKDAY("week"),
        MONTH("month");

        private String type;

        public String getType() {
            return type;
        }

        /**
         * Each enum constant is a single shared instance, so setType changes the string for every
         * user of that constant.
         */
        public void setType(String type) {
            this.type = type;
        }

        SearchType(String type) {
            this.type = type;
        }
    }

    @Override
    public void onEnd() {
        // Scroll-to-end loading shows the refresh indicator and requests the next offset, for
        // example 10 becomes 20; onAfter hides the indicator when the request completes.
        swipyrefreshlayout.setRefreshing(true);
        currentPagNo += pageSize;
        getServerData(currentPagNo);
    }

}
