/*
 * Adapter over a string array that shows each label with a check icon. The icon is visible only on
 * the row whose one-based position matches the bill type cached in AppCache. getView inflates a
 * row only when no recycled one is given, but looks up its child views on every call.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;

public class SupplementAdapter extends ArrayAdapter {

    private String[] mItems = null;
    private Context mContext = null;

    ViewHolder viewHolder;

    public SupplementAdapter(Context context, int textViewResourceId, Object[] mItems) {
        super(context, textViewResourceId, mItems);
        // The array given to the superclass is cast here, so callers must pass a real String[];
        // any other array type throws ClassCastException.
        this.mItems = (String[]) mItems;
        this.mContext = context;
    }

    public int getCount() {
        if (mItems == null) {
            return 0;
        } else {
            return mItems.length;
        }
    }

    public String getItem(int position) {
        if (mItems == null) {
            return null;
        } else {
            return mItems[position];
        }
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView tvLabel;
        ImageView ivSelected;
        LinearLayout llSelect;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call and is not stored in the tag, so it only groups the
        // lookups below.
        viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_supplement_item, parent, false);
        }

        viewHolder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
        viewHolder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
        viewHolder.llSelect = (LinearLayout) convertView.findViewById(R.id.ll_select);

        // Position 0 matches bill type "1" and position 2 matches "3", because the comparison adds
        // one to the position.
        String goodInfo = getItem(position);
        viewHolder.tvLabel.setText(goodInfo);

        //show the selected icon if this item is the current bill type,
        //otherwise set the icon invisible
        if (AppCache.getFastMoveBillType().equals(String.valueOf(position + 1))) {
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSelected.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
