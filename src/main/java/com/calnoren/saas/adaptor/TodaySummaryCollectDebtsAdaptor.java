/*
 * Shows one row per collection bill of today's summary from string maps, where each map is either
 * a debt collection or a prepayment, told apart by whether it has a paidAmount key. getView picks
 * the keys for the three amount slots from that flag and formats each through amount, while name,
 * bill number and time are shown as given. setDataList swaps the backing list without refreshing
 * the view.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;

import java.util.HashMap;
import java.util.List;

/**
 * 今日总结的收欠款（或预收款）单据：客户、单号、时间、收款金额和欠款/预收信息
 */
public class TodaySummaryCollectDebtsAdaptor extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> dataList;

    public TodaySummaryCollectDebtsAdaptor(Context context, List<HashMap<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * 替换数据，调用方再 notifyDataSetChanged
     */
    public void setDataList(List<HashMap<String, String>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_todaysummary_collectdebts_item, parent, false);
        }
        HashMap<String, String> item = getItem(position);
        // The key's presence, not its value, decides: a map holding paidAmount even as an empty
        // string is treated as a prepayment.
        boolean isPrepay = item.containsKey("paidAmount");
        setText(convertView, R.id.tvConsumerName, item.get("name"));
        setText(convertView, R.id.tvOrderNo, item.get("billNo"));
        setText(convertView, R.id.tvTime, item.get("workTime"));
        // Prepayment rows fill the three amount slots from paidAmount, prepayAmount and
        // prepayLeftAmount; debt rows use leftAmount, paidDebtTotalAmount and
        // paidDebtPrepayAmount, in the same slot order.
        setText(convertView, R.id.tvAmount, amount(item.get(isPrepay ? "paidAmount" : "leftAmount")));
        setText(convertView, R.id.tv_debt_orign_total_amount, amount(item.get(isPrepay ? "prepayAmount" : "paidDebtTotalAmount")));
        setText(convertView, R.id.tv_prepayAmount, amount(item.get(isPrepay ? "prepayLeftAmount" : "paidDebtPrepayAmount")));
        return convertView;
    }

    private void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * 金额保留两位并加千分位，空时为 0.00
     */
    private String amount(String str) {
        // Non-empty text goes through NumberUtils.parseDouble before formatting, so what a
        // non-numeric string shows depends on that helper.
        return StringUtils.isNotEmpty(str) ? NumberUtils.formatMin2WithSeparator(NumberUtils.parseDouble(str)) : "0.00";
    }
}
