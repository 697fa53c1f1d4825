/*
 * Builds the promotion-detail rows a SaleBill carries when it is pushed. The first
 * setPromotionDetailsForPush loads stored rows from the DAO for each bill detail, rekeys them to
 * the detail's sequence number and attaches them. The second builds fresh rows from each detail's
 * selected promotion. removePromotionDetailsPropertyValue clears the field group that does not
 * apply to a row's kind. checkDetailCanPush reports whether at least one detail is ready to push.
 * The class holds no state other than its lazily created single instance.
 */
package com.calnoren.saas.mvp.bill;

import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;

import java.util.ArrayList;
import java.util.List;

public class PushBillManager {

    private static PushBillManager mPushBillManager;

    private PushBillManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PushBillManager getInstance() {
        if (mPushBillManager == null) {
            mPushBillManager = new PushBillManager();
        }
        return mPushBillManager;
    }

    /**
     * 将促销明细转成 list 赋值给 SaleBill 的 promotionDetails
     */
    public void setPromotionDetailsForPush(SalePromotionDetailDao mSalePromotionDetailDao, SaleBill saleBill, List<SaleBillDetail> details) {
        // When details are null or empty, the bill is left untouched and nothing is stripped.
        List<SalePromotionDetail> promotionDetails = null;
        if (details != null && !details.isEmpty()) {
            promotionDetails = new ArrayList<>();
            for (SaleBillDetail mDetail : details) {

                // Details without an attachment number are ordinary goods and have no promotion
                // rows to load.
                if (mDetail.getDetailAttachmentNum() == null) {
                    continue;
                }

                List<SalePromotionDetail> mPromotionDetails =
                        mSalePromotionDetailDao.getByDetailAttachmentNum(mDetail.getDetailAttachmentNum());

                if (mPromotionDetails != null && !mPromotionDetails.isEmpty()) {
                    for (SalePromotionDetail mSPDetail : mPromotionDetails) {
                        // A detail with a null seq leaves its rows unchanged, but they are still
                        // added to the bill by the addAll below.
                        if (mDetail.getSeq() == null) {
                            continue;
                        }

                        // Replaces the row's link key with the detail's sequence number. For
                        // example, seq 3 becomes 3L.
                        mSPDetail.setDetailAttachmentNum(
                                Long.parseLong(Integer.toString(mDetail.getSeq()))); // 使用商品序号作为商品关联键值
                        // A null promotion goods id becomes 0. Otherwise the row's own id is
                        // written into it.
                        if (mSPDetail.getPromotionGoodsId() == null) {
                            mSPDetail.setPromotionGoodsId(0L);
                        } else {
                            mSPDetail.setPromotionGoodsId(mSPDetail.getId());
                        }

                        mSPDetail.setIsPresent(mSPDetail.getIsPresent());

                        if (mSPDetail.getPresentGoodsId() == null) {
                            mSPDetail.setPresentGoodsId(0L);
                        } else {
                            mSPDetail.setPresentGoodsId(mSPDetail.getId());
                        }

                        if(mSPDetail.getIsPromotion() == null ){
                            mSPDetail.setIsPromotion(0);
                        }

                        // Each row is set on the detail in turn, so the detail ends up holding the
                        // last row of its list.
                        mDetail.setSalePromotionDetail(mSPDetail);
                    }
                    promotionDetails.addAll(mPromotionDetails);
                }

            }
            // The bill receives the same list object that is stripped next, so the stripping shows
            // up in the bill's rows too.
            saleBill.setPromotionDetails(promotionDetails);
            removePromotionDetailsPropertyValue(promotionDetails);
        }
    }

    /**
     * 促销明细属性值处理
     */
    public void removePromotionDetailsPropertyValue(List<SalePromotionDetail> details) {

        if (details != null && !details.isEmpty()) {

            for (SalePromotionDetail mSPDetail : details) {

                Integer isPromotion = mSPDetail.getIsPromotion();
                Integer isCostcontract = mSPDetail.getIsCostcontract();
                Integer isPresent = mSPDetail.getIsPresent();

                // Present and promotion rows lose their cost-contract fields, and cost-contract
                // rows lose their promotion and present fields. A row flagged both present and
                // cost contract ends with both groups cleared.
                if (isPresent != null && isPresent.intValue() == 1) {
                    mSPDetail.setCostcontractId(null);
                    mSPDetail.setCostcontractDetailId(null);
                    mSPDetail.setIsCostcontract(null);

                } else if (isPromotion != null && isPromotion.intValue() == 1) {
                    mSPDetail.setCostcontractId(null);
                    mSPDetail.setCostcontractDetailId(null);
                    mSPDetail.setIsCostcontract(null);
                }

                if (isCostcontract != null && isCostcontract.intValue() == 1) {
                    mSPDetail.setPromotionSeq(null);
                    mSPDetail.setPromotionId(null);
                    mSPDetail.setIsPromotion(null);
                    mSPDetail.setPromotionGoodsId(null);
                    mSPDetail.setIsPresent(null);
                    mSPDetail.setPresentGoodsId(null);
                }
            }
        }
    }

