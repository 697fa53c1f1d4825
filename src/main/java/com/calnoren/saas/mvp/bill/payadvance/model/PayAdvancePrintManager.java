/*
 * Builds the printable text rows for one pay-advance bill. getPrintData clears and refills a
 * single row list on each call. It appends format commands, the company title, bill type with
 * state, number, consumer, prepay account and amount, an optional remark, payment lines inside
 * dividers, a date, print time and count, and the salesman line. The same list instance is
 * returned each time, so a later call overwrites rows a caller still holds.
 */
package com.calnoren.saas.mvp.bill.payadvance.model;

import android.content.Context;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AbsPrintManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.PrintDataBuildUtils;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.PayAdvance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayAdvancePrintManager extends AbsPrintManager {

    private PayAdvance mPayAdvanceBill;

    /**
     * Reused across calls. CopyOnWriteArrayList lets a reader iterate over it without
     * ConcurrentModificationException while it is refilled.
     */
    private List<String> m_lstPrintRows = new CopyOnWriteArrayList<>();

    public PayAdvancePrintManager(BaseActivity activity, PayAdvance bill) {
        super(activity);
        mPayAdvanceBill = bill;
    }

    @Override
    public List<String> getPrintData() {
        // A missing bill yields null, not an empty list.
        if (mPayAdvanceBill == null) {
            return null;
        }
        Context context = MainApplication.getContext();
        // Clearing first keeps repeated prints from stacking duplicate rows.
        m_lstPrintRows.clear();

        // Font and alignment commands go first so they apply to every row after them.
        PrintDataBuildUtils.appendPrintRow(getM_cmdNormalFont(), m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(getM_cmdLeftAlign(), m_lstPrintRows);

        PrintDataBuildUtils.appendTitle(AppCache.getInstance().getPrintInfo().getCompName(), m_lstPrintRows,this);

        // State text comes from the parent helper using state, red flag and approve flag. intValue
        // needs a non-null red flag.
        String billState = pubGetBillState(Constants.BillType.PAY_ADVANCE.getValue(), 
                mPayAdvanceBill.getState(), 
                mPayAdvanceBill.getRedFlag().intValue(),
                mPayAdvanceBill.getApproveFlag());
        
        PrintDataBuildUtils.appendPrintRow(context.getResources().getString(R.string.bill_type,
                context.getResources().getString(R.string.label_paid_advanced_order), billState), m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(context.getString(R.string.bill_num_str_print, mPayAdvanceBill.getBillNo()), m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(context.getString(R.string.consumer_print, mPayAdvanceBill.getConsumerName()), m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(context.getString(R.string.paid_advanced_print, mPayAdvanceBill.getPrepayAccountName()),
                m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);

        // The prepay amount is always printed, unlike the optional lines below.
        PrintDataBuildUtils.appendPrintRow(context.getString(R.string.advanced_money_print,
                Utils.toFixed(mPayAdvanceBill.getPrepayAmount())), m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);

        // The remark row is skipped when the remark is null or empty.
        if (mPayAdvanceBill.getRemark() != null && mPayAdvanceBill.getRemark().length() > 0) {
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.text_all_remark_print, mPayAdvanceBill.getRemark()), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        }

        // The divider separates bill details from the amount section.
        m_lstPrintRows.add(PrintSettingManager.getInstance().getLine());

        // Null or zero amounts are skipped. A discount of 0.0 prints no row.
        if (mPayAdvanceBill.getDiscountAmount() != null && mPayAdvanceBill.getDiscountAmount() != 0) {
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.text_discount_print,
                    Utils.formatMoney(mPayAdvanceBill.getDiscountAmount())), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        }

        if (mPayAdvanceBill.getNowLeftAmount() != null && mPayAdvanceBill.getNowLeftAmount() != 0) {
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.text_debt_print,
                    Utils.formatMoney(mPayAdvanceBill.getNowLeftAmount())), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        }

        // A cash row needs both an account id and a non-zero amount. For example, 50 with no cash
        // account id prints nothing.
        if (mPayAdvanceBill.getCashAccountId() != null && mPayAdvanceBill.getCashAmount()!=null&& mPayAdvanceBill.getCashAmount() != 0) {
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.text_pay_cash_print,
                    Utils.formatMoney(mPayAdvanceBill.getCashAmount())), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        }

        if (mPayAdvanceBill.getBankAccountId() != null && mPayAdvanceBill.getBankAmount()!=null&&mPayAdvanceBill.getBankAmount() != 0) {
            // Bank and other payments share one label that carries the account name and the
            // amount.
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.lable_pay_print, mPayAdvanceBill.getBankAccountName(),
                    Utils.formatMoney(mPayAdvanceBill.getBankAmount())), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        }

        if (mPayAdvanceBill.getOtherAccountId() != null &&  mPayAdvanceBill.getOtherAmount()!=null&&mPayAdvanceBill.getOtherAmount() != 0) {
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.lable_pay_print, mPayAdvanceBill.getOtherAccountName(),
                    Utils.formatMoney(mPayAdvanceBill.getOtherAmount())), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        }

        m_lstPrintRows.add(PrintSettingManager.getInstance().getLine());

        // Approve time is preferred. When it is null or empty, the work time is printed under the
        // same label.
        if (mPayAdvanceBill.getApproveTime() != null && mPayAdvanceBill.getApproveTime().length() != 0) {
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.collect_money_date,
                    mPayAdvanceBill.getApproveTime()), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        } else {
            PrintDataBuildUtils.appendPrintRow(context.getString(R.string.collect_money_date,
                    mPayAdvanceBill.getWorkTime()), m_lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        }
        
        // Print time and count are looked up by bill number.
        PrintDataBuildUtils.appendPrintRow(PrintSettingManager.getInstance().getPrintDatetTimeAndCount(mPayAdvanceBill.getBillNo()), m_lstPrintRows);
        // The salesman line is built from operator name, phone and approve flag.
        PrintDataBuildUtils.appendPrintRow(getSaleManForPrint(mPayAdvanceBill.getWorkOperName(),
        		mPayAdvanceBill.getWorkOperPhone(), mPayAdvanceBill.getApproveFlag()), m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, m_lstPrintRows);
        
        // Returns the field itself, not a copy.
        return m_lstPrintRows;

    }

}
