/*
 * Loads a customer's unfinished orders page by page and turns them into list rows for
 * GoodOrdersDetailActivity. initConsumerInfo must run before requestGoodOrders. requestGoodOrders
 * sends the settlement customer ID when it is positive, and otherwise the customer ID, to
 * VisitDetailModel.requestOrderBills for one page. On success the activity gets the total order
 * count and a flat row list in which each order's title row is followed by one row per stock item.
 * A full-screen loading indicator is used only for the first load of page 1; every other request
 * ends by hiding the refresh widget.
 */
package com.calnoren.saas.mvp.visit.details;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.visit.model.OrderDetailItemTitle;
import com.calnoren.saas.mvp.visit.model.UnFinishedOrderInfos;
import com.calnoren.saas.mvp.visit.model.VisitDetailModel;
import com.calnoren.saas.ui.PreOrderBillActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 未完成订单明细
 */
public class GoodOrdersDetailPresenter extends BaseAppPresenter<GoodOrdersDetailActivity, VisitDetailModel> {
    private long consumerId;         // 客户ID
    private Long settleConsumerId;   // 结算客户ID

    /**
     * Stays true until the first page-1 request finishes; onPreExecute and onPostExecute test the
     * same condition, so they pick the same indicator for that request.
     */
    private boolean isFirstLoading = true;

    /**
     * The long argument is boxed into settleConsumerId, so the field is non-null after this call;
     * passing 0 or a negative value means there is no separate settlement customer.
     */
    public void initConsumerInfo(long consumerId, long settleConsumerId) {
        this.consumerId = consumerId;
        this.settleConsumerId = settleConsumerId;
    }

    @Override
    protected Class<VisitDetailModel> getModelClass() {
        return VisitDetailModel.class;
    }

    public void requestGoodOrders(final int pageIndex, final int rows) {
        Map<String, String> params = new TreeMap<>();
        // Example: settleConsumerId -1 and consumerId 42 sends "42", while settleConsumerId 7
        // sends "7". Before initConsumerInfo the field is null, so consumerId 0 is sent.
        params.put("settleConsumerId", (settleConsumerId != null && settleConsumerId > 0)
                ? String.valueOf(settleConsumerId) : String.valueOf(consumerId));
        params.put("page", String.valueOf(pageIndex));
        params.put("rows", String.valueOf(rows));

        mModel.requestOrderBills(params, new IHttpListenerAdapter<UnFinishedOrderInfos>() {
            @Override
            public void onPreExecute() {
                if (pageIndex == 1 && isFirstLoading) {
                    showLoading();
                }
            }

            @Override
            public void onResponseSuccess(UnFinishedOrderInfos response) {
                mView.notifyOrdersCountChange(response.getTotalCount());    // 通知订单数量变化
                mView.refreshOrders(parseObj2DataHolder(response.getOrders()));
            }

            @Override
            public void onResponseError(String message, String error) {
                showToast(message);
            }

            @Override
            public void onNetworkError(String error) {
                showNetworkErrorToast();
            }

            @Override
            public void onPostExecute() {
                // The flag is cleared here, after the first page-1 load ends. Any later page, or
                // any page-1 request after that, hides the refresh widget instead of the loading
                // dialog.
                if (pageIndex == 1 && isFirstLoading) {
                    hideLoading();
                    isFirstLoading = false;
                } else {
                    mView.hideRefreshWidget();
                }
            }

            @Override
            public void onNetworkUnavailable() {
                showNetworkUnavailableToast();
            }
        });
    }

    /**
     * 将订单数据转换成显示数据
     * @param orders 订单数据
     * @return 用于显示列表数据
     */
    private List<RecyclerDataHolder> parseObj2DataHolder(List<UnFinishedOrderInfos.OrderBean> orders) {
        List<RecyclerDataHolder> holders = new ArrayList<>();

        // Flattens orders into rows. For order A with 3 stocks and order B with 1, the result is
        // A's title, 3 A rows, B's title and 1 B row, six holders in that order. The order list
        // and each stock list must be non-null, because size() is called on them.
        for (int i = 0; i < orders.size(); i++) {
            UnFinishedOrderInfos.OrderBean order = orders.get(i);
            // 添加一个订单标题
            OrderDetailItemTitle itemTitle = new OrderDetailItemTitle();
            // The title text is the bill number and work time joined by one space. The other
            // fields let the row open PreOrderBillActivity for this bill as a pre-order.
            itemTitle.setOrderNoInfo(order.getBillNo() + " " + order.getWorkTime());
            itemTitle.setRemark(order.getRemark());
            itemTitle.setBillId(order.getId());
            itemTitle.setTargetClass(PreOrderBillActivity.class);
            itemTitle.setBillType(Constants.BillType.PRE_ORDER.getValue());
            holders.add(new OrdersFeeItemTitleHolder(itemTitle));

            List<UnFinishedOrderInfos.StockBean> stocks = order.getStocks();  // 商品库存
            int size = stocks.size();
            for (int j = 0; j < size; j++) {
                UnFinishedOrderInfos.StockBean stockBean = stocks.get(j);
                holders.add(new OrdersItemContentHolder(stockBean));
            }
        }

        return holders;
    }
}
