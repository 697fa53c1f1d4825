/*
 * Feeds a list view with ChartVo rows for the hot-sale ranking, built from the list given at
 * construction. Each row shows name, net quantity and amount, plus sale and return totals, and has
 * a detail panel whose visibility follows the row's open flag. The adapter only reads that flag,
 * so code that toggles a ChartVo's open state must then call notifyDataSetChanged for the row to
 * redraw. Rows are recycled, so every field, the panel and the arrow icon included, is set again
 * on each bind.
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

/**
 * 热销排行列表：商品、数量、净销售额，以及销售和退货金额; 点开的行另有销量、退货量、销售额、退货额和退货率
 */
public class HotSaleGoodsAdaptor extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; a null list counts as zero rows in getCount.
     */
    private List<ChartVo> dataList;

    public HotSaleGoodsAdaptor(Context context, List<ChartVo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ChartVo getItem(int position) {
        // Expects 0 <= position < getCount(), as the list view passes; an index outside that range
        // throws from List.get.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever rows are inserted, removed
        // or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with attachToRoot false so the list view adds the row itself; a recycled
            // convertView skips inflation and is simply rebound below.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_hot_sale_goods_item, parent, false);
        }
        ChartVo vo = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getName());
        ((TextView) convertView.findViewById(R.id.tv_quantity)).setText(context.getString(R.string.label_net_sale_quantity, vo.getQuantity()));
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(context.getString(R.string.text_profit_amount, Utils.formatMoneyByCutZero(vo.getAmount())));
        ((TextView) convertView.findViewById(R.id.tv_xiao)).setText(context.getString(R.string.lable_sale_trend_foot_xiao, Utils.formatMoneyByCutZero(vo.getSaleTotalAmount())));
        ((TextView) convertView.findViewById(R.id.tv_tui)).setText(context.getString(R.string.lable_sale_trend_foot_tui, Utils.formatMoneyByCutZero(vo.getRejectedTotalAmount())));
        // 点行展开的销售退货明细 (HotSaleGoodsActivity 点行时开合它); 复用的行照这一行的开合
        ((TextView) convertView.findViewById(R.id.sale_num_id)).setText(Utils.formateNum(vo.getSaleCount()));
        ((TextView) convertView.findViewById(R.id.reject_num_id)).setText(Utils.formateNum(vo.getRejectCount()));
        ((TextView) convertView.findViewById(R.id.sale_amount_id)).setText(Utils.formateNum(vo.getSaleTotalAmount()));
        ((TextView) convertView.findViewById(R.id.reject_amount__id)).setText(Utils.formateNum(vo.getRejectedTotalAmount()));
        ((TextView) convertView.findViewById(R.id.sale_reject_num_id)).setText(vo.getRejectedProfitRate());
        // Visibility and arrow are set in both states because a recycled view may arrive still
        // showing another row's open or closed state.
        convertView.findViewById(R.id.sale_reject_layout).setVisibility(vo.isOpen() ? View.VISIBLE : View.GONE);
        ((ImageView) convertView.findViewById(R.id.iv_arrow)).setImageResource(vo.isOpen() ? R.drawable.top_arrow : R.drawable.drop_arrow);
        return convertView;
    }
}
