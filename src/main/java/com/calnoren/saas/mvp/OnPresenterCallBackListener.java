/*
 * Model result callback in which only onStateSuccess is required; the before, fail and after hooks
 * do nothing by default.
 */
package com.calnoren.saas.mvp;

/**
 * Model 结果回调
 */
public abstract class OnPresenterCallBackListener {

    /**
     * 请求开始前
     */
    public void onResponseBefore(Object... args) {
    }

    public abstract void onStateSuccess(int state, Object... args);

    public void onStateFail(int state, Object... args) {
    }

    /**
     * 请求结束后
     */
    public void onResponseAfter(Object... args) {
    }
}
