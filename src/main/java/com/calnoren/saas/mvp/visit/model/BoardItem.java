/*
 * Holds one board entry's state: a permission flag, an event-log category, a target activity, a
 * date, a consumer and a key. onClick turns that state into navigation plus a click event. It
 * checks, in order, the activity, then the permission, then the target. A missing permission shows
 * a toast and stops. A missing target shows a "not supported" toast. Otherwise the target is
 * started with consumer extras, a visit flag and the date. Any click that gets past the permission
 * check is then logged with the category value when a category is set.
 */
package com.calnoren.saas.mvp.visit.model;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.pojo.server.Consumer;

import java.util.HashMap;

/**
 * 看板项的数据类
 */
public class BoardItem {

    /**
     * 是否有查看权限
     */
    private boolean hasRight = true;
    /**
     * 看板项的类型
     */
    private BoardEventLog type;

    /**
     * Gets has right.
     *
     * @return the has right
     */
    public boolean isHasRight() {
        return hasRight;
    }

    /**
     * Sets has right.
     *
     * @param hasRight the has right
     */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public BoardEventLog getType() {
        return type;
    }

    public void setType(BoardEventLog type) {
        this.type = type;
    }

    /**
     * Each constant carries a numeric string that is sent as the "type" entry of the board click
     * event, so it does not depend on enum order.
     */
    public enum BoardEventLog {
        //上次拜访
        LAST_VISIT("1"),
        //上次销售
        LAST_SALE("2"),
        //欠款
        CONSUMER_DEBT("3"),
        //预存款
        CONSUMER_PREPAY("4"),
        //处理预售单
        PRE_ORDER_BILL("5"),
        //费用合同
        COST_CONTRACT("6"),
        //红包
        RED_ENVELOPE("7");

        private final String value;

        public final String getValue() {
            return value;
        }

        BoardEventLog(String value) {
            this.value = value;
        }
    }

    /**
     * 目标Activity：点击之后跳转的页面
     */
    private Class targetActivity;
    /**
     * 跳转时传给目标页面的日期
     */
    private String date;
    /**
     * 客户信息
     */
    private Consumer consumer;
    /**
     * 标识key
     */
    private String key;

    public Class getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class targetActivity) {
        this.targetActivity = targetActivity;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 点击事件
     */
    public void onClick(Activity activity) {
        // Both the Intent and getString need the activity, so a null activity makes the click a
        // complete no-op.
        if (activity == null) {
            return;
        }
        // The return comes before the logging block, so clicks without permission are never
        // recorded as board clicks.
        if (!isHasRight()) {
            ToastUtils.showShort(R.string.no_check_permission);
            return;
        }
        //如果目标activity为空的话就提示不支持
        if (targetActivity == null) {
            ToastUtils.showShort(R.string.not_support);
        } else {
            Intent intent = new Intent(activity, targetActivity);
            // Consumer extras are only added when a consumer is set. The id goes in twice: once as
            // a number under "consumerId" and once as a String under "CURENT_CUSTOMER_ID".
            if (consumer != null) {
                intent.putExtra("consumerId", consumer.getId());
                intent.putExtra("consumerName", consumer.getName());
                intent.putExtra("settleConsumerId", consumer.getSettleConsumerId());
                intent.putExtra("settleConsumerName", consumer.getSettleConsumerName());
                intent.putExtra("CURENT_CUSTOMER_ID", String.valueOf(consumer.getId()));
            }
            intent.putExtra("isFromVisit", true);
            // The date is passed as-is, so the target receives null under "DateTime" when no date
            // was set.
            intent.putExtra("DateTime", date);
            activity.startActivity(intent);
        }

        // This runs after both the launch branch and the "not supported" toast, so both are
        // logged. For example, RED_ENVELOPE adds type "7".
        if (type != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type.getValue());
            EventLogUtils.addNormalEventValue(activity.getString(R.string.click_board), map);
        }
    }
}
