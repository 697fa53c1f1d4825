/*
 * Binds Group items to rows showing the group name, caching the TextView in a ViewHolder stored as
 * the row's tag. setDataList only swaps the reference, so the caller follows it with
 * notifyDataSetChanged.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Group;

import java.util.List;

/**
 * 客户分组选择列表：分组名称
 */
public class SelectGroupAdaptor extends BaseAdapter {

    private Context context;
    private List<Group> dataList;

    public SelectGroupAdaptor(Context context, List<Group> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Null is accepted and makes getCount return 0.
     */
    public void setDataList(List<Group> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Group getItem(int position) {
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
            // The holder is created and tagged only on inflation, so every recycled row reaching
            // the else branch already has one.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Group item = getItem(position);
        holder.name.setText(item.getName());
        return convertView;
    }

    /**
     * Static holder with the one cached field of a row.
     */
    private static class ViewHolder {
        TextView name;
    }
}
