/*
 * Callbacks for a tap or long press on a bill row, given the row's position and its SaleBill.
 */
package com.calnoren.saas.billsummary;

import com.calnoren.saas.pojo.server.SaleBill;

/**
 * 单据汇总列表中一行的点击/长按
 */
public interface BillSummaryItemListener {

    void onBillItemClick(int position, SaleBill saleBill);

    void onBillItemLongClick(int position, SaleBill saleBill);
}
