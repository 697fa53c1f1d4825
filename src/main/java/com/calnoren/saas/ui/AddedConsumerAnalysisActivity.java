/*
 * Shows a new-customer report: a ring chart and a comparison line in a list header, with one list
 * row per period that can open that period's customer list. onCreate builds the header and chart,
 * then getServerData posts the current filters and passes the reply to parseRusult. parseRusult
 * refills the shared dataList that the adapter reads and returns the head entries. When rows come
 * back, refreshData fills the header from the first and last head entries. The filter screen's
 * result supplies workerId and workerName, which drill-down and the next visit to the filter
 * screen reuse.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.AddedConsumerAnalysisAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.right.RightManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddedConsumerAnalysisActivity extends BaseReportActivity implements View.OnClickListener {

    private static final String TAG = "AddedConsumerAnalysisActivity";
    /**
     * Lives inside viewHeader, so it is only set once initView has inflated the header.
     */
    private PieChart chart;
    /**
     * Header row added to the list; refreshData looks up its text views on each call.
     */
    private View viewHeader;
    @BindView(R.id.navbar_back_btn) View backUp;
    @BindView(R.id.listView) ListView listView;
    private AddedConsumerAnalysisAdaptor adapter;
    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place, and
     * notifyDataSetChanged is then enough to redraw.
     */
    private List<ChartVo> dataList;

    /**
     * Worker chosen on the filter screen; null until onActivityResult sets it, and passed both to
     * drill-down and back to the filter screen.
     */
    private String workerId;
    private String workerName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_chart_addedconsumer_title));
        // ButterKnife.bind below needs the content view already set, so the layout comes first.
        setContentView(R.layout.activity_added_consumer_analysis);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        // initChart must follow initView, which assigns chart from the inflated header; the first
        // fetch then runs with an empty query text.
        initChart();
        getServerData("");
    }

    /**
     * 初始化控件
     */
    private void initView(){
        setNavTitle(R.string.text_chart_addedconsumer_title);
        setRightMore(R.drawable.icon_item_salesman_topbar);
        backUp.setVisibility(View.VISIBLE);

        viewHeader = LayoutInflater.from(this).inflate(R.layout.list_added_consumer_analysis_item_header,null);
        chart = (PieChart) viewHeader.findViewById(R.id.chart);
        viewHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The header takes list position 0, which is why item clicks subtract one.
        listView.addHeaderView(viewHeader);
        dataList = new ArrayList<>();
        adapter = new AddedConsumerAnalysisAdaptor(this,dataList);
        listView.setAdapter(adapter);

        // 有查看客户档案权限时才可下钻到客户列表
        if (RightManger.getInstance(this).canCheckCustomFiles()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 第一行是表头
                    int checkPos = position - 1;
                    // checkPos is -1 for the header itself, and the range check also skips any
                    // position past the data rows. Example: tapping position 3 opens dataList[2].
                    if (checkPos >= 0 && checkPos < dataList.size()) {
                        ChartVo chartVo = dataList.get(checkPos);
                        // The row's name and its padded start and end times from parseRusult scope
                        // the customer list, together with the filtered worker, which is null
                        // before any filter result.
                        Intent intent = CustomerFilesActivity.getCustomFilesIntent(AddedConsumerAnalysisActivity.this, workerName, workerId, chartVo.getName(), chartVo.getDateStart(), chartVo.getDateEnd());
                        startActivity(intent);
                    }
                }
            });
        }
        createMoreMenuForCustom(ReportFilterActivity.ReportFilter.OTHER_USER.getValue());
    }

    @Override
    protected void goToFilterActivity(){
        // Only a chosen worker is seeded into AppCache, both as the workOperId filter value and as
        // the label for the other-user filter, so the filter screen opens with it selected.
        if(!StringUtils.isEmpty(workerId)) {
            AppCache.addReportFilterMap("workOperId",workerId);
            AppCache.addReportFilterValueMap(R.id.report_filter_otheruser,workerName);
        }
        super.goToFilterActivity();
    }

    @Override
    protected void loadReportData(){
        // Reloads with an empty query text, the same request onCreate makes.
        getServerData("");
    }

    @OnClick(R.id.navbar_back_btn)
    public void back() {
        finish();
        // The slide animation is set right after finish so that it applies to this exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * 初始化饼状图
     */
    private void initChart(){

        chart.setDescription("");//描述
        chart.setNoDataText(getString(R.string.text_chart_nodata));// 无数据时显示的文字
        chart.setExtraOffsets(5, 10, 5, 5);// 在pieChart上下左右所偏移的距离
        chart.setTouchEnabled(false);// 设置pieChart是否可点击
        // This center text is replaced in refreshData once data arrives.
        chart.setCenterText(generateCenterSpannableText("今日新增客户" + "\n" + 13985));//设置饼状图中间的文字

        chart.setDrawHoleEnabled(true); // 是否显示中间的圆
        chart.setHoleColor(Color.WHITE); // 饼状图中间的园的颜色
        // The hole radius is a percent of the chart radius, so 90 leaves only a thin ring.
        chart.setHoleRadius(90); // 饼状图中间的园的半径大小

        chart.setDrawCenterText(true);// 是否绘制饼状图中间的文字
        chart.setRotationAngle(0); // 初始的偏移角度
        chart.setRotationEnabled(false); // 是否可以通过手指旋转

        chart.setHighlightPerTapEnabled(false);//设置饼状点击是是否放大
        chart.setDrawSliceText(false);//不绘制扇区上的文字
        chart.highlightValues(null);//清除高亮
        chart.getLegend().setEnabled(false);
    }

    private SpannableString generateCenterSpannableText(String content) {

        // Enlarges the whole text by 1.8 and colours everything from index 6 on, so the first six
        // characters are treated as the label. For "今日新增客户\n13985" (length 12), [0,6) is the label
        // and [6,12) is the line break plus the count. A text shorter than six characters makes
        // setSpan throw.
        SpannableString s = new SpannableString(content);
        s.setSpan(new RelativeSizeSpan(1.8f), 0, 6, 0);
        s.setSpan(new RelativeSizeSpan(1.8f), 6, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 6, s.length(), 0);
        return s;
    }

    /**
     * 解析json数据
     * @param json
     * @throws Exception
     */
    private List<ChartVo> parseRusult(JSONObject json) throws Exception{

        // Reads head into a new list that is returned, and rows into dataList. Head is read first,
        // so a missing head key throws before dataList is touched and the old rows stay. A missing
        // rows key throws after the clear and leaves the list empty.
        JSONArray head = json.getJSONArray("head");
        List<ChartVo> temp = new ArrayList<>();
        for (int k = 0; k < head.length(); k++) {
            ChartVo vo = new ChartVo();
            JSONObject jb = (JSONObject) head.get(k);
            vo.setName(jb.getString("name"));
            vo.setQuantity(jb.getString("count"));
            temp.add(vo);
        }

        // dataList is created in initView, so normally the clear branch runs and the adapter's
        // reference stays valid.
        if(dataList == null){
            dataList = new ArrayList<>();
        }else{
            dataList.clear();
        }

        JSONArray rows = json.getJSONArray("rows");
        for (int k = 0; k < rows.length(); k++) {
            ChartVo vo = new ChartVo();
            JSONObject jb = (JSONObject) rows.get(k);
            vo.setName(jb.getString("name"));
            vo.setQuantity(jb.getString("count"));
            // A time of day is appended to each date: a dateStart of "X" becomes "X 00:00:00" and
            // a dateEnd of "X" becomes "X 24:00:00", the form later passed to the customer list.
            vo.setDateStart(jb.getString("dateStart") + " 00:00:00");
            vo.setDateEnd(jb.getString("dateEnd") + " 24:00:00");
            dataList.add(vo);
        }
        return temp;
    }

    /**
     * 获取Server端的数据
     * @param rangeID
     */
    private void getServerData(String rangeID){

        // Without a network connection only a toast is shown and no request is sent, so the list
        // keeps its previous contents.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            return;
        }

        Api.ACTION url = Api.ACTION.GETNEWCONSUMERSCOUNTSBYDATE;
        // TreeMap keeps the parameters sorted by key.
        Map<String, Object> params = new TreeMap<String, Object>();
        // rangeID is sent as queryText; both callers pass an empty string.
        params.put("queryText", rangeID);
        addFilterParams(params);

        HttpUtils.postNew(url, params, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The progress dialog opens before the request and is closed in onAfter.
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    List<ChartVo> temp = parseRusult((JSONObject)result.getRetData());
                    // refreshData runs only when rows arrived; with no rows the chart is cleared
                    // instead. The adapter is told to redraw either way, because dataList was
                    // refilled in place.
                    if(dataList != null && dataList.size() > 0){
                        refreshData(temp);
                        adapter.notifyDataSetChanged();
                    }else{
                        chart.clear();
                        adapter.notifyDataSetChanged();
                    }

                    chart.animateX(1500);//沿X轴动画
                } catch (Exception e) {
                    // Parse, cast and number errors end here, and the list is redrawn with
                    // whatever parseRusult left.
                    Log.e(TAG,String.valueOf(e));
                    adapter.notifyDataSetChanged();
                }
            }
        }, null, false, null);
    }

    /**
     * 刷新数据
     * @param info
     */
    private void refreshData(List<ChartVo> info ) {

        // Fills the header from the head list: its last entry gives the date label and the new
        // count, and its first entry gives the count shown in the ring's center. First minus last
        // picks the arrow. For counts "20" and "15", increaseCount is 5, giving an increase of 5
        // with the up arrow; "15" and "20" give 5 fewer with the down arrow; equal counts show no
        // icon. An empty head list or a non-numeric count throws, and onResponse catches it.
        TextView tv_lastWeekdayQuantity = (TextView) viewHeader.findViewById(R.id.tv_lastWeekdayQuantity);
        TextView tv_lastWeekdayText = (TextView) viewHeader.findViewById(R.id.tv_lastWeekdayText);
        TextView tv_compareLastWeek = (TextView) viewHeader.findViewById(R.id.tv_compareLastWeek);
        String curDate = info.get(info.size() - 1).getName();
        String newCustomerCount = info.get(info.size() - 1).getQuantity();
        String totalCustomerCount = info.get(0).getQuantity();


        tv_lastWeekdayQuantity.setText(newCustomerCount);
        tv_lastWeekdayText.setText(curDate + "新增客户");
        int increaseCount = (int)Integer.valueOf(totalCustomerCount) - (int)Integer.valueOf(newCustomerCount);
        tv_compareLastWeek.setCompoundDrawablePadding(2);
        String text;
        Drawable drawable = null;
        if (increaseCount > 0) {
            text = "同比" + curDate + "客户增加了" + (increaseCount) + "个";
            drawable = ContextCompat.getDrawable(this, R.drawable.up);
        } else if (increaseCount < 0) {
            text = "同比" + curDate + "客户减少了" + (Math.abs(increaseCount)) + "个";
            drawable = ContextCompat.getDrawable(this, R.drawable.down);
        } else {
            text = "与" + curDate + "新增客户持平";
        }
        tv_compareLastWeek.setText(text);
        // In the equal case the drawable is null, which removes any arrow left from an earlier
        // load.
        tv_compareLastWeek.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        tv_compareLastWeek.setLeft(0);
        tv_compareLastWeek.setDrawingCacheEnabled(false);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        // One entry of 100 fills the whole ring in a single colour, so the counts appear only as
        // text.
        yVals1.add(new Entry(100f, 0));

        ArrayList<String> xVals = new ArrayList<String>();

        // One empty label to match the single entry at x index 0.
        xVals.add("");

        PieDataSet set1 = new PieDataSet(yVals1, "");

        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.parseColor("#DFEED7"));//设置颜色

        set1.setColors(colors);
        set1.setDrawValues(false);// 设置饼状图上是否文字说明
        PieData data = new PieData(xVals, set1);
        chart.setData(data);//设置数据
        chart.highlightValues(null);//清除高亮
        chart.invalidate();//刷新图表
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);//Y轴动画
        //中间文字大小
        chart.setCenterTextSizePixels(20);
        // Set after the data and animation, this replaces the text from initChart with the first
        // head count.
        chart.setCenterText(generateCenterSpannableText("今日新增客户" + "\n" + totalCustomerCount));//设置饼状图中间的文字
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Taps on the navbar more button go through the overridden goToFilterActivity, which
            // first seeds the current worker.
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data leaves workerId and workerName unchanged.
        if(data == null){
            return;
        }

        if(5000 == requestCode){
            if(filterMap!=null){
                // workerId is read from the inherited filterMap, after the super call has run.
                workerId   = (String) filterMap.get("workOperId");
            }
            Map<String, String> nameMap = (Map<String, String>) data.getSerializableExtra("DATA_VALUE");
            if(nameMap != null){
                // Looked up by the other-user filter's id, the same key goToFilterActivity stores
                // the name under.
                workerName   = nameMap.get(R.id.report_filter_otheruser);
            }
        }
    }
}
