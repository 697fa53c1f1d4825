/*
 * Fetches a customer's prepaid balance and passes it to PreRecBalanceDetailActivity.
 * initCustomerInfo must run first. requestPreRecBalanceData then sends the settlement customer ID,
 * or the customer ID when that is not positive, to VisitDetailModel.requestPreReceivablesBalance.
 * On success the total is formatted for the header, and each balance item becomes one
 * PreRecBalanceHolder row. The loading indicator is shown and hidden around every request, and
 * errors are reported as toasts.
 */
package com.calnoren.saas.mvp.visit.details;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.mvp.visit.model.PreRecBalanceBean;
import com.calnoren.saas.mvp.visit.model.VisitDetailModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 预收款余额
 */
public class PreRecBalanceDetailPresenter extends BaseAppPresenter<PreRecBalanceDetailActivity, VisitDetailModel> {

    private long customerId;        // 客户ID
    private Long settleCustomerId;  // 结算客户ID

    /**
     * Boxing the long argument makes settleCustomerId non-null after this call; 0 or -1 means
     * there is no settlement customer.
     */
    public void initCustomerInfo(long customerId, long settleCustomerId) {
        this.customerId = customerId;
        this.settleCustomerId = settleCustomerId;
    }

    @Override
    protected Class<VisitDetailModel> getModelClass() {
        return VisitDetailModel.class;
    }

    public void requestPreRecBalanceData() {
        Map<String, String> params = new TreeMap<>();
        // Example: settleCustomerId -1 and customerId 15 sends "15", while settleCustomerId 9
        // sends "9".
        params.put("settleConsumerId", (settleCustomerId != null && settleCustomerId > 0)
                ? String.valueOf(settleCustomerId) : String.valueOf(customerId));

        mModel.requestPreReceivablesBalance(params, new IHttpListenerAdapter<PreRecBalanceBean>() {
            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onResponseSuccess(PreRecBalanceBean response) {
                // The header total is set before the list; both come from the response of this one
                // call.
                mView.refreshAmount(NumberUtils.formatMin2WithSeparator(Double.valueOf(response.getTotalAmount())));
                mView.setPreRecBalanceData(parseObject2DataHolder(response.getBalances()));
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
                hideLoading();
            }

            @Override
            public void onNetworkUnavailable() {
                showNetworkUnavailableToast();
            }
        });
    }

    private List<RecyclerDataHolder> parseObject2DataHolder(List<PreRecBalanceBean.BalanceItem> balances) {
        List<RecyclerDataHolder> holders = new ArrayList<>();
        // Builds one holder per balance item, in response order. balances must be non-null,
        // because size() is read from it.
        for (int i = 0, size = balances.size(); i < size; i++) {
            PreRecBalanceBean.BalanceItem bean = balances.get(i);
            holders.add(new PreRecBalanceHolder(bean));
        }

        return holders;
    }
}
