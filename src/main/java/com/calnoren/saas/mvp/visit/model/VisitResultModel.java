/*
 * Holds the data for one visit result row shown by VisitResultAdapter: label text, bill figures, a
 * target activity class, click and right flags, and a VisitResultEventLog type. VisitResultAdapter
 * reads only the item text and canClick. onClick logs an event through EventLogUtils, whose "type"
 * value is the enum constant's string code.
 */
package com.calnoren.saas.mvp.visit.model;

import android.app.Activity;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.EventLogUtils;

import java.util.HashMap;

public class VisitResultModel {

    /**
     * Each constant carries a fixed string code, "1" through "12" in declaration order. onClick
     * logs this code, not the constant's name or ordinal.
     */
    public enum VisitResultEventLog {
        SALE_RESULT("1"),
        SALE_ORDER_RESULT("2"),
        REJECT_RESULT("3"),
        REJECT_ORDER_RESULT("4"),
        PAID_RESULT("5"),
        PREORDER_RESULT("6"),
        PREPAY_RESULT("7"),
        COST_RESULT("8"),
        COST_AGREEMENT_RESULT("9"),
        STOCK_RESULT("10"),
        GOOD_REPORT_RESULT("11"),
        NO_REPORT_GOODS("12");

        private final String value;

        public final String getValue() {
            return value;
        }

        private VisitResultEventLog(String value) {
            this.value = value;
        }
    }

    /**
     * Boxed Double, so billAmount is null until set, while billCount and billType start at 0.
     */
    private Double billAmount;
    private int billCount;
    private int billType;
    private String item;
    /**
     * A raw Class with no type bound, so any class can be stored.
     */
    private Class targetActivity;
    private VisitResultEventLog type;
    /**
     * By default a model has no right and is clickable, so a model built without setters shows an
     * arrow and accepts taps in VisitResultAdapter.
     */
    private boolean hasRight = false;
    private boolean canClick = true;


    public VisitResultEventLog getType() {
        return type;
    }

    public void setType(VisitResultEventLog type) {
        this.type = type;
    }

    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }


    public Double getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(Double billAmount) {
        this.billAmount = billAmount;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }


    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Class getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class targetActivity) {
        this.targetActivity = targetActivity;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void onClick(Activity activity) {
        // With no type, nothing is logged. The event name comes from the activity's
        // click_visit_result string, and the map holds one entry; for example, STOCK_RESULT logs
        // type "10".
        if (type != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type.getValue());
            EventLogUtils.addNormalEventValue(activity.getString(R.string.click_visit_result), map);
        }
    }
}
