/*
 * Feeds a ListView of hot-selling goods from a list of HotOrderGoodsVo.HotItem. Each row shows the
 * name, the net quantity, the net amount, and the sale and return sub-amounts. Rows are recycled
 * through a holder kept in the view tag, and a null list yields no rows. The selected value is
 * only stored and returned here, for callers to use.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.HotOrderGoodsVo;
import com.calnoren.saas.pojo.HotOrderGoodsVo.HotItem;

import java.util.List;

public class HotOrderGoodsAdaptor extends BaseAdapter {

    private Context context;
    private List<HotItem> dataList;

    private Integer selected;

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected){
        this.selected = selected;
    }

    public List<HotOrderGoodsVo.HotItem> getDataList() {
        return dataList;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so callers trigger the refresh.
     */
    public void setDataList(List<HotOrderGoodsVo.HotItem> dataList) {
        this.dataList = dataList;
    }

    public HotOrderGoodsAdaptor(Context context, List<HotItem> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        if (dataList == null)
            return 0;
        else {
            return dataList.size();
        }
    }

    @Override
    public HotItem getItem(int position) {
        // Returns null when no list is set, and otherwise the item at that position.
        if (dataList == null)
            return null;
        else
            return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    HotItem hotItem;
    ViewHolder viewHolder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On first use the row is inflated and its five views are cached in a holder. Recycled
        // rows fetch that cached holder from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_hot_order_goods_item,parent,false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            viewHolder.saleAmount = (TextView) convertView.findViewById(R.id.tv_xiao);
            viewHolder.returnAmount = (TextView) convertView.findViewById(R.id.tv_tui);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        hotItem = getItem(position);
        viewHolder.name.setText(hotItem.getGoodsName());
        viewHolder.quantity.setText(hotItem.getOrderNetSales());
        // Each amount goes through Double.valueOf and then NumberUtils.formatNumber. The sale and
        // return amounts are then placed into their labelled string resources.
        viewHolder.amount.setText(NumberUtils.formatNumber(Double.valueOf(hotItem.getOrderNetSalesAmount())));
        viewHolder.saleAmount.setText(context.getString(R.string.lable_sale_trend_foot_xiao,NumberUtils.formatNumber(Double.valueOf(hotItem.getSaleOrderSubAmount()))));
        viewHolder.returnAmount.setText(context.getString(R.string.lable_sale_trend_foot_tui,NumberUtils.formatNumber(Double.valueOf(hotItem.getReturnOrderSubAmount()))));
        return convertView;
    }

    private class ViewHolder{
        TextView name;
        TextView no;
        TextView quantity;
        TextView amount;
        TextView saleAmount;
        TextView returnAmount;
    }
}
