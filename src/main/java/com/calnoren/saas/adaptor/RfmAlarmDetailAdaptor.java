/*
 * Binds RfmAlarm records to rows showing the consumer name, last visit and R value, each passed to
 * setText without formatting. The list is held by reference and has no setter, so the caller
 * changes it in place and notifies the adapter to refresh.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.RfmAlarm;

import java.util.List;

/**
 * 客户流失预警详情：客户、最近拜访时间、R 值（距上次下单的天数）
 */
public class RfmAlarmDetailAdaptor extends BaseAdapter {

    private Context context;
    private List<RfmAlarm> dataList;

    public RfmAlarmDetailAdaptor(Context context, List<RfmAlarm> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RfmAlarm getItem(int position) {
        // Expects 0 <= position < getCount(); with a null list the count is 0, so the list view
        // makes no calls here.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_rfmalarmdetail_item, parent, false);
        }
        // There is no view holder, so each bind looks the three TextViews up again by id in the
        // possibly recycled row.
        RfmAlarm alarm = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(alarm.getConsumerName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(alarm.getLastVisit());
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(alarm.getRvalue());
        return convertView;
    }
}
