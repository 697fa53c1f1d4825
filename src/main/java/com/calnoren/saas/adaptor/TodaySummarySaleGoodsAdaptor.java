/*
 * Groups today's sold goods by category in one ListView, using the same flat list of string maps
 * and the same list_todaysummary_goods_item layout as the given-goods list. Header rows are maps
 * lacking goodsName and show typeName; goods rows show goodsName, quantity and subAmount. The
 * caller must put each header before its goods, since rows are shown in list order and no grouping
 * is done here.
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
 * 今日总结的销售商品：按分类分组，分类行只显示分类名，商品行显示名称、数量、金额
 */
public class TodaySummarySaleGoodsAdaptor extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> dataList;

    public TodaySummarySaleGoodsAdaptor(Context context, List<Map<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * 替换数据，调用方再 notifyDataSetChanged
     */
    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
    }

    /**
     * 当前列表（不是副本）
     */
    public List<Map<String, String>> getDataMap() {
        // Returns the live list, so edits through it show after notifyDataSetChanged.
        return dataList;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_todaysummary_goods_item, parent, false);
        }
        Map<String, String> item = getItem(position);
        // Only the key decides the row kind: a map with goodsName set to an empty string still
        // renders as a goods row.
        boolean isType = !item.containsKey("goodsName");
        // Both parts get an explicit visibility each time, as a row recycled from a header would
        // otherwise keep its goods part hidden, and the reverse.
        convertView.findViewById(R.id.tv_type).setVisibility(isType ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.ll_gooditem).setVisibility(isType ? View.GONE : View.VISIBLE);
        if (isType) {
            setText(convertView, R.id.tv_type, item.get("typeName"));
        } else {
            setText(convertView, R.id.tv_goods_name, item.get("goodsName"));
            setText(convertView, R.id.tv_quantity, item.get("quantity"));
            // A missing or empty subAmount goes to the 0.00 branch of amount; quantity is not
            // formatted.
            setText(convertView, R.id.tv_amount, amount(item.get("subAmount")));
        }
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
