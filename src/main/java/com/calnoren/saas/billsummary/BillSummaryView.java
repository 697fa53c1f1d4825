package com.calnoren.saas.billsummary;

import com.calnoren.common.base.BaseAppView;

/**
 * 单据汇总页：各单据类型标签上的数量
 */
public interface BillSummaryView extends BaseAppView {

    /**
     * 更新全部标签的单据数
     */
    void updateAllTabCount(BillCountBean report);

    /**
     * 更新一个标签的单据数
     */
    void updateSingleTabCount(int index, int totalCount);
}
