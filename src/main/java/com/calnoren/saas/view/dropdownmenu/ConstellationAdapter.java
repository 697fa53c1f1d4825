/*
 * Fills a single-choice grid of strings in a drop-down menu. setCheckItem stores the chosen
 * position and refreshes all cells, and getView colours each cell by comparing its position with
 * that value.
 */
package com.calnoren.saas.view.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.commons.Utils;

import java.util.List;

/**
 * 下拉菜单里的格子单选，选中项以蓝底白字显示
 */
public class ConstellationAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference, not copied; changes to it need notifyDataSetChanged
     * to show.
     */
    private List<String> list;
    /**
     * -1 equals no position, so no cell is selected until setCheckItem.
     */
    private int checkItemPosition = -1;

    public ConstellationAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        // Only layout settings are applied when a view is created; text and colours are set on
        // every bind so a reused cell does not keep another cell's selected look.
        if (text == null) {
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(13);
            int pad = Utils.dip2px(context, 8);
            text.setPadding(0, pad, 0, pad);
        }
        text.setText(list.get(position));
        boolean checked = checkItemPosition == position;
        text.setTextColor(checked ? Color.WHITE : 0xFF333333);
        text.setBackgroundColor(checked ? 0xFF3F8CFF : 0xFFF2F2F2);
        return text;
    }
}
