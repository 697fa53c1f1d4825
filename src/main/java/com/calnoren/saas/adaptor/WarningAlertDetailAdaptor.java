/*
 * Lists WarningAlertDetail entries with a warehouse name, goods name and two display values read
 * directly from the item's warnnumsName and curstoresName fields. getView inflates
 * list_warningalertdetail_item for new rows and keeps the four TextViews in a ViewHolder set as
 * the row tag. Every call rebinds all four views, so recycled rows show only the current item.
 */
package com.calnoren.saas.adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.WarningAlertDetail;

import java.util.List;

public class WarningAlertDetailAdaptor extends BaseAdapter {

    private Context context;
    private List<WarningAlertDetail> dataList;

    public List<WarningAlertDetail> getDataList() {
        return dataList;
    }

    public void setDataList(List<WarningAlertDetail> dataList) {
        this.dataList = dataList;
    }

    public WarningAlertDetailAdaptor(Context context, List<WarningAlertDetail> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public WarningAlertDetail getItem(int position) {
        // A position outside the list would throw, but the widget only asks for positions below
        // getCount.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint warning is suppressed because the last two texts are built by string concatenation.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_warningalertdetail_item, parent, false);
            viewHolder.storename = view.findViewById(R.id.tv_storename);
            viewHolder.goodsname = view.findViewById(R.id.tv_goodsname);
            viewHolder.warsetting = view.findViewById(R.id.tv_setting);
            viewHolder.curtstore = view.findViewById(R.id.tv_curt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        warningAlertDetail = getItem(position);
        viewHolder.storename.setText(warningAlertDetail.getWarehouseName());
        viewHolder.goodsname.setText(warningAlertDetail.getGoodsName());
        // Prefixing the empty string turns any value into text, so a null field shows as the word
        // null. A value of any type reaches the CharSequence overload of setText, never the
        // resource-id overload.
        viewHolder.warsetting.setText("" + warningAlertDetail.warnnumsName);
        viewHolder.curtstore.setText("" + warningAlertDetail.curstoresName);
        return view;
    }

    private class ViewHolder {
        TextView storename;
        TextView goodsname;
        TextView warsetting;
        TextView curtstore;
    }

    /**
     * Both fields are scratch state, reassigned on each getView call for the row being bound.
     */
    ViewHolder viewHolder;
    WarningAlertDetail warningAlertDetail;
}
