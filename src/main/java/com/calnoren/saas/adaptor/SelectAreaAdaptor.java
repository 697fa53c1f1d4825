/*
 * Binds Area items to single-line rows showing the name. The TextView is cached in a ViewHolder
 * stored as the row's tag, so a recycled row skips findViewById. setDataList swaps the backing
 * list but does not redraw, so the caller must call notifyDataSetChanged afterwards.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Area;

import java.util.List;

/**
 * 区域选择列表：区域名称
 */
public class SelectAreaAdaptor extends BaseAdapter {

    private Context context;
    private List<Area> dataList;

    public SelectAreaAdaptor(Context context, List<Area> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Replaces only the reference; a null list then shows as empty.
     */
    public void setDataList(List<Area> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Area getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder and tag are created together, only on inflation, so every view reaching the else
        // branch already carries a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_area_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Area item = getItem(position);
        holder.name.setText(item.getName());
        return convertView;
    }

    /**
     * Static so it keeps no reference to the adapter; there is one per inflated row.
     */
    private static class ViewHolder {
        TextView name;
    }
}
