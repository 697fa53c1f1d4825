/*
 * Click callback that passes the clicked view and any number of extra arguments.
 */
package com.calnoren.saas.mvp;

import android.view.View;

/**
 * 控件点击回调
 */
public interface OnIViewClickListener {

    void onIViewClick(View view, Object... objects);
}
