/*
 * Adapts a list of string maps to a list view whose rows are vertical LinearLayouts, each holding
 * two TextViews filled from the map's title and content keys. A row handed back as convertView is
 * refilled rather than rebuilt.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 提醒列表: 每行显示标题(DialogUtils.TITLE)和内容(DialogUtils.CONTENT)
 */
public class MyArrayAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference rather than copied, so later changes show once the host calls
     * notifyDataSetChanged.
     */
    private final List<HashMap<String, String>> listData;

    public MyArrayAdapter(Context context, List<HashMap<String, String>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the views handed back for reuse are the rows this method created.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 6 dp converted to pixels at the device density.
            int padding = Utils.dip2px(context, 6);
            row.setPadding(padding, padding, padding, padding);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        // Child 0 takes the title and child 1 the content, matching the order in which the two
        // TextViews were added.
        HashMap<String, String> item = listData.get(position);
        ((TextView) row.getChildAt(0)).setText(item.get(DialogUtils.TITLE));
        ((TextView) row.getChildAt(1)).setText(item.get(DialogUtils.CONTENT));
        return row;
    }
}
