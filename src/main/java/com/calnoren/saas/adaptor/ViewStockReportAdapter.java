/*
 * Supplies stock report rows to a list widget. getCount and getItem read dataList, with a null
 * list counted as empty. getView inflates list_viewsalebill_item when no recycled row is given and
 * keeps its four TextViews in a ViewHolder stored as the view tag. It then fills in the bill
 * number, consumer name, submit time and a colored state label. setDataList only replaces the list
 * reference and does not call notifyDataSetChanged.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.StockReport;

import java.util.List;

public class ViewStockReportAdapter extends BaseAdapter {

    private Context context;
    private List<StockReport> dataList;

    public ViewStockReportAdapter(Context context, List<StockReport> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget shows nothing instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public StockReport getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means nothing can be recycled; otherwise the holder tagged on the recycled
        // view is reused, which avoids repeating the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_viewsalebill_item, parent, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tvNo = view.findViewById(R.id.tv_no);
            viewHolder.tvCusName = view.findViewById(R.id.cus_name);
            viewHolder.tvOpttime = view.findViewById(R.id.tv_opttime);
            viewHolder.tvStatus = view.findViewById(R.id.tv_sub);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        StockReport stockReport = getItem(position);
        viewHolder.tvNo.setText(stockReport.getBillNo());
        viewHolder.tvCusName.setText(stockReport.getConsumerName());
        viewHolder.tvOpttime.setText(stockReport.getSubmitTime());
        // The state text is written first because the red-flag branch below may overwrite it.
        viewHolder.tvStatus.setText(Utils.toBillStateStr(stockReport.getBillState()));
        // Each branch sets a color because a recycled row keeps the color of the row it showed
        // before. A red flag of 1 wins over the bill state: a submitted bill with red flag 1 shows
        // text_red in red, not green.
        if (stockReport.getRedFlag() == (1)) {
            viewHolder.tvStatus.setText(R.string.text_red);
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else if (stockReport.getBillState() == (Constants.BillState.SUBMIT.getValue())) {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_1D1E23));
        }
        return view;
    }

    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     */
    private ViewHolder viewHolder;

    private class ViewHolder {
        TextView tvNo;
        TextView tvCusName;
        TextView tvOpttime;
        TextView tvStatus;
    }

    public List<StockReport> getDataList() {
        return dataList;
    }

    public void setDataList(List<StockReport> dataList) {
        this.dataList = dataList;
    }
}
