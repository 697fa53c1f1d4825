/*
 * Loads fee contract records one page at a time through VisitDetailModel and turns them into list
 * rows for FeeContractDetailActivity. requestFeeDetailInfos sends the customer id stored by
 * initCustomerId together with the page number and row count. On success it pushes the total count
 * and the flattened rows to the view; on failure it shows a toast. parseObj2DataHoder emits a
 * title row for each record, followed by one row per item, and picks the cash holder or the
 * content holder by goods id.
 */
package com.calnoren.saas.mvp.visit.details;

import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.visit.model.FeeContractDetailInfo;
import com.calnoren.saas.mvp.visit.model.OrderDetailItemTitle;
import com.calnoren.saas.mvp.visit.model.VisitDetailModel;
import com.calnoren.saas.ui.CostAgreementActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FeeContractDetailPresenter extends BaseAppPresenter<FeeContractDetailActivity, VisitDetailModel> {

    /**
     * Stays true until the first page-1 request has finished. While it is true, page-1 requests
     * show the blocking loading dialog instead of the refresh widget.
     */
    private boolean isFirstLoading = true;

    private long customerId;

    public void initCustomerId(long customerId) {
        this.customerId = customerId;
    }

    @Override
    protected Class<VisitDetailModel> getModelClass() {
        return VisitDetailModel.class;
    }

    public void requestFeeDetailInfos(final int page, final int pageSize) {
        // A TreeMap keeps the keys sorted, so the parameters are iterated as consumerId, page,
        // rows.
        Map<String, String> params = new TreeMap<>();
        params.put("consumerId", String.valueOf(customerId));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(pageSize));

        mModel.requestFeeConstracts(params, new IHttpListenerAdapter<FeeContractDetailInfo>() {

            @Override
            public void onPreExecute() {
                // Only the first page-1 load shows the dialog; a later refresh of page 1 and all
                // other pages rely on the refresh widget.
                if (page == 1 && isFirstLoading) {
                    showLoading();
                }
            }

            @Override
            public void onResponseSuccess(FeeContractDetailInfo obj) {
                mView.notifyTotalCountChange(obj.getTotalCount());
                mView.refreshFeeInfo(parseObj2DataHoder(obj.getDetailInfos()));
            }

            @Override
            public void onResponseError(String error, String content) {
                showToast(error);
            }

            @Override
            public void onNetworkError(String error) {
                showNetworkErrorToast();
            }

            @Override
            public void onNetworkUnavailable() {
                showNetworkUnavailableToast();
            }

            @Override
            public void onPostExecute() {
                // This mirrors the check in onPreExecute. The request that showed the dialog hides
                // it and clears the flag, so the dialog is shown only once; every other request
                // hides the refresh widget.
                if (page == 1 && isFirstLoading) {
                    hideLoading();
                    isFirstLoading = false;
                } else {
                    mView.hideRefreshWidget();
                }
            }
        });
    }

    /**
     * 适配处理各种item
     * OrderDetailItemTitle  订单+日期
     * 1.OrdersFeeItemTitleHolder
     * 2.FeeItemCashHolder / FeeItemContentHolder
     */
    private List<RecyclerDataHolder> parseObj2DataHoder(List<FeeContractDetailInfo.FeeConDetailInfo> detailInfos) {
        // Returns an empty list, never null, when the input is null or empty. For example, two
        // records with 3 and 0 items give 5 rows: a title, 3 item rows, then a title.
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        if (detailInfos != null && detailInfos.size() > 0) {
            int parentCount = detailInfos.size();
            for (int i = 0; i < parentCount; i++) {
                FeeContractDetailInfo.FeeConDetailInfo detailInfo = detailInfos.get(i);
                //标题
                OrderDetailItemTitle memo = new OrderDetailItemTitle();
                // The title line is the bill number and the operation time joined by a single
                // space.
                memo.setOrderNoInfo(detailInfo.getBillNo() + " " + detailInfo.getOperTime());
                memo.setRemark(detailInfo.getRemark());
                memo.setBillId(detailInfo.getId());
                memo.setTargetClass(CostAgreementActivity.class);
                // Every title row is tagged with the PAID bill type and with CostAgreementActivity
                // as its target, whatever the record contains.
                int value = Constants.BillType.PAID.getValue();
                memo.setBillType(value);


                RecyclerDataHolder titleHolder = new OrdersFeeItemTitleHolder(memo);
                dataHolders.add(titleHolder);

                List<FeeContractDetailInfo.FeeConItemInfo> itemInfos = detailInfo.getItems();
                if (itemInfos != null && itemInfos.size() > 0) {
                    int count = itemInfos.size();
                    for (int j = 0; j < count; j++) {
                        FeeContractDetailInfo.FeeConItemInfo itemInfo = itemInfos.get(j);

                        RecyclerDataHolder itemHolder;
                        // A negative goods id marks a cash item. A goods id of zero or more gets
                        // the goods content row.
                        if (itemInfo.getGoodsId() < 0) {//现金
                            itemHolder = new FeeItemCashHolder(itemInfo);
                        } else {
                            itemHolder = new FeeItemContentHolder(itemInfo);
                        }
                        dataHolders.add(itemHolder);
                    }
                }
            }
        }

        return dataHolders;
    }
}
