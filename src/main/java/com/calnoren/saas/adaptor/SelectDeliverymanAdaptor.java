/*
 * Binds SaleBillService.Deliveryman entries to rows showing name and phone, looking both TextViews
 * up by id on each bind. The list is fixed at construction, so the caller edits it in place and
 * notifies the adapter to refresh.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * 送货员选择列表：姓名、电话
 */
public class SelectDeliverymanAdaptor extends BaseAdapter {

    private Context context;
    private List<SaleBillService.Deliveryman> dataList;

    public SelectDeliverymanAdaptor(Context context, List<SaleBillService.Deliveryman> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public SaleBillService.Deliveryman getItem(int position) {
        // Expects 0 <= position < getCount(); a null list reports 0 rows, so this is not called
        // then.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled row is offered; both fields are overwritten below in
        // either case.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_deliveryman_item, parent, false);
        }
        SaleBillService.Deliveryman deliveryman = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(deliveryman.getName());
        ((TextView) convertView.findViewById(R.id.tv_tel)).setText(deliveryman.getPhone());
        return convertView;
    }
}
