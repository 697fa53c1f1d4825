/*
 * Shows a paged list of hot-selling goods, with a bar chart of their amounts as the list header
 * and a collapsible totals footer. onCreate binds the views, builds the list and chart header,
 * fills the date menu, installs pull-to-refresh, then asks for offset 0. getServerData posts the
 * offset, page size, filter text, date type and filter params. Its callback clears dataList on
 * offset 0, lets parseRusult append rows and fill the footer through setFoot and initFooter, and
 * rebuilds the chart with setData only for the first page. The navbar right button's tag carries
 * the date type into every request, and currentPagNo keeps the last requested offset.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.HotSaleGoodsAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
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
import com.calnoren.saas.view.XYMarkerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSaleGoodsActivity extends BaseReportActivity implements View.OnClickListener {
    private static final String LOG_TAG = "HotSaleGoodsActivity";
    private SwipyListView             listView;
    private HotSaleGoodsAdaptor       adapter;
    /**
     * The adapter is built over this same list instance, so rows added or cleared here show up
     * after adapter.notifyDataSetChanged.
     */
    private List<ChartVo>             dataList;

    @BindView(R.id.swip_refreshlayout)
    SwipyRefreshLayout                swipyrefreshlayout;
    @BindView(R.id.tv_amount)
    TextView                          tvAmount;
    // 底部 开始
    @BindView(R.id.sale_reject_layout)
    LinearLayout                      tvSaleRejectLayout;

    // 销量 赠品
    @BindView(R.id.sale_num_id)
    TextView                          saleNumTxt;
    // 退货数量
    @BindView(R.id.reject_num_id)
    TextView                          rejectNumTxt;
    // 销售额
    @BindView(R.id.sale_amount_id)
    TextView                          saleAmountTxt;
    // 退货额
    @BindView(R.id.reject_amount__id)
    TextView                          rejectAmountTxt;
    // 退货率
    @BindView(R.id.sale_reject_num_id)
    TextView                          saleRejectPercentTxt;
    // 展开收起 箭头图标
    @BindView(R.id.iv_all_arrow)
    ImageView                         allArrowImg;

    @BindView(R.id.ll_market_watch)
    View                              ll_market_watch;

    private View                      backUp;
    /**
     * Sent as "tops", and also the step from one offset to the next.
     */
    private int                       pageSize                  = 10;
    // 当前页页
    private int                       currentPagNo              = 0;
    
    /**
     * Reassigned every time setChart inflates a new header, so always use the field rather than a
     * saved reference.
     */
    BarChart chart;
    
    private TitleChartPopup titlePopup = null;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_list_sell_like_hot_cakes));
        setContentView(R.layout.activity_hot_sale_goods);
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView, because the bindings look views up in the window's
        // decor view.
        ButterKnife.bind(this);
        initView();
        initData();
        // Only installs the refresh listener; the first load is the getServerData(0) call below
        // it.
        refresh();
        getServerData(0);
    }
    
    private void refresh() {
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top reloads from offset 0. A pull from the bottom asks for the
                // next offset, the last offset plus pageSize, so 0 becomes 10 and 10 becomes 20.
                // currentPagNo is an offset, not a page number.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getServerData(0);
                } else {
                    getServerData(currentPagNo + pageSize);
                }
            }
        });
    }
    
    private void initData() {
        // The entries take positions 0, 1 and 2 in that order, and handleOnDateItemClick relies on
        // that order.
        addDateMenu(getString(R.string.text_chart_today));
        addDateMenu(getString(R.string.text_chart_month));
        addDateMenu(getString(R.string.text_other));
        addDateMenuListener(getDatePopItemListener());
    }
    
    @Override
    protected void handleOnDateItemClick(ActionItem item, int position) {
        // Only positions 0 and 1 change the button text and tag. For position 2 the previous text
        // and type stay, and the reload still runs.
        if (position == 0) {
            rightBtn.setText(R.string.text_chart_today);
            // The tag holds the type string that getServerData sends as "type".
            rightBtn.setTag(SearchType.DAY.getType());
        } else if (1 == position) {
            rightBtn.setText(R.string.text_chart_month);
            rightBtn.setTag(SearchType.MONTH.getType());
        }
        getServerData(0);
    }
    
    @Override
    protected void loadReportData() {
        // Any report reload starts again from offset 0, which replaces the list and the chart.
        getServerData(0);
    }
    
    private void initView() {
        setNavTitle(R.string.text_list_sell_like_hot_cakes);

        // 市场巡查 只有boss显示
        if (!AppCache.getInstance().getUser().isBoss()) {
            ll_market_watch.setVisibility(View.GONE);
        }

        // The back, right and more buttons all go through onClick, switched on view id.
        backUp = this.findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_chart_today);
        // The initial tag matches the "today" text, so the first request asks for the day type.
        rightBtn.setTag(SearchType.DAY.getType());
        rightBtn.setOnClickListener(this);

        setRightMore(R.drawable.icon_item_salesman_topbar);

        titlePopup = new TitleChartPopup(HotSaleGoodsActivity.this, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        listView = (SwipyListView) this.findViewById(R.id.listView);
        // Reaching the end of the list turns the spinner on and requests the next offset; onAfter
        // turns the spinner off again.
        listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {
            @Override
            public void onEnd() {
                swipyrefreshlayout.setRefreshing(true);
                getServerData(currentPagNo + pageSize);
            }
        });
        // The list is created before the adapter so that both share one instance.
        dataList = new ArrayList<ChartVo>();
        adapter = new HotSaleGoodsAdaptor(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position = position - 1; // 由于带头部，列表实际索引应为此
                // A click on the header gives -1 after the shift and is ignored, as is any index
                // past the list.
                if (-1 < position && (null != dataList && position < dataList.size())) {
                    ChartVo mVo = dataList.get(position);
                    if (mVo != null) {
                        // The detail row and arrow of the clicked item are toggled in place, and
                        // the open flag on the ChartVo records the state.
                        LinearLayout layout = (LinearLayout) view.findViewById(R.id.sale_reject_layout);
                        ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
                        if (mVo.isOpen()) {
                            mVo.setOpen(false);
                            layout.setVisibility(View.GONE);
                            iv_arrow.setImageResource(R.drawable.drop_arrow);
                        } else {
                            iv_arrow.setImageResource(R.drawable.top_arrow);
                            mVo.setOpen(true);
                            layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        
        // setChart calls listView.addHeaderView and adapter.notifyDataSetChanged, so it must run
        // after both are set.
        setChart();

        // The filter flags are OR'd together to choose which filters the more menu offers.
        createMoreMenu(ReportFilterActivity.ReportFilter.GOOD.getValue()
                | ReportFilterActivity.ReportFilter.CONSUMER.getValue()
                | ReportFilterActivity.ReportFilter.BRAND.getValue()
                | ReportFilterActivity.ReportFilter.OTHER_USER.getValue()
                | ReportFilterActivity.ReportFilter.GOOD_CATALOG.getValue());
    }
    
    /**
     * Drops any previous header and inflates a fresh one, so chart points to a new, empty
     * BarChart. setData calls this to start each redraw from a clean chart.
     */
    private void setChart() {
        if (null != mHeadView) {
            listView.removeHeaderView(mHeadView);
        }
        mHeadView = LayoutInflater.from(this).inflate(R.layout.list_hot_sale_goods_header, null);
        mHeadView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        chart = (BarChart) mHeadView.findViewById(R.id.chart);
        listView.addHeaderView(mHeadView);
        adapter.notifyDataSetChanged();

        chart.setNoDataText(getString(R.string.text_chart_nodata));

        chart.setTouchEnabled(true); // 是否可以触摸
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false); // 是否可以缩放
        chart.setPinchZoom(false); // x轴和y轴（不是绝对的，需数据的x轴要大于y轴）放大
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDescription("");
        
        // limit the number of visible entries
        chart.setMaxVisibleValueCount(60);
        
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(9.5f);
        xAxis.setGridLineWidth(0.1f);
        xAxis.setTextColor(getResources().getColor(R.color.bar_txt_color));

        // 左侧Y轴
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
        leftAxis.setDrawAxisLine(false); // 是否绘制坐标轴线
        leftAxis.setDrawGridLines(true); // 是否绘制内部网格
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setGridColor(getResources().getColor(R.color.dash_line_color));
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(getResources().getColor(R.color.bar_txt_color));
        // 是否显示虚线
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // 右侧Y轴
        YAxis rightAxis = chart.getAxisRight(); // 获取Y轴右边界
        rightAxis.setEnabled(false); // 是否显示轴线
        rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        Legend l = chart.getLegend(); // 设置表注
        l.setEnabled(false);

        XYMarkerView mv = new XYMarkerView(this);
        // The marker view shows an entry's values when a bar is touched.
        chart.animateXY(1000, 1000); // 设置绘画动画
        chart.setMarkerView(mv); // 设置值点击监听
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                showDateMenu(v, 10);
                break;
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
        }
    }
    
    /**
     * Appends one ChartVo per element of "rows" and never clears the list; the caller clears it
     * for offset 0. getJSONArray throws when "rows" is missing, and onResponse catches that, so
     * the footer is then left unchanged.
     */
    private void parseRusult(JSONObject jsonObj) throws Exception {
        JSONArray jsonArray = jsonObj.getJSONArray("rows");

        for (int i = 0; i < jsonArray.length(); i++) {
            ChartVo mVo = new ChartVo();
            JSONObject job = (JSONObject) jsonArray.get(i);
            // Missing fields become empty strings. The amount, total and quantity strings pass
            // through Utils.toPlanString, while rejectedProfitRate and pkgCount are stored as
            // read.
            String amount = JsonUtils.getString(job, "amount", "");
            amount = Utils.toPlanString(amount);

            String saleTotalAmount = JsonUtils.getString(job, "saleTotalAmount", "");
            saleTotalAmount = Utils.toPlanString(saleTotalAmount);

            String rejectedTotalAmount = JsonUtils.getString(job, "rejectedTotalAmount", "");
            rejectedTotalAmount = Utils.toPlanString(rejectedTotalAmount);

            String rejectPercent = JsonUtils.getString(job, "rejectedProfitRate", "");

            String saleCount = JsonUtils.getString(job, "saleQuantity", "");
            saleCount = Utils.toPlanString(saleCount);

            String rejectCount = JsonUtils.getString(job, "rejectedQuantity", "");
            rejectCount = Utils.toPlanString(rejectCount);

            mVo.setName(JsonUtils.getString(job, "name", ""));
            mVo.setQuantity(JsonUtils.getString(job, "pkgCount", ""));
            mVo.setAmount(amount);
            mVo.setSaleTotalAmount(saleTotalAmount);
            mVo.setRejectedTotalAmount(rejectedTotalAmount);
            mVo.setSaleCount(saleCount);
            mVo.setRejectCount(rejectCount);
            mVo.setRejectedProfitRate(rejectPercent);
            dataList.add(mVo);
        }

        // The footer is refreshed on every response, including later pages.
        setFoot(jsonObj);
    }
    
    /**
     * pageNo is a row offset. Without network the call shows a toast, stops the spinner and
     * returns before touching currentPagNo.
     */
    private void getServerData(int pageNo) {
        // 网络检查
        if (!Utils.checkNetWork(this)) {
            this.showToast(R.string.msg_net_iserr);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        // 定位获取过滤条件
        String filterValue = filterData;
        // currentPagNo is updated before the request is sent, whatever its outcome.
        currentPagNo = pageNo;
        // 初使化请求参数
        Map<String, Object> queryMap = new TreeMap<String, Object>();
        // For example, the second page is sent as offsets 10 and tops 10.
        queryMap.put("offsets", pageNo);
        queryMap.put("tops", pageSize);
        queryMap.put("queryText", filterValue);
        addOtherDateParams(queryMap);
        // "type" is only sent when the right button carries a non-empty tag.
        if (rightBtn.getTag() != null && StringUtils.isNotEmpty(rightBtn.getTag().toString())) {
            queryMap.put("type", rightBtn.getTag().toString());
        }

        // This runs after the other puts, so any key it puts again replaces the earlier value.
        addFilterParams(queryMap);

        // onBefore shows the progress dialog, and onAfter dismisses it and stops the refresh
        // spinner.
        HttpUtils.postNew(Api.ACTION.GETHOTSALEGOODSLIST, queryMap, new AbstractResult(this) {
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
                    if (dataList == null) {
                        dataList = new ArrayList<ChartVo>();
                    }
                    // Offset 0 replaces the list, and any other offset appends to it.
                    if (pageNo == 0) {
                        dataList.clear();
                    }

                    parseRusult((JSONObject) result.getRetData());
                    // The chart is rebuilt only for offset 0, from a copy of the list. Later pages
                    // extend the list but leave the chart as it was.
                    if (dataList != null && dataList.size() > 0) {
                        List<ChartVo> mList = new ArrayList<ChartVo>();
                        mList.addAll(dataList);
                        if (pageNo == 0) {
                            setData(mList);
                        }
                        chart.animateY(1000);
                    } else {
                        // With no rows the chart is cleared, so it shows its no-data text.
                        chart.clear();
                        // 无数据
                    }
                    chart.animateY(1000); // 设置Y轴动画效果
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error = " + e.getMessage());
                } finally {
                    // The adapter is notified even when parsing failed, so the list matches
                    // whatever rows were added.
                    adapter.notifyDataSetChanged();
                }
            }
        }, null, false, null);
    }

    private View mHeadView = null;
    
    /**
     * Returns early when there is no "footer", so the previous totals stay on screen. Each footer
     * element writes to the same views, so the last element wins. Exceptions are swallowed.
     */
    private void setFoot(JSONObject jsonObj) {
        try {
            Object footObj = JsonUtils.getObject(jsonObj, "footer", null);
            if (footObj == null) {
                return;
            }
            JSONArray footArray = (JSONArray) footObj;
            for (int i = 0; i < footArray.length(); i++) {
                JSONObject job = (JSONObject) footArray.get(i);
                String amount = JsonUtils.getString(job, "amount", "");
                amount = Utils.toPlanString(amount);

                String saleTotalAmount = JsonUtils.getString(job, "saleTotalAmount", "");
                saleTotalAmount = Utils.toPlanString(saleTotalAmount);

                String rejectedTotalAmount = JsonUtils.getString(job, "rejectedTotalAmount", "");
                rejectedTotalAmount = Utils.toPlanString(rejectedTotalAmount);

                String rejectPercent = JsonUtils.getString(job, "rejectedProfitRate", "");

                String saleCount = JsonUtils.getString(job, "saleQuantity", "");
                saleCount = Utils.toPlanString(saleCount);

                String rejectCount = JsonUtils.getString(job, "rejectedQuantity", "");
                rejectCount = Utils.toPlanString(rejectCount);

                // 销售合计
                tvAmount.setText(Utils.formateNum(amount));
                // The sale and reject totals for the expandable part of the footer.
                initFooter(saleCount, rejectCount, saleTotalAmount, rejectedTotalAmount, rejectPercent);
            }

        } catch (Exception e) {
        }
    }

    @OnClick(R.id.ll_amount)
    public void onFooterClick() {
        // Any tag other than the "open" string, including no tag, counts as closed, so the click
        // opens the footer.
        if (getString(R.string.open).equals(allArrowImg.getTag())) {
            allArrowImg.setTag(getString(R.string.close));
            tvSaleRejectLayout.setVisibility(View.GONE);
            allArrowImg.setImageResource(R.drawable.drop_arrow);
        } else {
            allArrowImg.setImageResource(R.drawable.top_arrow);
            allArrowImg.setTag(getString(R.string.open));
            tvSaleRejectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 销售合计的值
     */
    private void initFooter(String saleCount, String rejectCount, String saleTotalAmount, String rejectedTotalAmount,
            String rejectPercent) {
        // The counts and amounts are formatted, but the reject percent is shown as received.
        saleNumTxt.setText(Utils.formateNum(saleCount));
        rejectNumTxt.setText(Utils.formateNum(rejectCount));
        saleAmountTxt.setText(Utils.formateNum(saleTotalAmount));
        rejectAmountTxt.setText(Utils.formateNum(rejectedTotalAmount));
        saleRejectPercentTxt.setText(rejectPercent);
    }
    
    /**
     * Clears the old chart, then setChart swaps in a new header chart that receives the data.
     * Labels longer than 5 characters are cut to 5 plus "...", so a 7-character name shows its
     * first 5 characters and the dots. Each BarEntry keeps the full name. Float.valueOf throws on
     * an empty or non-numeric amount, and onResponse catches that.
     */
    private void setData(List<ChartVo> list) {
        chart.clear(); // 清除之前的数据
        chart.notifyDataSetChanged(); // 更新数据
        setChart();

        // 设置值
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals1 = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getName();
            if (StringUtils.isNotEmpty(name) && name.length() > 5) {
                xVals1.add(name.substring(0, 5) + "...");
            } else {
                xVals1.add(name);
            }
            yVals1.add(new BarEntry(Float.valueOf(list.get(i).getAmount()), i, name));
        }

        BarDataSet set1 = new BarDataSet(yVals1, getString(R.string.text_sale_trend_chart_amount));
        set1.setColor(Color.parseColor("#02A5E6"));
        set1.setHighLightColor(Color.parseColor("#02A5E6"));
        set1.setBarSpacePercent(60f);
        set1.setDrawValues(true);

        BarData data = new BarData(xVals1, set1);
        data.setValueTextSize(10f);
        data.setValueFormatter(new EmptyValueFormatter());

        chart.setData(data); // 设置参数
        // Limits the x-range shown at once to 4.7 units, so the other bars are reached by
        // dragging, which setChart enables.
        chart.setVisibleXRangeMaximum(4.7f);
        chart.invalidate();
    }
    
    /**
     * The values are sent to the server as "type" through the right button's tag. setType changes
     * the shared enum constant for the whole process.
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
        
        private SearchType(String type) {
            this.type = type;
        }
    }
}