    public void setPromotionDetailsForPush(SaleBill saleBill) {
        // Always sets a non-null list on the bill, which is empty when there are no details.
        List<SalePromotionDetail> promotionDetails = new ArrayList<>();
        List<SaleBillDetail> details = saleBill.getDetails();

        if (details == null || details.isEmpty()) {
            saleBill.setPromotionDetails(promotionDetails);
            return;
        }
        for (SaleBillDetail mDetail : details) {
            if (mDetail == null) {
                continue;
            }

            if (mDetail.getSeq() == null) {
                // A missing seq is filled with the detail's index in the list. For example, the
                // third detail gets 2.
                mDetail.setSeq(saleBill.getDetails().indexOf(mDetail));
            }

            // A row is built only when getpDetail is non-null, as the check below requires.
            SalePromotionDetail rppDetail = mDetail.getpDetail(); // 只对已经选择促销商品列表的商品做处理;
            if (rppDetail == null) {
                rppDetail = mDetail.getSalePromotionDetail();
            }

            if (rppDetail == null) {
                continue;
            }
            // Skips the detail unless its promotion is a sale promotion and it has a non-zero
            // attachment number.
            if ((!rppDetail.isSalePromotion())
                    || mDetail.getDetailAttachmentNum() == null
                    || mDetail.getDetailAttachmentNum().longValue() == 0L
                    || mDetail.getpDetail() == null) {
                continue;
            }

            // Builds a new row instead of reusing the selected one. Fields are copied one by one,
            // and the link key is the detail's seq.
            SalePromotionDetail mPromotionDetail = new SalePromotionDetail();
            mPromotionDetail.setDetailAttachmentNum(Long.parseLong(Integer.toString(mDetail.getSeq()))); // 使用商品序号作为商品关联键值
            mPromotionDetail.setPromotionSeq(rppDetail.getPromotionSeq());
            mPromotionDetail.setPromotionId(rppDetail.getPromotionId());
            mPromotionDetail.setIsPromotion(rppDetail.getIsPromotion());
            if (rppDetail.getPromotionGoodsId() == null) {
                mPromotionDetail.setPromotionGoodsId(0L);
            } else {
                mPromotionDetail.setPromotionGoodsId(rppDetail.getId());
            }

            mPromotionDetail.setIsPresent(rppDetail.getIsPresent());
            if (rppDetail.getPresentGoodsId() == null) {
                mPromotionDetail.setPresentGoodsId(0L);
            } else {
                mPromotionDetail.setPresentGoodsId(rppDetail.getId());
            }

            // A missing promotion flag defaults to 0.
            if (mPromotionDetail.getIsPromotion() == null) {
                mPromotionDetail.setIsPromotion(0);
            }

            // The cost-contract fields are copied as they are. This overload does not run
            // removePromotionDetailsPropertyValue.
            mPromotionDetail.setIsCostcontract(rppDetail.getIsCostcontract());
            mPromotionDetail.setCostcontractId(rppDetail.getCostcontractId());
            mPromotionDetail.setCostcontractDetailId(rppDetail.getCostcontractDetailId());
            promotionDetails.add(mPromotionDetail);

        }

        saleBill.setPromotionDetails(promotionDetails);
    }

    /**
     * 检查待提交的促销单明细数据是否完整
     */
    public boolean checkDetailCanPush(List<SaleBillDetail> saleBillDetails) {
        // Returns true as soon as one detail qualifies. It returns false for a null or empty list,
        // or when no detail qualifies.
        boolean isCorrectData = false;
        if (saleBillDetails != null && !saleBillDetails.isEmpty()) {
            for (SaleBillDetail mDetail : saleBillDetails) {
                if (mDetail == null) {
                    continue;
                }
                // 非普通商品
                if (mDetail.getDetailAttachmentNum() != null) {
                    SalePromotionDetail mPromotionDetail = mDetail.getpDetail();
                    if (mPromotionDetail != null && mPromotionDetail.isSalePromotion()) {
                        isCorrectData = true;
                        break;
                    }
                } else { // 普通商品
                    // Ordinary goods qualify when the quantity is set and not negative, so 0
                    // passes, and isBack is null or 0.
                    if (mDetail.getQuantity() != null && mDetail.getQuantity() >= 0.0 && (mDetail.getIsBack() == null || mDetail.getIsBack() == 0)) {
                        isCorrectData = true;
                        break;
                    }
                }
            }
        }

        return isCorrectData;
    }
}
