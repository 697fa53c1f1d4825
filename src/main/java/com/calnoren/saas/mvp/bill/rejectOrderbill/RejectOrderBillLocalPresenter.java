/*
 * Backs the reject-order bill screen with the local database. The constructor hands the view to
 * the base presenter, keeps its own typed reference, then fetches the promotion-detail,
 * bill-detail and bill DAOs from the shared DAO session. The bill operations return fixed results:
 * null from getNewDetailAttachmentNum and deleteDetailAttachment, and false from hasDraft.
 */
package com.calnoren.saas.mvp.bill.rejectOrderbill;

import android.os.Handler;

import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.List;

public class RejectOrderBillLocalPresenter extends RejectOrderBillContract.PresenterInterface {

    private static final String TAG = "RejectOrderBillLocalPresenter";

    private RejectOrderBillContract.View mView;

    private SalePromotionDetailDao salePromotionDetailDao;
    private SaleBillDetailDao mSaleBillDetailDao;
    private SaleBillDao mSaleBillDao;


    public RejectOrderBillLocalPresenter(RejectOrderBillContract.View view) {
        super(view);
        this.mView = view;
        // initDao runs after super(view), so all three DAO fields are set before the constructor
        // returns, and all come from the same session object.
        initDao();
    }

    private void initDao() {
        DaoSession daoSession = DaoSessionUtil.getDaoSession();
        salePromotionDetailDao = daoSession.getSalePromotionDetailDao();
        mSaleBillDetailDao = daoSession.getSaleBillDetailDao();
        mSaleBillDao = daoSession.getSaleBillDao();
    }

    @Override
    public void initData(SaleBill saleBill) {
    }

    @Override
    public Long getNewDetailAttachmentNum() {
        // Callers get null here rather than a number, so they must check before unboxing or
        // comparing it.
        return null;
    }

    @Override
    public void submitBill(String customer, String salesMan, String remark, String deptId, String treaty, String linkman, String amounts) {

    }

    @Override
    public void redDash(String billNo, Handler handler) {

    }

    @Override
    public boolean hasDraft() {
        // Reports no saved draft for every bill, so callers will not offer to restore one.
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

    @Override
    public List<Long> deleteDetailAttachment(Long detailAttachmentNum) {
        return null;
    }


}
