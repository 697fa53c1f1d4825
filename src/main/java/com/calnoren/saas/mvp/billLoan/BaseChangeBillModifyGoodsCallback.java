/*
 * Forwards events from the loan-bill goods edit dialog to BaseChangeBillActivity. A confirmed edit
 * passes on only the selected detail, deletion calls doDelGood, cancel does nothing, and every
 * dismissal re-runs initUnApproveDetailS.
 */
package com.calnoren.saas.mvp.billLoan;

import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;

class BaseChangeBillModifyGoodsCallback implements ModifyLoanBillGoodsDialog.ModifyDetailCallback {
    private final BaseChangeBillActivity activity;

    BaseChangeBillModifyGoodsCallback(BaseChangeBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModifyGoods(SaleBillDetail selectedDetail, Goods goods, OrderGoods orderGoods) {
        activity.onConformModifyGoods(selectedDetail);
    }

    @Override
    public void onDeleteGoods() {
        activity.doDelGood();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismiss() {
        activity.initUnApproveDetailS();
    }
}
