/*
 * Server-side variant of the reject-order bill presenter. The constructor passes the view to the
 * base presenter and keeps a typed copy, and each override returns a fixed result.
 * getNewDetailAttachmentNum gives 0 on every call, and deleteDetailAttachment logs that no
 * deletion is needed and gives null.
 */
package com.calnoren.saas.mvp.bill.rejectOrderbill;

import android.os.Handler;

import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.List;

public class RejectOrderBillServerPresenter extends RejectOrderBillContract.PresenterInterface {

    private static final String TAG = "RejectOrderBillServerPresenter";
    private Long mMaxDetailAttachmentNum = 0L;

    private RejectOrderBillContract.View mView;


    public RejectOrderBillServerPresenter(RejectOrderBillContract.View view) {
        super(view);
        this.mView = view;
    }

    @Override
    public void initData(SaleBill saleBill) {

    }

    @Override
    public Long getNewDetailAttachmentNum() {
        // Every call returns 0, so repeated calls give the same number rather than a fresh one for
        // each new detail.
        return 0L;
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
     * Along with keepDeliverMan below, this overrides a deliveryman hook of the base presenter,
     * which the local presenter leaves as inherited.
     */
    @Override
    public void updateDiverMan(SaleBill saleBill) {

    }

    @Override
    public void keepDeliverMan(SaleBill saleBill) {

    }

    @Override
    public List<Long> deleteDetailAttachment(Long detailAttachmentNum) {
        Log.i(TAG, "do not need deleteDetailAttachment");
        // Null is returned rather than an empty list, so callers must null-check before iterating.
        return null;
    }
}
