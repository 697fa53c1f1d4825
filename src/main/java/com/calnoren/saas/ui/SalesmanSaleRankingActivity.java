/*
 * Shows a paged ranking of salesmen with name, count and formatted amounts loaded from the server
 * by item offset. The right button's tag holds the day or month search type, which goes into each
 * request. Date menu choices and reloads from the filter start again from offset 0. Pull-down from
 * the top reloads offset 0, while pull-up or reaching the list end asks for currentPagNo plus
 * pageSize. A response for offset 0 replaces the list and any other offset appends, and
 * currentPagNo records the offset of the last accepted response.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ConsumerSaleamountAdaptor;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务员销售排行
 */
public class SalesmanSaleRankingActivity extends BaseReportActivity implements View.OnClickListener {

    private SwipyRefreshLayout swipyrefreshlayout;
    private final List<ChartVo> dataList = new ArrayList<>();
    private ConsumerSaleamountAdaptor adapter;
    /**
     * Used both as the rows per request and as the step between offsets.
     */
    private final int pageSize = 10;
    /**
     * Holds the item offset of the last accepted page, such as 0, 10, 20, not a page number.
     */
    private int currentPagNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_salesman_sales_rankings));
        setContentView(R.layout.activity_salesman_sale_ranking);
        super.onCreate(savedInstanceState);
        setNavTitle(R.string.text_salesman_sales_rankings);

        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_chart_today);
        // The tag is the request type, and the screen starts on DAY.
        rightBtn.setTag(SearchType.DAY.getType());
        rightBtn.setOnClickListener(this);
        setRightMore(R.drawable.icon_item_salesman_topbar);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        // Menu order sets the indices seen in handleOnDateItemClick: 0 today, 1 month, 2 other.
        addDateMenu(getString(R.string.text_chart_today));
        addDateMenu(getString(R.string.text_chart_month));
        addDateMenu(getString(R.string.text_other));
        addDateMenuListener(getDatePopItemListener());
        // Filter flags are combined bitwise, enabling area and other-user filters.
        createMoreMenu(ReportFilterActivity.ReportFilter.AREA.getValue()
                | ReportFilterActivity.ReportFilter.OTHER_USER.getValue());

        SwipyListView listView = (SwipyListView) findViewById(R.id.listView);
        adapter = new ConsumerSaleamountAdaptor(this, dataList);
        listView.setAdapter(adapter);
        // Reaching the end asks for the next offset: after the page at 20 it requests 30.
        listView.setOnEnd(() -> getServerData(currentPagNo + pageSize));
        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swip_refreshlayout);
        swipyrefreshlayout.setOnRefreshListener(direction ->
                getServerData(direction == SwipyRefreshLayoutDirection.TOP ? 0 : currentPagNo + pageSize));
        getServerData(0);
    }

    @Override
    protected void handleOnDateItemClick(ActionItem item, int which) {
        // Index 2 ("other") keeps the current text and tag but still reloads from offset 0.
        if (which == 0) {
            rightBtn.setText(R.string.text_chart_today);
            rightBtn.setTag(SearchType.DAY.getType());
        } else if (which == 1) {
            rightBtn.setText(R.string.text_chart_month);
            rightBtn.setTag(SearchType.MONTH.getType());
        }
        getServerData(0);
    }

    @Override
    protected void loadReportData() {
        getServerData(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                finishThis();
                break;
            case R.id.navbar_right_btn:
                showDateMenu(view, 10);
                break;
            case R.id.navbar_right_more:
                goToFilterActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 按偏移量取一页，偏移为0时替换列表
     */
    private void getServerData(final int pageNo) {
        // The refresh indicator is stopped here because no request runs, so onAfter would never
        // stop it.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        Map<String, Object> params = new TreeMap<>();
        // pageNo is an item offset, sent as offsets together with tops as the row count.
        params.put("offsets", pageNo);
        params.put("tops", pageSize);
        params.put("queryText", "");
        // The type is sent only when the tag is set; in this class it is always set in onCreate.
        if (rightBtn.getTag() != null) {
            params.put("type", rightBtn.getTag().toString());
        }
        addOtherDateParams(params);
        addFilterParams(params);
        HttpUtils.postNew(Api.ACTION.GETSALESMANSALERANKINGLIST, params, new AbstractResult(this) {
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
                // Bad responses are ignored without a message, and the list and currentPagNo stay
                // unchanged, so a retry asks for the same offset again.
                if (rsp == null || !rsp.isResult() || !(rsp.getRetData() instanceof JSONObject)) {
                    return;
                }
                // The offset advances only once a valid response arrives.
                currentPagNo = pageNo;
                if (pageNo == 0) {
                    dataList.clear();
                }
                JSONArray rows = ((JSONObject) rsp.getRetData()).optJSONArray("rows");
                // A missing rows array appends nothing, but the adapter is still notified, so an
                // offset-0 reply with no rows empties the screen.
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject item = rows.optJSONObject(i);
                    ChartVo vo = new ChartVo();
                    vo.setName(item.optString("name"));
                    // The count stays a string, defaulting to "0".
                    vo.setQuantity(item.optString("count", "0"));
                    // The BigDecimal then toPlainString step avoids exponent notation: "1E+3"
                    // becomes "1000" before formatting. A text that is not a number makes the
                    // constructor throw.
                    vo.setAmount(Utils.formatMoneyByCutZero(new BigDecimal(item.optString("amount", "0")).toPlainString()));
                    vo.setSaleAmount(Utils.formatMoneyByCutZero(new BigDecimal(item.optString("saleTotalAmount", "0")).toPlainString()));
                    vo.setRejectAmount1(Utils.formatMoneyByCutZero(new BigDecimal(item.optString("rejectedTotalAmount", "0")).toPlainString()));
                    dataList.add(vo);
                }
                adapter.notifyDataSetChanged();
            }
        }, null, false, null);
    }

    /**
     * getType() 作为请求参数 type
     */
    public enum SearchType {
        /**
         * These strings are sent as the type parameter.
         */
        DAY("day"), MONTH("month");

        private final String type;

        SearchType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
