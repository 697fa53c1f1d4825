/*
 * Ranks goods by net order amount for a chosen date range and chosen filters, showing a horizontal
 * bar chart above a paged list with a totals footer. Once the layout is set and ButterKnife has
 * bound the refresh layout and the more button, initView builds the list, the chart header and the
 * refresh handling. initData then builds the date menu, and the first rows are fetched.
 * getServerData is the single load path: offset 0 replaces both the chart and the list, while a
 * larger offset, from pulling up or from scrolling to the end, only appends rows. The date menu
 * keeps a SearchType string on rightBtn's tag, and requests send it as the type parameter.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.HotOrderGoodsAdaptor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.formatter.EmptyValueFormatter;
import com.calnoren.saas.commons.formatter.NumberYAxisValueFormatter;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.HotOrderGoodsVo;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

public class HotOrderGoodsActivity extends BaseReportActivity implements View.OnClickListener , SwipyListView.OnScrollEndInterface {

    private static final String TAG = "HotOrderGoodsActivity";
    /**
     * Taken from the list header in initView, not bound by ButterKnife.
     */
    HorizontalBarChart chart;
    private SwipyListView listView;
    private TextView foot_name;
    private TextView foot_allamount;
    private TextView foot_allquantity;
    private TextView foot_return;
    private TextView foot_sale;
    /**
     * Rows shown by the adapter; the same list object is cleared and refilled in place, so the
     * adapter always sees current data.
     */
    private List<HotOrderGoodsVo.HotItem> dataList;
    private HotOrderGoodsAdaptor adapter;
    private Gson gson;
    private View backUp;
    @BindView(R.id.navbar_right_more)
    View navbar_right_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_list_order_like_hot_cakes));
        setContentView(R.layout.activity_hot_order_goods);
        super.onCreate(savedInstanceState);
        // Binding has to follow setContentView because the binding searches the window's decor
        // view. It has to precede initView, which uses the bound swipyrefreshlayout and
        // navbar_right_more.
        ButterKnife.bind(this);
        gson = new Gson();
        initView();
        initData();
        getServerData(0);
    }

    @BindView(R.id.swip_refreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;

    private void initData() {
        // The order of these calls sets the indexes that handleOnDateItemClick receives: 0 today,
        // 1 yesterday, 2 the day before, 3 this month, 4 other.
        addDateMenu(getString(R.string.text_chart_today));
        addDateMenu(getString(R.string.text_chart_yesterday));
        addDateMenu(getString(R.string.text_chart_beforeYesterday));
        addDateMenu(getString(R.string.text_chart_month));
        addDateMenu(getString(R.string.text_other));

        addDateMenuListener(getDatePopItemListener());

    }

    @Override
    protected void handleOnDateItemClick(ActionItem item, int index) {
        // Index 4 matches no branch, so the button keeps its previous text and tag, yet the data
        // is still reloaded from offset 0.
        if (0 == index) {
            rightBtn.setText(R.string.text_chart_today);
            rightBtn.setTag(SearchType.DAY.getType());

        } else if (1 == index) {
            rightBtn.setText(R.string.text_chart_yesterday);
            rightBtn.setTag(SearchType.YESTERDAY.getType());
        } else if (2 == index) {
            rightBtn.setText(R.string.text_chart_beforeYesterday);
            rightBtn.setTag(SearchType.BEFOREYESTERDAY.getType());
        } else if (3 == index) {
            rightBtn.setText(R.string.text_chart_month);
            rightBtn.setTag(SearchType.MONTH.getType());
        }

        getServerData(0);
    }

    /**
     * Reloads from offset 0, which replaces the chart and the list.
     */
    @Override
    protected void loadReportData() {
        getServerData(0);
    }


    private void initView() {
        setNavTitle(R.string.text_list_order_like_hot_cakes);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        navbar_right_more.setVisibility(View.GONE);
        setRightMore(R.drawable.icon_item_salesman_topbar);

        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_chart_today);
        // The tag holds the SearchType string that is sent as the type parameter, and the default
        // is today's data.
        rightBtn.setTag(SearchType.DAY.getType());
        rightBtn.setOnClickListener(this);

        foot_sale = (TextView) findViewById(R.id.tv_xiao);
        foot_return = (TextView) findViewById(R.id.tv_tui);
        foot_allquantity = (TextView) findViewById(R.id.tv_quantity);
        foot_allamount = (TextView) findViewById(R.id.tv_amount);
        foot_name = (TextView) findViewById(R.id.tv_name);

        listView = (SwipyListView) findViewById(R.id.listView);


        LayoutInflater inflater = LayoutInflater.from(this);
        View headerview = inflater.inflate(R.layout.list_hot_order_goods_item_header, null);
        chart = (HorizontalBarChart) headerview.findViewById(R.id.chart);

        View header = headerview.findViewById(R.id.ly_root);
        header.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        headerview.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        // The chart sits in a list header, so it scrolls with the rows and takes list position 0.
        listView.addHeaderView(headerview);

        dataList = new ArrayList<>();
        adapter = new HotOrderGoodsAdaptor(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnEnd(this);        //添加滚动事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            }
        });

        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull reloads from offset 0. A bottom pull asks for the block after
                // currentPagNo; with pageSize 10, the offsets go 0, then 10, then 20.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //下拉刷新
                    getServerData(0);
                } else {
                    //上拉加载更多
                    getServerData(currentPagNo + pageSize);
                }
            }
        });
        initChart();
        // The filter flags for goods, customer, brand, other user and goods catalog are OR-ed into
        // one mask.
        createMoreMenu(ReportFilterActivity.ReportFilter.GOOD.getValue() | ReportFilterActivity.ReportFilter.CONSUMER.getValue()
                | ReportFilterActivity.ReportFilter.BRAND.getValue() | ReportFilterActivity.ReportFilter.OTHER_USER.getValue() | ReportFilterActivity.ReportFilter.GOOD_CATALOG.getValue());

    }

    /**
     * Turns off touch, drag and zoom, so the chart only displays data; it is filled only from the
     * first page of each load.
     */
    private void initChart() {
        chart.setNoDataText(getString(R.string.text_chart_nodata));
        // 禁用触摸事件
        chart.setTouchEnabled(false);
        // 不绘制网格背景
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);//设置柱形阴影背景
        chart.setDrawValueAboveBar(true);  //文字显示在柱形上面
        //隐藏描述
        chart.setDescription("");
        // 设置最大显示数值个数
        chart.setMaxVisibleValueCount(60);

        XAxis xAxis = chart.getXAxis();
        // X轴显示在底部,不绘制网格线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(0.3f);

        // Both value axes start at 0 and format their labels with NumberYAxisValueFormatter.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(new NumberYAxisValueFormatter());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        // 设置最小值为0
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setValueFormatter(new NumberYAxisValueFormatter());
        rightAxis.setDrawAxisLine(false);
        // 隐藏网格
        rightAxis.setDrawGridLines(false);
        // 设置最小值为0
        rightAxis.setAxisMinValue(0f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                showDateMenu(view, 10);
                break;
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
        }
    }

    /**
     * pageSize is the number of rows per request. currentPagNo holds the row offset of the latest
     * request, not a page number, so the next offset is currentPagNo + pageSize.
     */
    private int pageSize = 10;
    private int currentPagNo = 0;

    /**
     * 获取服务器数据
     */
    private void getServerData(final int offsets) {
        // With no network the request is skipped, any running spinner is stopped, and currentPagNo
        // keeps its previous value.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        String filterDataStr = filterData;
        // The offset is recorded as soon as the request is sent, and later load-more calls
        // continue from it.
        currentPagNo = offsets;
        Map<String, Object> params = new TreeMap<>();
        params.put("queryText", filterDataStr);
        params.put("offsets", offsets);
        params.put("tops", pageSize);

        // type is sent only when the tag holds a non-empty string; the inherited helpers then add
        // the other date fields and the chosen filters.
        if (rightBtn.getTag() != null && StringUtils.isNotEmpty(rightBtn.getTag().toString())) {
            params.put("type", rightBtn.getTag().toString()); //日期
        }
        addOtherDateParams(params);

        addFilterParams(params);
        HttpUtils.postNew(Api.ACTION.GETSALEORDERRANKINGLIST, params, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                // Hides the progress dialog shown in onBefore and stops the refresh spinner.
                dismissProgressDialog();
                swipyrefreshlayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                try {
                    if (resultRsp.isResult()) {
                        // A successful reply with no data leaves the chart, the list and the
                        // footer unchanged.
                        if (null == resultRsp.getRetData()) {
                            showToast(R.string.text_chart_nodata);
                            return;
                        } else {
                            HotOrderGoodsVo data = gson.fromJson(resultRsp.getRetData().toString(), HotOrderGoodsVo.class);
                            List<HotOrderGoodsVo.HotItem> rowList = data.getRows();
                            // Offset 0 is a fresh load: the chart and the rows are cleared first,
                            // then the chart is rebuilt from this page alone and animated over
                            // 2000 ms. If the first page is empty, both stay empty.
                            if (offsets == 0) {
                                chart.clear();
                                dataList.clear();
                                if (rowList != null && rowList.size() != 0) {
                                    if (offsets == 0) {
                                        setData(rowList);
                                    }
                                    chart.animateY(2000);
                                    dataList.addAll(rowList);
                                }
                            } else {
                                // Later pages only add rows, and the chart keeps showing the first
                                // page.
                                if (rowList != null && rowList.size() != 0) {
                                    dataList.addAll(rowList);
                                }

                            }
                            // The footer totals are replaced on every reply that carries data.
                            List<HotOrderGoodsVo.HotItem> footer = data.getFooter();
                            setFooterData(footer);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(resultRsp.getInfo());
                    }
                } catch (Exception e) {
                    // A parse or display error is logged, and the list is redrawn with the rows it
                    // already holds.
                    Log.e(TAG, "error = " + e.getMessage());
                    adapter.notifyDataSetChanged();
                }
            }
        }, null, false, null);
    }

    private void setFooterData(List<HotOrderGoodsVo.HotItem> footer) {
        // An empty or missing footer leaves the previous totals on screen; only the first footer
        // row is used.
        if (footer != null && footer.size() != 0) {
            HotOrderGoodsVo.HotItem hotItem = footer.get(0);
            foot_name.setText("合计");
            foot_allquantity.setText(hotItem.getOrderNetSales());
            foot_allamount.setText(NumberUtils.formatNumber(Double.valueOf(hotItem.getOrderNetSalesAmount())));
            foot_sale.setText(getString(R.string.lable_sale_trend_foot_xiao, NumberUtils.formatNumber(Double.valueOf(hotItem.getSaleOrderSubAmount()))));
            foot_return.setText(getString(R.string.lable_sale_trend_foot_tui, NumberUtils.formatNumber(Double.valueOf(hotItem.getReturnOrderSubAmount()))));
        }
    }

    /**
     * Builds one bar per item, at x index i in list order, with its height from the net order
     * amount and the full name kept on the entry. Axis labels keep at most four characters, so a
     * six-character name becomes its first four characters followed by "...".
     */
    private void setData(List<HotOrderGoodsVo.HotItem> hotItems) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> goodsNames = new ArrayList<String>();
        for (int i = 0; i < hotItems.size(); i++) {
            String goodsName = hotItems.get(i).getGoodsName();
            if (goodsName.length() > 4) {
                goodsNames.add(goodsName.substring(0, 4) + "...");
            } else {
                goodsNames.add(goodsName);
            }
            yVals1.add(new BarEntry(Float.valueOf((float) hotItems.get(i).getOrderNetSalesAmount()), i, goodsName));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "订单金额");
        set1.setColor(Color.parseColor("#02A5E6"));  //底色
        set1.setHighLightColor(Color.parseColor("#02A5E6"));
        set1.setBarSpacePercent(80f); //设置bar宽度(0f--100f),80f表示占maxWidth的80%
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(goodsNames, dataSets);
        data.setValueTextSize(10f); //文字大小(商品订单金额)
        data.setValueFormatter(new EmptyValueFormatter());
        chart.setData(data);
    }


    /**
     * Runs through the setOnEnd listener when the list scrolls to its end; it shows the spinner
     * and requests the next block, just as a bottom pull does.
     */
    @Override
    public void onEnd() {
        swipyrefreshlayout.setRefreshing(true);
        getServerData(currentPagNo + pageSize);
    }

    /**
     * Date ranges offered by the date menu; getType is the string stored on rightBtn's tag and
     * sent as type.
     */
    public enum SearchType {


        DAY("day"), 	//日

        YESTERDAY("yesterday"), //昨天

        BEFOREYESTERDAY("beforeYesterday"), //前天

        MONTH("month");   //月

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
