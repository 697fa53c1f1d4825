/*
 * Click callback keyed by an int type, with any number of extra arguments.
 */
package com.calnoren.saas.mvp;

/**
 * 控件点击回调(按类型)
 */
public interface OnIViewClickCallBackListener {

    void onIViewClick(int type, Object... objects);
}
