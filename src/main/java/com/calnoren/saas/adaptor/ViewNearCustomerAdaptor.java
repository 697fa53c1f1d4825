/*
 * Reuses SelectCoustomAdaptor for nearby customers, passing -1 as its third argument.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;

import com.calnoren.saas.pojo.server.Consumer;

import java.util.List;

/**
 * 附近客户列表：名称、联系人电话（点击拨号）、地址和距离；不打勾，不导航
 */
public class ViewNearCustomerAdaptor extends SelectCoustomAdaptor {

    public ViewNearCustomerAdaptor(Context context, List<Consumer> dataList) {
        super(context, dataList, -1);
    }

    /**
     * Replaces the inherited list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setDataList(List<Consumer> dataList) {
        this.dataList = dataList;
    }
}
