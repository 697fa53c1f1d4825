/*
 * Lists today's sale collection bills from string maps in item_todaysummary_detail, the same
 * layout as the return bill list. Besides customer, bill number, paid amount and time, it fills
 * four labelled amount slots for sale total, prepayment, debt and pre-order amount, and hides slot
 * five and the repeal view. Labels come from string resources and values from amount, so a missing
 * key reaches amount as null.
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

import java.util.List;
import java.util.Map;

/**
 * 今日总结的销售收款单据：客户、单号、实收、时间，以及销售、预收、欠款、预订金额
 */
public class TodaySummarySaleCollectAdaptor extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> dataList;

    public TodaySummarySaleCollectAdaptor(Context context, List<Map<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * 替换数据，调用方再 notifyDataSetChanged
     */
    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A fresh row is inflated only without a recycled view; since the texts and the
            // visibility of all six optional views are set below, a reused row is fully rewritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_todaysummary_detail, parent, false);
        }
        Map<String, String> item = getItem(position);
        setText(convertView, R.id.tv_name, item.get("name"));
        setText(convertView, R.id.tv_billNo, item.get("billNo"));
        setText(convertView, R.id.tv_nowPaidAmount, amount(item.get("nowPaidAmount")));
        setText(convertView, R.id.tv_deal_time, item.get("workTime"));
        // Slots are filled in a fixed order: sale total, prepayment, debt, then pre-order, the
        // last using the label_preOrderAmount2_Flag string.
        setText(convertView, R.id.tv_amount_1, context.getString(R.string.label_saleTotalAmount_Flag) + amount(item.get("saleTotalAmount")));
        convertView.findViewById(R.id.tv_amount_1).setVisibility(View.VISIBLE);
        setText(convertView, R.id.tv_amount_2, context.getString(R.string.label_paid_advanced_mark_Flag) + amount(item.get("prepayAmount")));
        convertView.findViewById(R.id.tv_amount_2).setVisibility(View.VISIBLE);
        setText(convertView, R.id.tv_amount_3, context.getString(R.string.text_qiank_mark_Flag) + amount(item.get("leftAmount")));
        convertView.findViewById(R.id.tv_amount_3).setVisibility(View.VISIBLE);
        setText(convertView, R.id.tv_amount_4, context.getString(R.string.label_preOrderAmount2_Flag) + amount(item.get("preOrderAmount")));
        // Unlike the return bill list, slot four is shown here.
        convertView.findViewById(R.id.tv_amount_4).setVisibility(View.VISIBLE);
        // Slot five and the repeal view stay hidden for sale collection rows.
        convertView.findViewById(R.id.tv_amount_5).setVisibility(View.GONE);
        convertView.findViewById(R.id.tv_repeal).setVisibility(View.GONE);
        return convertView;
    }

    private void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * 金额保留两位并加千分位，空时为 0.00
     */
    private String amount(String str) {
        return StringUtils.isNotEmpty(str) ? NumberUtils.formatMin2WithSeparator(NumberUtils.parseDouble(str)) : "0.00";
    }
}
