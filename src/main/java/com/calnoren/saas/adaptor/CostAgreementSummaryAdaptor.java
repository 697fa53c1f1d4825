/*
 * Lists cost agreement summaries in a ListView, one row per CostAgreement, showing its bill
 * number, operation time, operator name and consumer name. Rows are inflated once and then reused.
 * Their four TextViews are cached in a ViewHolder set as the row's tag and read back on recycled
 * rows. The list can be replaced with setDataList.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.CostAgreement;

import java.util.List;

public class CostAgreementSummaryAdaptor extends BaseAdapter {
    private Context context;
    private List<CostAgreement> dataList;
    ViewHolder viewHolder;

    public List<CostAgreement> getDataList() {
        return dataList;
    }

    public void setDataList(List<CostAgreement> dataList) {
        this.dataList = dataList;
    }


    public CostAgreementSummaryAdaptor(Context context, List<CostAgreement> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if(dataList ==null){
            return 0;
        }
        return dataList.size();
    }

    @Override
    public CostAgreement getItem(int position) {
        if(dataList ==null){
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched before the row is prepared, but it is only read once the texts are
        // filled in below.
        CostAgreement costAgreement = getItem(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_costagreementsummary_item, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.no = (TextView)convertView.findViewById(R.id.tv_no);
            viewHolder.opttime = (TextView)convertView.findViewById(R.id.tv_opttime);
            viewHolder.operName = (TextView)convertView.findViewById(R.id.tv_workOperName);
            viewHolder.consumer = (TextView)convertView.findViewById(R.id.tv_consumer);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // All four texts are set on every bind, so a recycled row never shows values from the item
        // it held before.
        viewHolder.no.setText(String.valueOf(costAgreement.getBillNo()));
        viewHolder.opttime.setText(costAgreement.getOperTime());
        viewHolder.operName.setText(costAgreement.getUserName());
        viewHolder.consumer.setText(costAgreement.getConsumerName());
        return convertView;
    }

    private class ViewHolder{
        TextView no, opttime, operName, consumer;
    }
}
