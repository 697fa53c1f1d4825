/*
 * Single-method callback that reports the selected page as an int.
 */
package com.calnoren.saas.mvp;

/**
 * 页面选中回调
 */
public interface OnPageSelectListener {

    void select(int sel);
}
