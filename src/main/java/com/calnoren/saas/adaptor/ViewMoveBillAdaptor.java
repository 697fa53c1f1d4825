/*
 * Feeds a list widget with one row per MoveBill, showing its bill number, a shortened work time,
 * its inbound and outbound warehouse names and a coloured status label. The list can be given at
 * construction or replaced later with setDataList, and getCount and getItem both treat a null list
 * as empty. For each row, getView reuses the recycled view if one is passed in, finds the row's
 * text views, then fills them from the bill at that position.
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
import com.calnoren.saas.pojo.server.MoveBill;

import java.util.List;

public class ViewMoveBillAdaptor extends BaseAdapter {
    private Context context;
    private List<MoveBill> dataList;
    /**
     * Replaced on every getView call, so it only ever holds the text views of the row bound most
     * recently.
     */
    ViewHolder viewHolder;

    public List<MoveBill> getDataList() {
        return dataList;
    }

    public void setDataList(List<MoveBill> dataList) {
        this.dataList = dataList;
    }

    public ViewMoveBillAdaptor(Context context,List<MoveBill> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list widget asks for no views.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public MoveBill getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A fresh holder is built on each call and is never attached to the view as a tag, so the
        // text views are looked up again even for recycled rows.
        viewHolder = new ViewHolder();
        if (convertView == null) {
            //外面传值，不附着到父窗口（不同于Fragment）
            convertView = LayoutInflater.from(context).inflate(R.layout.list_viewmovebill_item, viewGroup, false);
        }
        //初始换布局元素
        viewHolder.billno = (TextView) convertView.findViewById(R.id.tv_billno);
        viewHolder.operTime = (TextView) convertView.findViewById(R.id.tv_operTime);
        viewHolder.inWarehouseName=(TextView)convertView.findViewById(R.id.tv_inWarehouseName);
        viewHolder.outWarehouseName=(TextView)convertView.findViewById(R.id.tv_outWarehouseName);
        viewHolder.state=(TextView)convertView.findViewById(R.id.tv_state);

        MoveBill moveBill= getItem(i);

        viewHolder.billno.setText(moveBill.getBillNo());
        // The work time is parsed with the full pattern and rewritten without the year, so a value
        // in yyyy-MM-dd HH:mm:ss form is shown as MM-dd HH:mm:ss.
        String date = Utils.parseDate(Utils.parseDateFormat(moveBill.getWorkTime(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm:ss");
        viewHolder.operTime.setText(date);
        viewHolder.inWarehouseName.setText(moveBill.getInWarehouseName());
        viewHolder.outWarehouseName.setText(moveBill.getOutWarehouseName());
        // The status checks run in order: the red flag wins over approval, and approval wins over
        // the draft, audit and submit states. If none match, the label is not set on this call.
        if(moveBill.getRedFlag()==1){
            viewHolder.state.setText(R.string.text_red);
            viewHolder.state.setTextColor(ContextCompat.getColor(context,R.color.red));
        }else
        if(moveBill.getApproveFlag()!=null && moveBill.getApproveFlag().equals(1))
        {
            viewHolder.state.setText(R.string.text_audio);
            viewHolder.state.setTextColor(ContextCompat.getColor(context,R.color.green));
        }
        else
        if(moveBill.getState()==Constants.BillState.DRAFT.getValue()){
            viewHolder.state.setText(R.string.text_draft);
            viewHolder.state.setTextColor(ContextCompat.getColor(context,R.color.color_1D1E23));
        }else if (moveBill.getState()==Constants.BillState.AUDIT.getValue()) {
            viewHolder.state.setText(R.string.text_unaudio);
            viewHolder.state.setTextColor(ContextCompat.getColor(context,R.color.color_FF8C01));
        } else if (moveBill.getState()==Constants.BillState.SUBMIT.getValue()) {
            viewHolder.state.setText(R.string.text_submited);
            viewHolder.state.setTextColor(ContextCompat.getColor(context,R.color.green));
        }

        return convertView;
    }

    /**
     * Groups the five text views of one row, the same views that getView looks up by id.
     */
    private class ViewHolder {
        TextView billno;
        TextView operTime;
        TextView inWarehouseName;
        TextView outWarehouseName;
        TextView state;
    }

}
