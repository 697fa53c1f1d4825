/*
 * Base for adapter items, carrying the view type the adapter reads; it defaults to CONTENT_LAYOUT.
 */
package com.calnoren.saas.mvp;

public abstract class AbsRecycleItemData{

    private int itemType = AbsBaseRecylerViewAdapter.CONTENT_LAYOUT; // 默认为CONTENT_LAYOUT 类型

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
