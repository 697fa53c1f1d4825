/*
 * Shows goods records as list_goods_file_item rows with name, base barcode and unit factor name.
 * Views are looked up once per inflated row and cached in a ViewHolder stored as the row's tag, so
 * later binds only set text.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;

/**
 * 商品档案列表：商品名称、条码、规格
 */
public class ViewGoodsFileAdaptor extends BaseAdapter {

    private Context context;
    private List<Goods> dataList;

    public ViewGoodsFileAdaptor(Context context, List<Goods> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Goods getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_goods_file_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            // The barcode goes into the view with id tv_desc.
            holder.barcode = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            // The tag links the holder to this view; every recycled view is expected to carry it.
            convertView.setTag(holder);
        } else {
            // Works only for views this adaptor inflated, since any other tag would fail the cast.
            holder = (ViewHolder) convertView.getTag();
        }
        Goods goods = getItem(position);
        holder.name.setText(goods.getName());
        holder.barcode.setText(goods.getBaseBarcode());
        holder.unit.setText(goods.getUnitFactorName());
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adaptor.
     */
    private static class ViewHolder {
        TextView name;
        TextView barcode;
        TextView unit;
    }
}
