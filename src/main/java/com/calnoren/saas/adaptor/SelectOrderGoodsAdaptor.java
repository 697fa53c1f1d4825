/*
 * Lists OrderGoods lines for selection, each row showing pre-order bill number, remaining
 * quantity, goods name, price, work time and remark. A check image appears where a BaseSparseArray
 * keyed by position holds true. The caller must supply that array through setSelecteds before the
 * list is drawn, because getView looks it up for every row. Rows are recycled through a ViewHolder
 * kept as the row's tag, and the three unit labels are read from string resources when the adapter
 * is constructed.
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
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.OrderGoods;

import java.util.List;

/**
 * ClassName: SelectOrderGoodsAdaptor Description: 选择商品
 * 
 */
public class SelectOrderGoodsAdaptor extends BaseAdapter {
    ViewHolder viewHolder;

    /**
     * Maps position, boxed as a Long, to a selection flag; an absent entry or any value other than
     * true leaves the check hidden.
     */
    private BaseSparseArray selecteds;

    public BaseSparseArray getSelecteds() {
        return selecteds;
    }

    public void setSelecteds(BaseSparseArray selecteds) {
        this.selecteds = selecteds;
    }

    private Context context;
    private List<OrderGoods> dataList;

    public List<OrderGoods> getDataList() {
        return dataList;
    }

    public void setDataList(List<OrderGoods> dataList) {
        this.dataList = dataList;
    }

    public SelectOrderGoodsAdaptor(Context context, List<OrderGoods> dataList) {
        this.context = context;
        this.dataList = dataList;
        // Needs a non-null context with resources, since the labels are loaded here at
        // construction.
        pkgStr = context.getResources().getString(R.string.lable_pkg_name);
        midStr = context.getResources().getString(R.string.lable_mid_name);
        baseStr = context.getResources().getString(R.string.lable_base_name);
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public OrderGoods getItem(int position) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Java runs these initializers before the constructor body, so after construction they hold
     * the resource labels, not empty strings.
     */
    String pkgStr = "";
    String midStr = "";
    String baseStr = "";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_order_goods_item, parent, false);
            viewHolder.billNo = (TextView) convertView.findViewById(R.id.tv_billNo);
            viewHolder.no = (TextView) convertView.findViewById(R.id.tv_no);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            viewHolder.dodate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.tv_remake);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Long positionL = (long) position;
        // Selection is applied before the item is read, so a row's check state follows its
        // position even when the list holds null there.
        if (selecteds.get(positionL) == null) {
            viewHolder.selected.setVisibility(View.INVISIBLE);
        } else {
            if (selecteds.get(positionL).equals(true)) {
                viewHolder.selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selected.setVisibility(View.INVISIBLE);
            }
        }

        OrderGoods orderGoodsNew = getItem(position);
        // A null item skips every text update, so a recycled row keeps the texts of the item it
        // showed before.
        if (orderGoodsNew != null) {
            viewHolder.billNo.setText(orderGoodsNew.getPreOrderBillNo());
            // The no view shows the display form of the quantity left, not an id.
            viewHolder.no.setText(orderGoodsNew.getDisplayLeftQuantity());
            viewHolder.name.setText(orderGoodsNew.getGoodsName());
            viewHolder.remark.setText(orderGoodsNew.getRemark());
            viewHolder.dodate.setText(orderGoodsNew.getWorkTime());
            // The price goes through Utils.formatMoneyByCutZero_4Decimal, the same formatter
            // SelectGoodsAdaptor uses for its price lines.
            viewHolder.price.setText(Utils.formatMoneyByCutZero_4Decimal(orderGoodsNew.getPrice()));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView billNo;
        TextView no;
        TextView name;
        TextView price;
        TextView dodate;
        TextView remark;

        ImageView selected;
    }

}
