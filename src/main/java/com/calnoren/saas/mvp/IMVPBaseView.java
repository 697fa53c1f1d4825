/*
 * Common contract for MVP screens: navigation to other activities, tip messages, and showing or
 * hiding a loading indicator.
 */
package com.calnoren.saas.mvp;

/**
 * MVP View层基类
 */
public interface IMVPBaseView {

    void startNewActivity(int requestCode, Object other);

    void startNewActivityForResult(Object params);

    void showTips(String tips);

    void showLoading();

    void hideLoading();
}
