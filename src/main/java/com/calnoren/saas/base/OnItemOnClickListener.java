/*
 * Receives the clicked ActionItem together with its position in the menu.
 */
package com.calnoren.saas.base;

import com.calnoren.saas.view.ActionItem;

/**
 * 弹出菜单的菜单项点击监听
 */
public interface OnItemOnClickListener {
    void onItemClick(ActionItem item, int position);
}
