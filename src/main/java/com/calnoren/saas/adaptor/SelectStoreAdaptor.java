/*
 * Binds Warehouse items to rows showing the warehouse name, caching each row's TextView in a
 * ViewHolder kept as the view's tag. setDataList swaps the list without redrawing, so
 * notifyDataSetChanged must follow.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Warehouse;

import java.util.List;

/**
 * 仓库选择列表：仓库名称
 */
public class SelectStoreAdaptor extends BaseAdapter {

    private Context context;
    private List<Warehouse> dataList;

    public SelectStoreAdaptor(Context context, List<Warehouse> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Replaces only the reference; a null list shows as empty.
     */
    public void setDataList(List<Warehouse> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Warehouse getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Holder creation and tagging happen only here, so the cast in the else branch always
            // finds a ViewHolder.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_stroe_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Warehouse item = getItem(position);
        holder.name.setText(item.getName());
        return convertView;
    }

    /**
     * Static holder caching the row's name TextView, one per inflated row.
     */
    private static class ViewHolder {
        TextView name;
    }
}
