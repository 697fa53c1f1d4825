/*
 * Binds Brand items to rows showing the brand name, caching each row's TextView in a ViewHolder
 * kept as the view's tag. setDataList only swaps the reference, so the caller must call
 * notifyDataSetChanged for the new list to appear.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Brand;

import java.util.List;

/**
 * 品牌选择列表：品牌名称
 */
public class SelectBrandAdaptor extends BaseAdapter {

    private Context context;
    private List<Brand> dataList;

    public SelectBrandAdaptor(Context context, List<Brand> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * A null list is accepted and counts as zero rows.
     */
    public void setDataList(List<Brand> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Brand getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The tag is set only here, on inflation, so the cast in the else branch always finds a
        // ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_brand_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Brand item = getItem(position);
        holder.name.setText(item.getName());
        return convertView;
    }

    /**
     * Static nested holder with one cached field, created once per inflated row.
     */
    private static class ViewHolder {
        TextView name;
    }
}
