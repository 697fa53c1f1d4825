/*
 * Callbacks from push-summary fragments to their host activity: tab title counts, the loading
 * animation, refreshing the wait-sale and submitted-sale pages, and switching the selected page.
 */
package com.calnoren.saas.mvp.push.model;

/**
 * 推送单汇总: fragment 通知 activity 更新标题数字、切换页面
 */
public interface UpdateFragment {

    void updateFragmentTitle(int noPushBillCount, int pushingBillCount, int pushedBillCount);

    void updateFragmentTitleByTab(int count, int tab);

    void showAnimationDialog();

    void dismissAnimationDialog(int tab);

    void updateWaitSaleFragment();

    void updateSubmitSaleFragment();

    int getNoPushBillCount();

    void setSelectFragment(int position);
}
