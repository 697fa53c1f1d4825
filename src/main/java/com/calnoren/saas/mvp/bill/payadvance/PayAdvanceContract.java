/*
 * Contract for the advance payment bill screen. The presenter takes customer, account and
 * payment-method choices, submits the bill, and handles red-dash and copy. The view shows the
 * bill, refreshes the amount for each account and reports upload results. The three Long constants
 * are button ids checked against permissions.
 */
package com.calnoren.saas.mvp.bill.payadvance;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.bill.IModifyBillPresenter;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.view.ActionItem;

import java.util.List;

/**
 * 预收款单契约
 */
public interface PayAdvanceContract extends IMvpBaseContract {

    /**
     * 预收款单(权限 48)的按钮id: 打印、红冲、删除
     */
    Long PRINT_RIGTHT_ID = 191L;
    Long RED_DASH = 192L;
    Long DELETE = 193L;

    interface View extends IMVPBaseView {
        void showTips(int msgId);

        void exitActivity();

        void showGetBillFail(String tipsMsg);

        void getPayAdvanceBillSuc(PayAdvance payAdvance);

        void initLocalBill(PayAdvance payAdvance);

        void updateConsumerText(String customerId, String customerName);

        /**
         * @return 界面是否接受该账户
         */
        boolean updateLastAccountName(String accountName);

        void setPrePayAccountName(String accountName);

        void clearPayMethod();

        void addCashPayMethod(String accountName);

        void addBankPayMethod(String accountName);

        void addOtherPayMethod(String accountName);

        void showSubmitNoticeDialog();

        void uploadBillSuc();

        void startLocation();

        void uploadBillFail(String falseTips);

        void startPrintBill(boolean isNeedFinish);

        /**
         * Each account row update takes the account name and the amount as strings.
         */
        void updateCashAccountItem(String curAccountName, String accountAmount);

        void updateBankAccountItem(String curAccountName, String accountAmount);

        void updateOtherAccountItem(String curAccountName, String accountAmount);

        void onClearbillSuc(PayAdvance payAdvance);
    }

    interface PresenterInterface extends IModifyBillPresenter {
        boolean isDisAcountOpen();

        void onSelectCustomer(String consumerId, String consumerName);

        void onSelectAccount(String jsonSelectedAccountIds);

        void onSelectPayMethod(String jsonSelectedAccountIds);

        /**
         * The six amounts arrive as raw strings, so parsing and checking them happens in the
         * implementation.
         */
        void onSubmitClick(String prepayAmount, String discountAmount, String debtAmount, String cashAmount, String bankAmount, String otherAmount);

        void updateAccounts();

        boolean copyOnRedDashed();

        Long getRedFlag();

        PayAdvance getPayAdvanceBill();

        boolean canModify();

        boolean isShowDisAccount();

        void updateRedFlag();

        /**
         * keepToData takes seven amount strings in a different order from onSubmitClick, so
         * callers must follow each signature's own parameter order.
         */
        void keepToData(String amountCollected, String prepaysStringAmount, String prepayDebt, String disAccountAmount,
                        String bankAmount, String cashAmount, String otherAmount);

        List<ActionItem> getShowActionList();

        Long getBillId();
    }
}
