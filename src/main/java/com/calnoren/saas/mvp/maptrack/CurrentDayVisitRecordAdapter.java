package com.calnoren.saas.mvp.maptrack;

import android.content.Context;

import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.pojo.RouteStorePoint;

import java.util.List;

/**
 * 当日拜访详情：每条拜访记录一行
 */
public class CurrentDayVisitRecordAdapter extends IBaseRecylerViewAdapter<RouteStorePoint.ChildItem> {

    public CurrentDayVisitRecordAdapter(Context context, int layoutId, List<RouteStorePoint.ChildItem> list) {
        super(context, layoutId, list);
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder viewHolder, int position) {
        // RouteStorePoint.ChildItem 目前没有可显示的字段
    }
}
