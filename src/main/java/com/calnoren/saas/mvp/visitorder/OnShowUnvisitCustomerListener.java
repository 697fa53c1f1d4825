/*
 * Callback fired when the legend toggles whether long-unvisited customers are shown.
 */
package com.calnoren.saas.mvp.visitorder;

/**
 * 图例中切换是否显示久未拜访客户
 */
public interface OnShowUnvisitCustomerListener {

    void onShowUnvisitCustomer(boolean isShowUnvisitCustomer);
}
