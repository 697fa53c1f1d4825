/*
 * Binds Route items to rows showing the route name, reusing the area row layout and its tv_name
 * field. There is no holder, so the TextView is found by id on each bind.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Route;

import java.util.List;

/**
 * 路线选择列表：路线名称
 */
public class SelectRouteAdapter extends BaseAdapter {

    private List<Route> dataList;
    private Context context;

    /**
     * Takes the list first and the context second, unlike most adapters here.
     */
    public SelectRouteAdapter(List<Route> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Route getItem(int position) {
        // Expects 0 <= position < getCount(); a null list counts as 0 rows.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Shares the area item layout, so that layout must keep a tv_name TextView.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_area_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getName());
        return convertView;
    }
}
