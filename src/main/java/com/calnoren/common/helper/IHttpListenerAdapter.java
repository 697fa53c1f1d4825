/*
 * Abstract IHttpListener in which each callback it implements has an empty body. A subclass
 * overrides only the callbacks it needs, such as onResponseSuccess, and the rest do nothing.
 */
package com.calnoren.common.helper;

import cn.memedai.okhttp.callback.IHttpListener;

/**
 * IHttpListener的空实现，只重写需要的回调
 */
public abstract class IHttpListenerAdapter<T> implements IHttpListener<T> {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onCacheSuccess(T cache, String cacheTime) {
    }

    @Override
    public void onResponseSuccess(T response) {
    }

    @Override
    public void onResponseError(String msg, String errorCode) {
    }

    @Override
    public void onNetworkUnavailable() {
    }

    @Override
    public void onNetworkError(String msg) {
    }

    @Override
    public void onPostExecute() {
    }
}
