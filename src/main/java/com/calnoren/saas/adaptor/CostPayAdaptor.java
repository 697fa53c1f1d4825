/*
 * Expense list adapter using a ViewHolder: a new row caches its three TextViews in a holder stored
 * as the row's tag, and recycled rows reuse that holder instead of calling findViewById.
 * setDataList swaps the list but does not refresh; the caller must then call notifyDataSetChanged
 * for the ListView to show it.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.CostPay;

import java.util.List;

/**
 * 费用支出明细列表：费用类型、金额、备注
 */
public class CostPayAdaptor extends BaseAdapter {

    private Context context;
    private List<CostPay> dataList;

    public CostPayAdaptor(Context context, List<CostPay> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setDataList(List<CostPay> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list, also possible after setDataList(null), gives zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public CostPay getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_costpay_item, parent, false);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
            // The tag has to be set here because the else branch casts getTag to ViewHolder for
            // every recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CostPay costPay = getItem(position);
        holder.type.setText(costPay.getCostTypeName());
        // Only the amount goes through Utils.formatMoney; type and remark are shown as given.
        holder.amount.setText(Utils.formatMoney(costPay.getExpenditureAmount()));
        holder.remark.setText(costPay.getRemark());
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        TextView type;
        TextView amount;
        TextView remark;
    }
}
