/*
 * Binds NotificationRecord items to rows showing title, content and a receive time formatted as
 * year-month-day hour:minute. The title is drawn in fake bold while the record counts as unread.
 * getItem checks bounds and returns null for a missing list or an out-of-range position instead of
 * throwing.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.NotificationRecord;

import java.util.List;

/**
 * 通知记录列表：标题、内容和接收时间，未读的标题加粗
 */
public class NotificationRecordAdaptor extends BaseAdapter {

    private Context context;
    private List<NotificationRecord> dataList;

    public NotificationRecordAdaptor(Context context, List<NotificationRecord> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public NotificationRecord getItem(int position) {
        return position >= 0 && dataList != null && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_notification_record_item, parent, false);
        }
        // Every field is rewritten on each bind, the bold flag included, because convertView may
        // still hold another record's values. State null or 0 turns bold on; any other state turns
        // it off.
        NotificationRecord item = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(Utils.parseDate(item.getReceiverTime(), "yyyy-MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.tv_title)).getPaint().setFakeBoldText(item.getState() == null || item.getState() == 0);
        return convertView;
    }
}
