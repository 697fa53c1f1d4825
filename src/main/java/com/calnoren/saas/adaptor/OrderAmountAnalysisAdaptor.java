/*
 * Fills a list view with one row per order-amount item. Each row shows the item's name, its net
 * order total, and its sale and return totals, each set inside a label from a string resource.
 * getView inflates the row layout only when the list view has no recycled row to offer. It keeps
 * the found child views in a ViewHolder stored as the row's tag so later binds reuse them. The
 * list is swapped through setDataList, which sends no change notification, so the caller must
 * refresh the list view.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.OrderAmount;

import java.util.List;

public class OrderAmountAnalysisAdaptor extends BaseAdapter {

    private class ViewHolder {
        TextView name;
        TextView no;
        ImageView selected;
        TextView amount;
        TextView amount1;   // 销售额
        TextView amount2;   // 退货额
    }

    /**
     * Holder for the row being bound; getView reassigns it on every call, so it only holds meaning
     * during that call.
     */
    ViewHolder viewHolder;

    private Context context;
    /**
     * Backing list, held by reference; null is allowed and makes the adapter report zero rows.
     */
    private List<OrderAmount.OrderAmounItem> dataList;
    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
    private Integer selected;
    public List<OrderAmount.OrderAmounItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<OrderAmount.OrderAmounItem> dataList) {
        this.dataList = dataList;
    }
    public OrderAmountAnalysisAdaptor(Context context, List<OrderAmount.OrderAmounItem> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        if ( dataList == null ){
            return 0;
        }
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Item being bound; like viewHolder, getView overwrites it on each call.
     */
    OrderAmount.OrderAmounItem chartVo;

    @Override
    public OrderAmount.OrderAmounItem getItem(int position) {
        if ( dataList == null ){
            return null;
        }
        return dataList.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Only a fresh row is inflated and wired; a recycled convertView already carries the
        // ViewHolder that this branch stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false applies the parent's layout params but
            // leaves attaching the row to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_sale_amount_analysis_item2, arg2, false);
            viewHolder.name = convertView.findViewById(R.id.tv_name);
            viewHolder.amount = convertView.findViewById(R.id.tv_amount);
            viewHolder.selected = convertView.findViewById(R.id.iv_selected);
            viewHolder.amount1 = convertView.findViewById(R.id.tv_amount1);
            viewHolder.amount2 = convertView.findViewById(R.id.tv_amount2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        chartVo = getItem(position);
        viewHolder.name.setText(chartVo.getName());
        // Each double goes through Double.toString before Utils.toPlanString sees it, e.g. 1500.0
        // arrives as the text "1500.0".
        viewHolder.amount.setText(Utils.toPlanString(Double.toString(chartVo.getNetOrderTotalAmount())));
        // The formatted sale and return totals are format arguments of their string resources, so
        // the label text around the number comes from resources.
        viewHolder.amount1.setText(context.getString(R.string.text_sale_flag, Utils.toPlanString(Double.toString(chartVo.getSaleOrderTotalAmount()))));
        viewHolder.amount2.setText(context.getString(R.string.text_reject_flag, Utils.toPlanString(Double.toString(chartVo.getReturnOrderTotalAmount()))));
        return convertView;
    }
}
