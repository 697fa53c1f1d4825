/*
 * Declares the operations a sale-bill editing presenter offers: init, clear, modify and submit the
 * bill, reverse a bill with results sent to a Handler, check for a draft, print, and delete.
 */
package com.calnoren.saas.mvp.bill;

import android.os.Handler;

/**
 * 修改销售单的presenter
 */
public interface IModifyBillPresenter {

    /**
     * 初始化销售单
     */
    void initBill();

    /*
     * 清空销售单
     */
    void clearBill();

    /*
     * 修改销售单
     */
    void modifyBill();

    /**
     * 提交销售单
     */
    void submitBill(String deliveryTime, String shopNo, String paywayNo, String payAmount,
                    String billTotalAmount, String remark, String deliverId);

    /**
     * 销售单红冲
     * @param orgBillNo 需要红冲的单号
     * @param handler   回调
     */
    void redDash(String orgBillNo, Handler handler);

    boolean hasDraft();

    void print();

    void deleteBill();
}
