/*
 * Sales-amount report screen whose list header holds a pie chart and a comparison line above a
 * table of rows. onCreate builds the header, adapter and filter menu, sets up the chart, then
 * calls getServerData; loadReportData also calls it to reload. Each response clears dataList, and
 * parseRusult appends the "rows" entries to it and returns the "head" entries. refreshData uses
 * the first head entry as today and the last as the comparison day. When no rows come back, or any
 * step throws, the chart is cleared and the table emptied, and the adapter is notified in every
 * case.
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleAmountAnalysisAdaptor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleAmountAnalysisActivity extends BaseReportActivity implements View.OnClickListener {

    private static final String TAG = "SaleAmountAnalysisActivity";
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.listView)
    ListView listView;

    /**
     * Inflated header holding the chart and the comparison TextViews; refreshData finds those
     * views in it on every load.
     */
    private View viewHeader;
    private PieChart chart;
    private List<ChartVo> dataList;
    private SaleAmountAnalysisAdaptor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_chart_saleamount_title));
        setContentView(R.layout.activity_sale_amount_analysis);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        initChart();
        // The first load sends an empty queryText.
        getServerData("");
    }
    @Override
    protected void loadReportData() {
        getServerData("");
    }
    private void initView(){
        setNavTitle(R.string.text_chart_saleamount_title);
        setRightMore(R.drawable.icon_item_salesman_topbar);
        backUp.setVisibility(View.VISIBLE);
        rightMore.setVisibility(View.GONE);

        //添加表格头
        viewHeader = LayoutInflater.from(SaleAmountAnalysisActivity.this).inflate(R.layout.list_sale_amount_analysis_item_header2, null);
        // Added before setAdapter; the chart lives in this header, so it scrolls with the list.
        viewHeader.setBackgroundColor(ContextCompat.getColor(SaleAmountAnalysisActivity.this, R.color.white));
        chart = (PieChart) viewHeader.findViewById(R.id.chart);
        listView.addHeaderView(viewHeader);

        dataList = new ArrayList<>();
        adapter = new SaleAmountAnalysisAdaptor(SaleAmountAnalysisActivity.this, dataList);
        listView.setAdapter(adapter);
        // The four ReportFilter values are combined with bitwise OR into one mask for
        // createMoreMenu.
        createMoreMenu(ReportFilterActivity.ReportFilter.OTHER_USER.getValue()
                | ReportFilterActivity.ReportFilter.GOOD.getValue()
                | ReportFilterActivity.ReportFilter.GOOD_CATALOG.getValue()
                | ReportFilterActivity.ReportFilter.BRAND.getValue()
        );
    }
    @OnClick(R.id.navbar_back_btn)
    public void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void initChart(){
        // Touch, rotation and tap highlighting are all off, so the chart only displays; the 95%
        // hole leaves a thin ring around the center text.
        chart.setDescription("");
        chart.setNoDataText(getString(R.string.text_chart_nodata));
        chart.setExtraOffsets(2.f, 10.f, 2.f, 5.f);
        chart.setTouchEnabled(false);                   //设置是否可以触摸
        // This fixed text is shown until a successful load lets refreshData replace it.
        chart.setCenterText(generateCenterSpannableText("今日销售净额\n13985"));
        chart.setDrawHoleEnabled(true);                  //饼状图中间可以添加空白
        chart.setHoleColor(Color.WHITE);                 //空心圆的颜色
        chart.setHoleRadius(95f);                        //空心圆的半径占比
        chart.setDrawCenterText(true);                   //是否绘制饼状图中间的字
        chart.setRotationAngle(0);                       //饼状图旋转角度初始值
        chart.setRotationEnabled(false);                 //是否可以手动旋转
        chart.setHighlightPerTapEnabled(false);          //点击某项突出显示
        chart.setDrawSliceText(false);
        chart.highlightValues(null);
        chart.getLegend().setEnabled(false);
    }

    /**
     * Both ranges get the same 1.8x size, so only the color differs: the first 6 characters keep
     * the default color and the rest turns orange. For "今日销售净额\n13985", which is 12 characters
     * long, 0 to 6 is the label and 6 to 12 is the newline plus 13985. The string must have at
     * least 6 characters or setSpan throws.
     */
    private SpannableString generateCenterSpannableText(String money) {
        SpannableString s = new SpannableString(money);
        s.setSpan(new RelativeSizeSpan(1.8f), 0, 6, 0);
        s.setSpan(new RelativeSizeSpan(1.8f), 6, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 6, s.length(), 0);
        return s;
    }

    /**
     * Offset 7 is the six-character label plus its newline. Characters 0 to 7 are enlarged 1.8x,
     * the next saleMoneyLength characters are enlarged and orange, and everything after is normal
     * size and gray. For a 4-character amount such as 1200, 7 to 11 is orange and 11 to the end
     * holds the gray sale and reject lines. The text must be at least 7 + saleMoneyLength long or
     * setSpan throws IndexOutOfBoundsException.
     */
    private SpannableString generateCenterSpannableText(String money, int saleMoneyLength) {
        SpannableString s = new SpannableString(money);
        s.setSpan(new RelativeSizeSpan(1.8f), 0, 7, 0);
        s.setSpan(new RelativeSizeSpan(1.8f), 7, (7 + saleMoneyLength), 0);
        s.setSpan(new RelativeSizeSpan(1.0f), (7 + saleMoneyLength), s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8B02")), 7, (7 + saleMoneyLength), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#bababa")), (7 + saleMoneyLength), s.length(), 0);
        return s;
    }

    /**
     * A missing key or a non-numeric amount throws JSONException and stops parsing; "head" is read
     * first, so a bad head means no new rows reach dataList. Each amount is read as a double and
     * stored as the string from double2String.
     */
    private List<ChartVo> parseRusult(JSONObject data) throws Exception {
        JSONArray jsona = data.getJSONArray("head");
        JSONObject jso;
        List<ChartVo> chartVos = new ArrayList<>();
        for (int i = 0; i < jsona.length(); i++) {
            ChartVo vo = new ChartVo();
            jso = (JSONObject) jsona.get(i);
            vo.setName(jso.getString("name"));
            vo.setAmount(StringUtils.double2String(jso.getDouble("amount")));
            vo.setSaleAmount(StringUtils.double2String(jso.getDouble("saleTotalAmount")));
            vo.setRejectAmount1(StringUtils.double2String(jso.getDouble("rejectedTotalAmount")));
            chartVos.add(vo);
        }
        // Rows go straight into the dataList field rather than into the returned list, so callers
        // must clear dataList first.
        jsona = data.getJSONArray("rows");
        for (int i = 0; i < jsona.length(); i++) {
            ChartVo vo = new ChartVo();
            jso = (JSONObject) jsona.get(i);
            vo.setName(jso.getString("name"));
            vo.setAmount(StringUtils.double2String(jso.getDouble("amount")));
            vo.setSaleAmount(StringUtils.double2String(jso.getDouble("saleTotalAmount")));
            vo.setRejectAmount1(StringUtils.double2String(jso.getDouble("rejectedTotalAmount")));
            dataList.add(vo);
        }
        return chartVos;
    }

    private void getServerData(String queryText) {
        if (!Utils.checkNetWork(SaleAmountAnalysisActivity.this)) {
            showToast(R.string.msg_net_iserr);
            return;
        }
        Map<String, Object> rpmap = new TreeMap<String, Object>();
        rpmap.put("queryText", queryText);
        // addFilterParams adds more entries to this same map before it is posted.
        addFilterParams(rpmap);

        HttpUtils.postNew(Api.ACTION.GETSALESMANSALEAMOUNTLIST, rpmap, new AbstractResult(SaleAmountAnalysisActivity.this) {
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
            public void onResponse(ResultRsp response) {
                try {
                    // Cleared before parsing so rows never pile up across reloads. If parsing
                    // fails partway, the rows read so far are dropped and the finally block still
                    // refreshes the list.
                    dataList.clear();
                    // A null response or non-object retData throws here; the error is logged and
                    // the chart shows its no-data text.
                    List<ChartVo> chartVos = parseRusult((JSONObject) response.getRetData());

                    // dataList is never null here, so this only checks for rows. An empty "head"
                    // with rows present makes refreshData index -1 and throw, which lands in the
                    // catch.
                    if (dataList != null && dataList.size() > 0) {
                        refreshData(chartVos);
                    } else {
                        chart.clear();
                    }
                    // Runs in both branches, including after clear().
                    chart.animateX(1500);
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    // Clearing again drops any rows appended before the failure, so a half-parsed
                    // response shows an empty table.
                    dataList.clear();
                    chart.clear();
                } finally {
                    // Runs whether parsing succeeded or failed, so the table always reflects the
                    // cleared or refilled dataList.
                    adapter.notifyDataSetChanged();
                }
            }
        }, null, false, null);
    }

    private void refreshData(List<ChartVo> vos) {
        TextView lastWeekdayAmount = (TextView) viewHeader.findViewById(R.id.lastWeekdayAmount);
        TextView lastWeekdayText = (TextView) viewHeader.findViewById(R.id.lastWeekdayText);
        TextView tv_compareLastWeek = (TextView) viewHeader.findViewById(R.id.tv_compareLastWeek);
        // The last "head" entry is the comparison day and the first is today. With a single entry
        // both are the same, the difference is 0 and the tip reads as flat.
        String lastWeekday = vos.get(vos.size() - 1).getName();   //上一周的时间
        String lastWeekdayMoney = vos.get(vos.size() - 1).getAmount();
        lastWeekdayAmount.setText(Utils.formatMoneyByCutZero(lastWeekdayMoney));
        lastWeekdayText.setText(lastWeekday + "销售净额");

        String todayAmount =  vos.get(0).getAmount();
        String todaySaleAmount =  vos.get(0).getSaleAmount();
        String todayRejectAmount =  vos.get(0).getRejectAmount1();
        // Example: today 1200 and last week 1500 give a difference of -300, so the tip reads "减少300元" with the
        // down arrow. Only an exact 0 counts as "持平".
        Double difference = Double.valueOf(todayAmount) - Double.valueOf(lastWeekdayMoney);
        tv_compareLastWeek.setCompoundDrawablePadding(2);
        String tip = "";
        // Stays null in the flat case, which removes any arrow left from an earlier load.
        Drawable drawable = null;
        // If Double.valueOf could not parse either amount, a NumberFormatException has already
        // gone to onResponse's catch; here the sign of difference picks the arrow and the wording.
        if (difference > 0) {
            drawable = ContextCompat.getDrawable(SaleAmountAnalysisActivity.this, R.drawable.up);
            tip = "比" + lastWeekday + "增加" + Utils.formatMoneyByCutZero(StringUtils.double2String(difference)) + "元";
        } else if (difference < 0) {
            drawable = ContextCompat.getDrawable(SaleAmountAnalysisActivity.this, R.drawable.down);
            tip = "比" + lastWeekday + "减少" + Utils.formatMoneyByCutZero(StringUtils.double2String(Math.abs(difference))) + "元";
        } else {
            tip = "与" + lastWeekday + "持平";
        }

        tv_compareLastWeek.setText(tip);
        tv_compareLastWeek.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tv_compareLastWeek.setLeft(0);
        tv_compareLastWeek.setDrawingCacheEnabled(false);

        // A single entry of 100 at index 0, one empty x label and one light color make the pie one
        // full ring; it shows no proportions and only frames the center text.
        ArrayList yVals = new ArrayList();
        yVals.add(new Entry(100, 0));

        ArrayList xVals = new ArrayList();
        xVals.add("");

        PieDataSet set1 = new PieDataSet(yVals, "");
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#DFEED7"));
        set1.setColors(colors);
        set1.setDrawValues(false);
        PieData data = new PieData(xVals, set1);
        chart.setData(data);
        chart.highlightValues(null);
        chart.invalidate();
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        String todayAmountText = Utils.formatMoneyByCutZero(todayAmount);
        String saleAmountText = Utils.formatMoneyByCutZero(todaySaleAmount);
        String rejectAmountText = Utils.formatMoneyByCutZero(todayRejectAmount);
        String tipText = "\n"+getString(R.string.text_saleTotalAmount)+"  "+getString(R.string.text_rejectTotalAmount);
        String moneyText = "\n"+saleAmountText + "  " + rejectAmountText;
        // The center text has four lines: the label, today's net amount, the two total labels,
        // then the sale and reject amounts in the same order. Passing the net amount's length lets
        // only that amount turn orange.
        chart.setCenterText(generateCenterSpannableText("今日销售净额\n"+todayAmountText + tipText+moneyText,
                todayAmountText.length()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The right-more button opens the report filter screen.
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
        }
    }
}
