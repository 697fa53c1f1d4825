package com.calnoren.saas.mvp.bill.pushbill;

import android.os.Handler;

import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;

import java.util.List;

/**
 * Presenter for pushing a sale bill. Its one piece of state is the highest detail attachment
 * number seen, which it uses to hand out new numbers above it.
 */
public class PushServerPresenter implements PushBillContract.PresenterInterface {

    private static final String TAG = "PushServerPresenter";
    private PushBillContract.View mView;
    private Long mMaxDetailAttachmentNum = 0L;

    public PushServerPresenter(PushBillContract.View view) {
        this.mView = view;
    }


    @Override
    public void submitBill(String customer, String salesMan, String remark, String deptId, String treaty, String linkman, String amounts) {

    }

    @Override
    public void redDash(String billNo, Handler handler) {

    }

    @Override
    public boolean hasDraft() {
        return false;
    }

    @Override
    public void deleteBill() {

    }

    @Override
    public void modifyBill() {

    }

    @Override
    public void print() {

    }

    @Override
    public void initBill() {

    }

    @Override
    public void clearBill() {
    }

    /**
     * Increments before returning, so the first call after a bill with no numbered details gives 1, and
     * after a maximum of 5 it gives 6.
     */
    @Override
    public Long getNewDetailAttachmentNum() {
        mMaxDetailAttachmentNum++;
        return mMaxDetailAttachmentNum;
    }

    @Override
    public void initData(SaleBill bill) {
        List<SaleBillDetail> detailList = bill.getDetails();
        // If the detail list is null, the maximum keeps its current value.
        if (detailList == null) {
            return;
        }
        // Every detail number raises the maximum, whether or not a promotion detail shares it.
        for (SaleBillDetail saleBillDetail : detailList) {
            if (saleBillDetail.getDetailAttachmentNum() != null && saleBillDetail.getDetailAttachmentNum() > mMaxDetailAttachmentNum) {
                mMaxDetailAttachmentNum = saleBillDetail.getDetailAttachmentNum();
            }
        }
        List<SalePromotionDetail> promotionDetailList = bill.getPromotionDetails();
        if (promotionDetailList == null) {
            return;
        }

        // Numbers shared by a detail and a promotion detail are also checked against the maximum.
        for (SaleBillDetail saleBillDetail : detailList) {
            for (SalePromotionDetail salePromotionDetail : promotionDetailList) {
                if (saleBillDetail.getDetailAttachmentNum() == null || salePromotionDetail.getDetailAttachmentNum() == null) {
                    continue;
                }
                // Compares with longValue because == on two Long objects compares references, not
                // values.
                if (saleBillDetail.getDetailAttachmentNum().longValue() == salePromotionDetail.getDetailAttachmentNum().longValue()) {
                    if (saleBillDetail.getDetailAttachmentNum() > mMaxDetailAttachmentNum) {
                        mMaxDetailAttachmentNum = saleBillDetail.getDetailAttachmentNum();
                    }
                }
            }
        }
    }

    @Override
    public List<Long> deleteDetailAttachment(Long detailAttachmentNum) {
        Log.i(TAG, "do not need deleteDetailAttachment");
        return null;
    }
}
