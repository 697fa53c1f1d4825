/*
 * Shows a list of string maps as order-payment rows using list_todaysummary_orderpay_item. Each
 * row view is inflated once, and its six TextViews are cached in a ViewHolder stored as the view's
 * tag. getCount and getItem accept a null list, and getItem also returns null for an index out of
 * range; getView then returns the row without rebinding it. Values are shown exactly as stored,
 * with no number formatting. setDataList replaces the list reference without calling
 * notifyDataSetChanged.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;

import java.util.HashMap;
import java.util.List;

public class TodaySummaryPreOrderAdaptor extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> dataList;
    /**
     * This holds the map bound by the latest getView call and is overwritten on every call.
     */
    HashMap<String, String> dataObject;

    /**
     * Returns the held list itself, so changes to it change what the adapter reports.
     */
    public List<HashMap<String, String>> getDataMap() {
        return dataList;
    }

    public void setDataList(List<HashMap<String, String>> datas) {
        this.dataList = datas;
    }

    public TodaySummaryPreOrderAdaptor(Context cxt, List<HashMap<String, String>> list) {
        this.context = cxt;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    @Override
    public HashMap<String, String> getItem(int index) {
        if (dataList == null) {
            return null;
        }
        // The range check turns a bad index into null instead of an exception from the list.
        if (index < getCount() && index >= 0) {
            return dataList.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The tag is only set on views inflated here, so a recycled view must have come from this
        // adapter for the cast below to work.
        if (convertView == null) {
            // 根据将要填充的view的layout创建一个layout inflater
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_todaysummary_orderpay_item, parent, false);
            viewHolder = new ViewHolder();
            // 获取view对象
            viewHolder.tvConsumerName = (TextView) convertView.findViewById(R.id.tvConsumerName);
            viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tv_afterDiscountAmount = (TextView) convertView.findViewById(R.id.tv_afterDiscountAmount);
            viewHolder.tv_prepayAmount = (TextView) convertView.findViewById(R.id.tv_prepayAmount);
            viewHolder.tv_preOrderAmount = (TextView) convertView.findViewById(R.id.tv_preOrderAmount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        dataObject = getItem(index);
        if (dataObject == null) {
            // When there is no data the view is returned without touching its texts.
            return convertView;
        }

        viewHolder.tvConsumerName.setText(dataObject.get("name"));
        viewHolder.tvOrderNo.setText(dataObject.get("billNo"));
        viewHolder.tvTime.setText(dataObject.get("workTime"));
        // The amount keys are set as raw strings, so they show with whatever format the map holds.
        viewHolder.tv_afterDiscountAmount.setText(dataObject.get("afterDiscountAmount"));
        viewHolder.tv_prepayAmount.setText(dataObject.get("prepayAmount"));
        viewHolder.tv_preOrderAmount.setText(dataObject.get("preOrderAmount"));

        return convertView;
    }

    private class ViewHolder {
        TextView tvConsumerName;
        TextView tvOrderNo;
        TextView tvTime;
        TextView tv_afterDiscountAmount;
        TextView tv_prepayAmount;
        TextView tv_preOrderAmount;

    }

}
