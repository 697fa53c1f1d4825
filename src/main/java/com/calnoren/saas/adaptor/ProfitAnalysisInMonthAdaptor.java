/*
 * Shows monthly profit in a list view, one row per ProfitInMonth. Each row has the name, a line
 * combining net sales quantity and net sales amount, and the profit. getView reuses rows through a
 * ViewHolder saved in each row's tag. It passes the amount and profit through BigDecimal to get
 * doubles for formatting. Data is held by reference and swapped through setDataList without
 * notifying the list view.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.ProfitInMonth;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ProfitAnalysisInMonthAdaptor extends BaseAdapter {

    private class ViewHolder {
        TextView name;
        TextView no;
        ImageView selected;
        TextView profit;   // 月利润
        TextView quantityamount;   // 月净销量和销售净额
    }

    /**
     * Holder for the row being bound; reassigned on every getView call.
     */
    ViewHolder viewHolder;

    private Context context;
    /**
     * Backing list; null makes the adapter report zero rows.
     */
    private List<ProfitInMonth> dataList;

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    private Integer selected;

    public List<ProfitInMonth> getDataList() {
        return dataList;
    }

    public void setDataList(List<ProfitInMonth> dataList) {
        this.dataList = dataList;
    }

    public ProfitAnalysisInMonthAdaptor(Context context, List<ProfitInMonth> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place in the list.
        return position;
    }

    ProfitInMonth profitInMonth;

    @Override
    public ProfitInMonth getItem(int position) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Only a fresh row is inflated and its views looked up; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_profit_month_item, arg2, false);

            viewHolder.name = convertView.findViewById(R.id.tv_name);
            viewHolder.quantityamount = convertView.findViewById(R.id.tv_quantity_amount);
            viewHolder.profit = convertView.findViewById(R.id.tv_profit);
            viewHolder.selected = convertView.findViewById(R.id.iv_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        profitInMonth = getItem(position);

        // Groups digits in threes and keeps at most two decimals with no trailing zeros, e.g.
        // 1234567.891 shows as 1,234,567.89 and 12.50 as 12.5, using the default locale's
        // separators.
        DecimalFormat df = new DecimalFormat("###,###,###.##");

        // Amount and profit are built as BigDecimal and read back as doubles for the two
        // formatters below.
        BigDecimal bigDecimal = new BigDecimal(profitInMonth.getAmount());
        BigDecimal bigDecimal2 = new BigDecimal(profitInMonth.getProfit());
        Double netAmount = bigDecimal.doubleValue();// 月销售净额
        Double profit = bigDecimal2.doubleValue();// 月利润

        String quantity = profitInMonth.getQuantity(); // 月净销量
        viewHolder.name.setText(profitInMonth.getName());
        // Quantity is shown as its raw string, while the net amount goes through
        // Utils.formatMoneyByCutZero.
        viewHolder.quantityamount.setText("净销量:" + quantity + "     销售净额:" +  Utils.formatMoneyByCutZero(netAmount));
        // The typeface is set on every bind, so recycled rows end up the same as fresh ones.
        viewHolder.quantityamount.setTypeface(Typeface.SANS_SERIF);
        viewHolder.profit.setText(String.valueOf(df.format(profit)));
        return convertView;
    }
}
