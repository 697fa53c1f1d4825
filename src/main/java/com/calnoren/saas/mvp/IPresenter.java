/*
 * Presenter lifecycle: attach a view, read it back, and detach it.
 */
package com.calnoren.saas.mvp;

/**
 * Presenter 基类
 */
public interface IPresenter<V> {

    void attachView(V view);

    V getView();

    void detachView();
}
