/*
 * Lists ChartVo points of the sales trend, one row per entry, with name, quantity, amount and sale
 * and return totals. The three money values go through Utils.formatMoneyByCutZero before display.
 * The two footer texts come from format strings that take the formatted amount as their only
 * argument.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.ChartVo;

import java.util.List;

/**
 * 销量走势列表：日期、金额，以及销售和退货金额
 */
public class SaleTrendChartAdaptor extends BaseAdapter {

    private Context context;
    private List<ChartVo> dataList;

    public SaleTrendChartAdaptor(Context context, List<ChartVo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ChartVo getItem(int position) {
        // Expects 0 <= position < getCount(); a null list gives a count of 0, so this is not
        // reached then.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as is, without inflating again.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_chart_sale_item, parent, false);
        }
        // Every TextView is rewritten on each bind, so a recycled row never keeps the previous
        // entry's figures.
        ChartVo vo = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getName());
        ((TextView) convertView.findViewById(R.id.tv_quantity)).setText(vo.getQuantity());
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(Utils.formatMoneyByCutZero(vo.getAmount()));
        ((TextView) convertView.findViewById(R.id.tv_xiao)).setText(context.getString(R.string.lable_sale_trend_foot_xiao, Utils.formatMoneyByCutZero(vo.getSaleTotalAmount())));
        ((TextView) convertView.findViewById(R.id.tv_tui)).setText(context.getString(R.string.lable_sale_trend_foot_tui, Utils.formatMoneyByCutZero(vo.getRejectedTotalAmount())));
        return convertView;
    }
}
