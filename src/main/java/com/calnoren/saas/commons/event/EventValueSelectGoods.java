/*
 * Collects the category, add action and goods count for a goods-selection analytics event and
 * turns them into a string map, leaving out any value that was not set.
 */
package com.calnoren.saas.commons.event;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加商品统计: 分类, 添加方式, 商品数
 */
public class EventValueSelectGoods extends BaseValue {

    private final int billType;
    private String category;
    private String action;
    /**
     * -1 marks the count as unset; only values of zero or more are reported.
     */
    private int goodsNum = -1;

    public EventValueSelectGoods(int billType) {
        this.billType = billType;
    }

    /**
     * Each setter returns this so calls chain; calling a setter again replaces the earlier value.
     */
    public EventValueSelectGoods addCategoryAndAction(String category, String action) {
        this.category = category;
        this.action = action;
        return this;
    }

    public EventValueSelectGoods addGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
        return this;
    }

    @Override
    Map<String, String> packageScenesValue() {
        Map<String, String> params = new HashMap<>();
        String billStr = getBillType(billType);
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put("action", action);
            // The action is also stored under a bill-specific key: when getBillType returns
            // "order" and the action is "scan", the map holds action=scan and bill_order=scan.
            // Without a valid bill type only the plain action key is written.
            if (!TextUtils.isEmpty(billStr)) {
                params.put("bill_" + billStr, action);
            }
        }
        if (goodsNum >= 0) {
            params.put("goods_num", String.valueOf(goodsNum));
        }
        return params;
    }
}
