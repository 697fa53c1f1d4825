/*
 * Fills a single-choice text list in a drop-down menu; setCheckItem stores the chosen position and
 * refreshes, and getView picks each row's text colour by comparing its position with it.
 */
package com.calnoren.saas.view.dropdownmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.commons.Utils;

import java.util.List;

/**
 * 下拉菜单里的单选列表，选中项文字高亮
 */
public class ListDropDownAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so the caller must notify after changing it.
     */
    private List<String> list;
    /**
     * -1 matches no row, so nothing is highlighted until setCheckItem.
     */
    private int checkItemPosition = -1;

    public ListDropDownAdapter(Context context, List<String> list) {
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
        if (text == null) {
            text = new TextView(context);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextSize(14);
            int pad = Utils.dip2px(context, 15);
            // Vertical padding is half the horizontal with integer division: 45 px gives 22 px top
            // and bottom.
            text.setPadding(pad, pad / 2, pad, pad / 2);
        }
        text.setText(list.get(position));
        // Set on every bind, so a reused row drops the highlight of the row it showed before.
        text.setTextColor(checkItemPosition == position ? 0xFF3F8CFF : 0xFF333333);
        return text;
    }
}
