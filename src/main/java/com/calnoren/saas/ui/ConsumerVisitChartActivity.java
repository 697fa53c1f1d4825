/*
 * Shows a consumer-visit summary as a ring chart above a list of rows. onCreate builds the list
 * with a header that holds the chart, styles the chart, then posts the query. The response refills
 * the shared dataList shown by the adapter and passes the single head object to refreshData.
 * refreshData sets the header counts, the two ring slices and the center rate text. loadReportData
 * repeats the same query, and addFilterParams adds the base class's filter parameters to each
 * request.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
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

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ConsumerVisitChartAdaptor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.pojo.server.ConsumerVisitRecordSummary;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerVisitChartActivity extends BaseReportActivity implements View.OnClickListener {
    private static final String TAG = "ConsumerVisitChartActivity";

    /**
     * Built around the same list instance as dataList, so updates must change that list in place
     * rather than replace it.
     */
    private ConsumerVisitChartAdaptor adapter;

    @BindView(R.id.navbar_back_btn)
    View backUp;

    @BindView(R.id.listView)
    ListView listView;

    /**
     * Lives inside headerView rather than the activity layout, so initView looks it up from the
     * header and ButterKnife does not bind it.
     */
    PieChart chart;

    /**
     * Shared by the adapter and consumerVisitRecordSummary; onResponse clears it and parseRusult
     * appends one ChartVo per response row.
     */
    List<ChartVo> dataList;
    private View headerView;

    private ConsumerVisitRecordSummary consumerVisitRecordSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_consumer_visit_chart_title));
        setContentView(R.layout.activity_consumer_visit_chart);
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView so backUp and listView exist. initView uses both, and
        // initChart needs the chart that initView takes from the header, so these three calls must
        // keep this order.
        ButterKnife.bind(this);
        initView();
        initChart();
        getServerData("");
    }

    private void initView() {
        setNavTitle(R.string.text_consumer_visit_chart_title);
        setRightMore(R.drawable.icon_item_salesman_topbar);
        backUp.setVisibility(View.VISIBLE);
        // Inflated with no parent and added as a list header, so it scrolls with the rows and
        // takes adapter position 0.
        headerView = LayoutInflater.from(this).inflate(R.layout.list_consumer_visit_chart_item_header, null);
        chart = headerView.findViewById(R.id.chart);

        headerView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        listView.addHeaderView(headerView);

        dataList = new ArrayList<>();
        // Seeded with fixed counts and given the same dataList reference, so rows parsed later are
        // visible through it as well.
        consumerVisitRecordSummary = new ConsumerVisitRecordSummary();
        consumerVisitRecordSummary.setTotalConsumerCount(5236);
        consumerVisitRecordSummary.setVisitConsumerCount(2015);
        consumerVisitRecordSummary.setNotVisitConsumerCount(3621);
        consumerVisitRecordSummary.setList(dataList);

        adapter = new ConsumerVisitChartAdaptor(this, dataList);
        listView.setAdapter(adapter);

        createMoreMenu(ReportFilterActivity.ReportFilter.OTHER_USER.getValue());
    }

    @Override
    protected void loadReportData() {
        getServerData("");
    }

    private void initChart() {

        // An empty description hides the chart's default description label.
        chart.setDescription("");
        chart.setNoDataText(getString(R.string.text_chart_nodata)); //没有数据时显示的文字
        chart.setExtraOffsets(5, 10, 5, 5); //饼状图距离上下左右的偏移量

        // Initial rate text; refreshData replaces it with the server's percent once rows arrive.
        chart.setCenterText(generateCenterSpannableText("拜访率\n85%"));

        //环形图绘制
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE); //中间圆的颜色

        // The hole radius is a percent of the chart radius, so 95 leaves only a thin ring.
        chart.setHoleRadius(95f);  //中间圆的半径

        chart.setDrawCenterText(true); //饼状图中间可以添加文字
        chart.setRotationAngle(0); //初始旋转角度
        chart.setRotationEnabled(false); //不可手动旋转
        chart.setHighlightPerTapEnabled(false); //点击不高亮

        chart.setDrawSliceText(false); //不显示区块文字
        chart.highlightValues(null);

        chart.getLegend().setEnabled(false);


    }

    /**
     * Appends one ChartVo per element of "rows", copying name and count and suffixing "%" to
     * percent, so "38.5" becomes "38.5%". Returns the first element of "head" only when head holds
     * exactly one object, otherwise null. A missing key throws JSONException, which onResponse
     * catches.
     */
    private JSONObject parseRusult(JSONObject data) throws Exception {
        JSONArray rows = data.getJSONArray("rows");
        JSONArray head = data.getJSONArray("head");
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        for (int i = 0; i < rows.length(); i++) {
            ChartVo chartVo = new ChartVo();
            JSONObject optJSONObject = (JSONObject) rows.get(i);
            chartVo.setName(optJSONObject.getString("name"));
            chartVo.setQuantity(optJSONObject.getString("count"));
            chartVo.setPercent(optJSONObject.getString("percent") + "%");
            dataList.add(chartVo);
        }
        if (head != null && head.length() == 1) {
            return (JSONObject) head.get(0);
        }

        return null;

    }

    /**
     * Shows a toast and skips the request when there is no network. The parameters go into a
     * TreeMap, so they are sorted by key; the shown callers always pass "" as keyword.
     */
    private void getServerData(String keyword) {
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            return;
        }
        Map<String, String> params = new TreeMap<String, String>();
        params.put("queryText", keyword);

        addFilterParams(params);

        // onBefore shows the progress dialog and onAfter dismisses it, bracketing the request.
        HttpUtils.post(Api.ACTION.GETSALESMANVISITCHART, params, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                ConsumerVisitChartActivity.this.showProgressDialog();
            }

            @Override
            public void onAfter() {
                ConsumerVisitChartActivity.this.dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                try {
                    // Clearing first makes each response replace the previous rows instead of
                    // adding to them.
                    dataList.clear();
                    JSONObject jsonObject = (JSONObject) response.getRetData();
                    JSONObject optJSONObject = parseRusult(jsonObject);
                    // If rows are present, the header and ring are filled from the head object;
                    // with no rows the chart is cleared so an old ring does not stay.
                    if (dataList != null && dataList.size() > 0) {
                        refreshData(optJSONObject);
                    } else {
                        chart.clear();
                    }
                    chart.animateX(1500);
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    chart.clear();
                } finally {
                    // Runs after success and failure, so the list always shows the cleared or
                    // refilled dataList.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The three text views are filled inside their own try, so a bad field there only logs. The
     * slice values read visit and unvisit again outside that try, so a missing key throws to
     * onResponse. Entry index 0 is visit and index 1 is unvisit, matched by position to #C1512C
     * and #EBEBEB. For example, visit 2015 and unvisit 3621 draw about 36% and 64% of the ring.
     */
    private void refreshData(JSONObject headJson) throws JSONException {
        TextView consumerTotal = headerView.findViewById(R.id.consumerTotal);
        TextView visitCount = headerView.findViewById(R.id.visitCount);
        TextView unVisitCount = headerView.findViewById(R.id.unVisitCount);

        try {
            consumerTotal.setText(headJson.get("total").toString());
            visitCount.setText(headJson.get("visit").toString());
            unVisitCount.setText(String.valueOf(headJson.getInt("unvisit")));
        } catch (JSONException e) {
            Log.e(TAG, "error = " + e.getMessage());
        }

        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(Float.valueOf(headJson.get("visit").toString()), 0));
        entries.add(new Entry(Float.valueOf(headJson.get("unvisit").toString()), 1));

        // PieData takes one x label per entry; empty strings keep both slices unlabeled.
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("");
        xVals.add("");

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#C1512C"));
        colors.add(Color.parseColor("#EBEBEB"));
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);

        PieData data = new PieData(xVals, pieDataSet);
        chart.setCenterText(generateCenterSpannableText("拜访率\n"+headJson.get("percent").toString() + "%"));
        chart.setData(data);
        // Clears any highlight, then invalidate redraws the chart with the new data.
        chart.highlightValues(null);
        chart.invalidate();
    }

    /**
     * Sizes the first three characters, the label 拜访率, at 2.1x and everything from index 3 at 2.7x
     * in the slice color. For "拜访率\n85%" (length 7), indices 0-3 are the label and 3-7 are the
     * newline and "85%". A message shorter than three characters makes setSpan throw.
     */
    private SpannableString generateCenterSpannableText(String message) {
        SpannableString s = new SpannableString(message);
        s.setSpan(new RelativeSizeSpan(2.1f), 0, 3, 0);
        s.setSpan(new RelativeSizeSpan(2.7f), 3, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#C1512C")), 3, s.length(), 0);
        return s;
    }

    /**
     * overridePendingTransition is called right after finish so the custom slide applies to this
     * exit.
     */
    @OnClick(R.id.navbar_back_btn)
    public void back() {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the top bar's right-more button and ignores other views.
        if (v.getId() == R.id.navbar_right_more) {
            goToFilterActivity();
        }
    }

}
