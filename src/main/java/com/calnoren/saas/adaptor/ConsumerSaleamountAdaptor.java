/*
 * Fills a ListView with ChartVo rows showing a name, a quantity, a total amount, and separate sale
 * and reject amounts. getView inflates a row once and caches its child views in a ViewHolder
 * stored as the row's tag. On recycled rows it reads the holder back from the tag before filling
 * in the current item. The data list can be replaced through setDataList.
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
import com.calnoren.saas.pojo.ChartVo;

import java.util.List;

public class ConsumerSaleamountAdaptor extends BaseAdapter {
    private Context context;
    private List<ChartVo> dataList;
    ViewHolder viewHolder;
    ChartVo chartVo;
    private Integer selected;

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public List<ChartVo> getDataList() {
        return dataList;
    }

    public void setDataList(List<ChartVo> dataList) {
        this.dataList = dataList;
    }


    public ConsumerSaleamountAdaptor(Context context, List<ChartVo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        if(dataList ==null){
            return 0;
        }
        return dataList.size();
    }

    @Override
    public ChartVo getItem(int position) {
        if(dataList ==null){
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the same id can point to a different item after the list
        // is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up once. Recycled rows skip findViewById.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_consumer_saleamount_item2, parent,
                    false);
            viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.quantity = (TextView)convertView.findViewById(R.id.tv_quantity);
            viewHolder.amount = (TextView)convertView.findViewById(R.id.tv_amount);
            viewHolder.amount2 = (TextView)convertView.findViewById(R.id.tv_amount2);
            viewHolder.amount1 = (TextView)convertView.findViewById(R.id.tv_amount1);
            viewHolder.selected = (ImageView)convertView.findViewById(R.id.iv_selected);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        chartVo = getItem(position);
        viewHolder.name.setText(chartVo.getName());
        viewHolder.quantity.setText(chartVo.getQuantity());
        viewHolder.amount.setText(Utils.formatMoneyByCutZero(chartVo.getAmount()));
        // The sale amount is first placed into the text_sale_flag string resource, and the whole
        // resulting string is then passed through formatMoneyByCutZero. The reject amount on the
        // next line follows the same order with text_reject_flag.
        viewHolder.amount1.setText(Utils.formatMoneyByCutZero(context.getString(R.string.text_sale_flag, chartVo.getSaleAmount())));
        viewHolder.amount2.setText(Utils.formatMoneyByCutZero(context.getString(R.string.text_reject_flag, chartVo.getRejectAmount1())));
        return convertView;
    }

    private class ViewHolder{
        TextView name;
        TextView no;
        TextView quantity;
        TextView amount;
        TextView amount2;
        TextView amount1;
        ImageView selected;
    }
}
