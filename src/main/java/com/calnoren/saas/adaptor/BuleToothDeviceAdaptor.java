/*
 * ListView adapter that puts each prebuilt String into one TextView. The adapter does no parsing,
 * so the row shows whatever text the caller assembled. A null list gives no rows.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;

import java.util.List;

/**
 * 蓝牙设备列表：每行为 "设备名\n地址 配对状态"
 */
public class BuleToothDeviceAdaptor extends BaseAdapter {

    private Context context;
    private List<String> dataList;

    public BuleToothDeviceAdaptor(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_bluetooth_device_item, parent, false);
        }
        String item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item);
        return convertView;
    }
}
