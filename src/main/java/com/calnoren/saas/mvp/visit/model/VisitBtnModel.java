/*
 * Describes one visit quick-action button: its label, target activity, bill type, consumer and
 * event-log category. Besides accessors, its only behaviour is logging a click under the
 * category's numeric value. It does not start the target activity itself.
 */
package com.calnoren.saas.mvp.visit.model;

import android.app.Activity;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.pojo.server.Consumer;

import java.util.HashMap;

/**
 * 点击按钮类，添加按钮名字和clazz,点击按钮之后要跳转的activity
 */

public class VisitBtnModel {

    /**
     * A null type is allowed; such buttons are never logged on click.
     */
    public VisitBtnModel(String name, Class targetActivity, int billType, Consumer consumer, VitBtnModelEventLog type) {
        this.name = name;
        this.targetActivity = targetActivity;
        this.billType = billType;
        this.mConsumer = consumer;
        this.type = type;
    }

    private String name;
    private Class targetActivity;
    private int billType; // 其值在Constants中定义
    private Consumer mConsumer;
    private VitBtnModelEventLog type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Consumer getConsumer() {
        return mConsumer;
    }

    /**
     * True only when the bill type equals the UPLOAD_GOODS value from Constants.BillType.
     */
    public boolean isUploadGoods() {
        return billType == Constants.BillType.UPLOAD_GOODS.getValue();
    }

    /**
     * The activity must be non-null when a type is set, because it supplies the event name.
     */
    public void onClick(Activity activity) {
        if (type != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type.getValue());
            EventLogUtils.addNormalEventValue(activity.getString(R.string.click_visit_quick), map);
        }
    }

    /**
     * The string values, not the enum order, are what reach the event log. For example, STOCK logs
     * "10".
     */
    public enum VitBtnModelEventLog {
        //销售
        SALE("1"),
        //销售单
        SALE_ORDER("2"),
        //退货
        REJECT("3"),
        //退货单
        REJECT_ORDER("4"),
        //收款
        PAID("5"),
        //预售
        PREORDER("6"),
        //预存款
        PREPAY("7"),
        //费用
        COST("8"),
        //费用合同
        COST_AGREEMENT("9"),
        //盘点
        STOCK("10"),
        //出货明天
        GOOD_REPORT("11"),
        //借货单
        LOAN_BILL("12"),
        //归还单
        BACK_BILL("13");
        private final String value;

        public final String getValue() {
            return value;
        }

        VitBtnModelEventLog(String value) {
            this.value = value;
        }
    }
}
