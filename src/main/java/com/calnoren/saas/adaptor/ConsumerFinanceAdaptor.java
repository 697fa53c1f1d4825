/*
 * Receivables list adapter: each FinanceAccounts row shows the consumer id, the name and the debt
 * formatted by Utils.formatMoney. getItem is bounds-checked and returns null for out-of-range
 * positions. getView reads the list directly.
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
import com.calnoren.saas.pojo.server.FinanceAccounts;

import java.util.List;

/**
 * 客户应收款列表：客户编号、名称和欠款；header 之后的位置超出列表时 getItem 为 null
 */
public class ConsumerFinanceAdaptor extends BaseAdapter {

    private Context context;
    private List<FinanceAccounts> dataList;

    public ConsumerFinanceAdaptor(Context context, List<FinanceAccounts> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public FinanceAccounts getItem(int position) {
        // Example: with 3 items, getItem(-1) and getItem(3) return null instead of throwing.
        return position >= 0 && dataList != null && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_consumer_finance_item, parent, false);
        }
        FinanceAccounts item = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_consumerId)).setText(String.valueOf(item.getConsumerId()));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(Utils.formatMoney(item.getDebtAmount()));
        return convertView;
    }
}
