/*
 * Hands out attachment numbers from memory for a bill that came from the server. initData records
 * the highest attachment number shared by a detail line and a promotion detail, and
 * getNewDetailAttachmentNum counts up from it, so initData has to run before numbers are requested
 * or counting starts at 1.
 */
package com.calnoren.saas.mvp.bill.salebill;

import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;

import java.util.List;

public class SaleBillServerPresenter extends BaseSaleBillPresenter {
    private Long mMaxDetailAttachmentNum = 0l; // 最大附件编号，默认为0
    public SaleBillServerPresenter(SaleBillContract.View mView) {
        super(mView);
    }

    /**
     * 获取本次操作应该有的附件编号
     */
    @Override
    public Long getNewDetailAttachmentNum() {
        // Increments before returning, so after a recorded maximum of 5 the calls return 6, then
        // 7; each call uses up a number.
        mMaxDetailAttachmentNum++;
        return mMaxDetailAttachmentNum;
    }

    /**
     * 初始化单据数据，并记录明细中已有的最大附件编号。
     */
    @Override
    public void initData(SaleBill saleBill, int mCurrentBillType){
        super.initData(saleBill, mCurrentBillType);

        // A null bill, detail list or promotion list leaves the maximum unchanged, 0 on a fresh
        // presenter.
        if (saleBill == null) {
            return;
        }
        List<SaleBillDetail> saleBillDetails = saleBill.getDetails();
        if (saleBillDetails == null) {
            return;
        }
        List<SalePromotionDetail> salePromotionDetails = saleBill.getPromotionDetails();
        if (salePromotionDetails == null) {
            return;
        }

        // A detail number counts only if some promotion detail carries the same number and it
        // beats the current maximum, e.g. details 3 and 9 with promotion detail 3 give 3; the
        // maximum is never lowered, so a second initData can only raise it.
        for (SaleBillDetail saleBillDetail : saleBillDetails) {
            for (SalePromotionDetail salePromotionDetail : salePromotionDetails) {
                // 拿到促销单明细中最大的DetailAttachmentNum
                if (saleBillDetail.getDetailAttachmentNum() != null
                        && salePromotionDetail.getDetailAttachmentNum() != null
                        && saleBillDetail.getDetailAttachmentNum().longValue() == salePromotionDetail.getDetailAttachmentNum().longValue()
                        && saleBillDetail.getDetailAttachmentNum() > mMaxDetailAttachmentNum) {
                    mMaxDetailAttachmentNum = saleBillDetail.getDetailAttachmentNum();
                }
            }
        }

    }
}
