/*
 * Binds KeyValue items to rows showing the name of each cost type, with a ViewHolder tag caching
 * the TextView across recycling. The list may be replaced through setDataList, which does not
 * refresh the view by itself, so notifyDataSetChanged must follow.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.KeyValue;

import java.util.List;

/**
 * 费用类型选择列表：类型名称
 */
public class SelectCostTypeAdaptor extends BaseAdapter {

    private Context context;
    private List<KeyValue> dataList;

    public SelectCostTypeAdaptor(Context context, List<KeyValue> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Only swaps the reference; null is accepted and shows as an empty list.
     */
    public void setDataList(List<KeyValue> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public KeyValue getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and stored as its tag; recycled rows fetch it
        // back instead of searching by id.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_costtype_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KeyValue item = getItem(position);
        holder.name.setText(item.getName());
        return convertView;
    }

    /**
     * Static, so each holder holds only the view it caches.
     */
    private static class ViewHolder {
        TextView name;
    }
}
