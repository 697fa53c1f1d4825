/*
 * Shows a fixed array of labels as a multi-select list. Each row's number is its position plus
 * one, as a string, and tapping a row toggles that number in a list the caller owns. The list is
 * supplied through setTypes and changed in place, so the caller reads the picks straight from it.
 * Until it is set, rows show unticked and taps do nothing.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.saas.R;

import java.util.List;

/**
 * 按退货调拨的退货方式（可多选）：点一行选中/取消，选中的方式编号（第几行，从 1 起）记入 types
 */
public class MoveRejectAdapter extends BaseAdapter {

    private Context context;
    private int layoutId;
    private String[] items;
    /**
     * Shared with the caller; holds strings such as "1" and "3" when the first and third rows are
     * picked.
     */
    private List<String> types;

    public MoveRejectAdapter(Context context, int layoutId, String[] items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * 记录选中方式编号的列表
     */
    public void setTypes(List<String> types) {
        this.types = types;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // Position 0 maps to "1" and position 2 to "3"; being a String, it makes contains and
        // remove compare with equals, and remove takes the object overload rather than an index.
        final String type = String.valueOf(position + 1);
        final ImageView ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
        ((TextView) convertView.findViewById(R.id.tv_label)).setText(getItem(position));
        ivSelected.setVisibility(types != null && types.contains(type) ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(v -> {
            if (types == null) {
                return;
            }
            if (types.contains(type)) {
                types.remove(type);
            } else {
                types.add(type);
            }
            // Redraws all rows so this row's tick reflects the toggled membership.
            notifyDataSetChanged();
        });
        return convertView;
    }
}
