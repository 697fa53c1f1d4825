/*
 * Shows ChartActiveVo entries as rows of a consumer name and an unvisited-day count. getView
 * inflates list_visit_customer_active_analysis_item only for new rows and keeps the two TextViews
 * in a ViewHolder tagged on the view. Recycled rows go straight to rebinding both texts.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.ChartActiveVo;

import java.util.List;

public class VisitCustomerActiveAnalysisAdaptor extends BaseAdapter {

    private Context context;
    private List<ChartActiveVo> dataList;

    public List<ChartActiveVo> getDataList() {
        return dataList;
    }

    public void setDataList(List<ChartActiveVo> dataList) {
        this.dataList = dataList;
    }

    public VisitCustomerActiveAnalysisAdaptor(Context context, List<ChartActiveVo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ChartActiveVo getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_visit_customer_active_analysis_item, parent, false);
            viewHolder.name = view.findViewById(R.id.tv_name);
            viewHolder.quantity = view.findViewById(R.id.tv_quantity);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        visitCount = getItem(position);
        viewHolder.name.setText(visitCount.getConsumerName());
        // String.valueOf turns the day count into text, so setText gets a CharSequence rather than
        // the overload that treats a number as a resource id.
        viewHolder.quantity.setText(String.valueOf(visitCount.getUnvisitdays()));
        return view;
    }

    private class ViewHolder {
        TextView name;
        TextView quantity;
    }

    /**
     * This and visitCount are scratch fields overwritten on every getView call, and they hold only
     * the row being bound.
     */
    ViewHolder viewHolder;

    ChartActiveVo visitCount;
}
