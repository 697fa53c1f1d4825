/*
 * Reuses the given-goods grouped display unchanged for returned goods: same layout, same map keys
 * and the same rule for telling header rows from goods rows.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 今日总结的退货商品：与赠品同样按分类分组显示
 */
public class TodaySummaryReturnGoodsAdaptor extends TodaySummaryGivenGoodsAdaptor {

    public TodaySummaryReturnGoodsAdaptor(Context context, List<Map<String, String>> dataList) {
        super(context, dataList);
    }
}
