/*
 * Binds Dict entries to rows showing each entry's dict value, with a ViewHolder tag caching the
 * TextView. The list can be swapped through setDataList, which does not refresh the view by
 * itself.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Dict;

import java.util.List;

/**
 * 字典选择列表：字典值
 */
public class SelectDictAdaptor extends BaseAdapter {

    private Context context;
    private List<Dict> dataList;
    private int dicttype;

    public SelectDictAdaptor(Context context, List<Dict> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * 字典类型（列表所属的字典）
     */
    public void setDicttype(int dicttype) {
        this.dicttype = dicttype;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards, and null shows as empty.
     */
    public void setDataList(List<Dict> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Dict getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created and tagged only on inflation, so recycled rows always carry one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_dict_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Dict item = getItem(position);
        // The row text is the value, not any key or code of the entry.
        holder.name.setText(item.getDictvalue());
        return convertView;
    }

    /**
     * Static holder caching the single TextView of a row.
     */
    private static class ViewHolder {
        TextView name;
    }
}
