/*
 * Base presenter for editing sale bills. It leaves the bill operations abstract and implements
 * remembering the deliveryman for the day. keepDeliverMan stores today's date followed by the
 * chosen deliveryman's id in SharedPreferences, under a key chosen by bill type. updateDiverMan
 * later reads that value back and fetches the deliveryman list from SaleBillService. It fills the
 * matching id into a bill that has no deliveryman yet and tells the view. mDeliverymanList caches
 * the last fetched list. Both updateDiverMan and getDeliverManFromServer write it, and
 * getDeliverManFromServer reads it to avoid refetching.
 */
package com.calnoren.saas.mvp.bill;

import android.os.Handler;
import android.os.Message;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SaleBillService.Deliveryman;

import java.util.List;

public abstract class AbsModifySaleBillPresenter implements InterfaceSaleBillPresenter {

    private AbsBillView mAbsBillView;
    /**
     * Assigned inside handler callbacks. It stays null until a GETDELIVERYMAN_OK message arrives.
     */
    private List<Deliveryman> mDeliverymanList;

    public AbsModifySaleBillPresenter(AbsBillView view) {
        this.mAbsBillView = view;
    }

    @Override
    public abstract void initBill();

    @Override
    public abstract void clearBill();

    @Override
    public abstract void modifyBill();

    @Override
    public abstract List<Long> deleteDetailAttachment(Long detailAttachmentNum);

    @Override
    public abstract Long getNewDetailAttachmentNum();

    @Override
    public abstract void submitBill(String deliveryTime, String shopNo, String paywayNo, String payAmount, String billTotalAmount, String mTaxAmount, String billRemark);

    @Override
    public abstract void redDash(String type, Handler handler);

    @Override
    public abstract boolean hasDraft();

    @Override
    public abstract void print();

    @Override
    public abstract void deleteBill();

    /**
     * 更新配送员
     */
    public void updateDiverMan(final SaleBill bill) {
        if (bill == null || mAbsBillView == null) {
            return;
        }
        // Both restoring and saving are skipped entirely unless the company config enables
        // delivery.
        if (!AppCache.getInstance().getCompanyConfig().isShowDelivery()) {
            return;
        }

        // The key is empty for any bill type other than ORDER and REJECTED_ORDER, so nothing is
        // restored for those bills.
        final String key = getSaleDeliverKey(bill);
        if (StringUtils.isEmpty(key)) {
            return;
        }
        String deliverName =
                SharedPreferenceUtil.getString(MainApplication.getContext(), key, "");
        String todayDate = Utils.getTodayDate2();
        // The stored value is today's date string followed by the id. A value saved on an earlier
        // day does not start with today's string, so it is ignored and the restore expires at the
        // day change.
        if (StringUtils.isEmpty(deliverName) || !deliverName.startsWith(todayDate)) {
            return;
        }

        // Strips the date prefix. For example, a stored value "<today>42" leaves deliverId "42".
        final String deliverId = deliverName.substring(todayDate.length(), deliverName.length());

        // Fills only a bill with no deliveryman name yet, so a choice already on the bill is never
        // overwritten.
        if (StringUtils.isEmpty(bill.getDeliverName()) && StringUtils.isNotEmpty(deliverId)) {
            mAbsBillView.showLoading();
            SaleBillService.getInstance()
                    .getDeliveryman(
                            new CommonHandler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // Runs for every message, so it always pairs with the
                                    // showLoading call above, whatever the result.
                                    mAbsBillView.hideLoading();
                                    switch (msg.what) {
                                        case Integer.MIN_VALUE:
                                            break;
                                        case SaleBillService.GETDELIVERYMAN_OK:
                                            if (msg.obj != null) {
                                                mDeliverymanList = (List<Deliveryman>) msg.obj;
                                                if (mDeliverymanList != null && !mDeliverymanList.isEmpty()) {
                                                    for (Deliveryman deliveryman : mDeliverymanList) {
                                                        if (deliveryman != null) {
                                                            // The ids are compared as strings because the stored
                                                            // id was saved by text concatenation.
                                                            String id = String.valueOf(deliveryman.getId());
                                                            if (deliverId.equals(id)) {
                                                                bill.setDeliverId(deliveryman.getId());
                                                                bill.setDeliverName(deliveryman.getName());
                                                                mAbsBillView.updateDeliverMan(bill);
                                                                // Stops at the first deliveryman whose id matches.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                    // Clears any queued messages on this handler with the same
                                    // what and obj.
                                    removeMessages(msg.what, msg.obj);
                                }
                            });
        }
    }

    /**
     * 从服务端获取配送员数据，并且显示dialog
     */
    public void getDeliverManFromServer() {
        // Uses the cached list when it is non-empty. Otherwise it fetches, and only a
        // GETDELIVERYMAN_OK reply opens the dialog; other replies are dropped.
        if (mDeliverymanList != null && !mDeliverymanList.isEmpty()) {
            mAbsBillView.showDeliverymanDialog(mDeliverymanList);
        } else {
            SaleBillService.getInstance()
                    .getDeliveryman(
                            new CommonHandler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case SaleBillService.GETDELIVERYMAN_OK:
                                            // Caches whatever the reply carried. A null or empty
                                            // result makes the next call fetch again.
                                            mDeliverymanList = (List<Deliveryman>) msg.obj;
                                            mAbsBillView.showDeliverymanDialog(mDeliverymanList);

                                            break;
                                    }
                                    removeMessages(msg.what, msg.obj);
                                }
                            });
        }
    }

    /**
     * 配送员Id和日期保存，下次配送员自动填写
     */
    public void keepDeliverMan(SaleBill bill) {
        if (bill == null) {
            return;
        }
        if (!AppCache.getInstance().getCompanyConfig().isShowDelivery()) {
            return;
        }

        final String deliverManKey = getSaleDeliverKey(bill);
        if (StringUtils.isEmpty(deliverManKey)) {
            return;
        }
        // A bill with no deliveryman id or name removes the stored value, so the next bill of that
        // type is not prefilled.
        if (bill.getDeliverId() == null || StringUtils.isEmpty(bill.getDeliverName())) {
            SharedPreferenceUtil.remove(MainApplication.getContext(), deliverManKey);
        } else {
            // Concatenates today's date string and the id. updateDiverMan relies on this exact
            // prefix layout when it reads the value back.
            String deliverName = Utils.getTodayDate2() + bill.getDeliverId();
            SharedPreferenceUtil.putString(MainApplication.getContext(), deliverManKey, deliverName);
        }
    }

    /**
     * Maps an order bill to "SALE_DELIVER_MAN" and a rejected order bill to "REJECT_DELIVER_MAN".
     * Any other type, or null, gives "", which both callers treat as "do not remember".
     */
    private String getSaleDeliverKey(SaleBill bill) {
        if (bill == null) {
            return "";
        }

        String deliverManKey = "";
        if (bill.getType() == Constants.BillType.ORDER.getValue()) {
            deliverManKey = "SALE_DELIVER_MAN";
        } else if (bill.getType() == Constants.BillType.REJECTED_ORDER.getValue()) {
            deliverManKey = "REJECT_DELIVER_MAN";
        }
        return deliverManKey;
    }
}
