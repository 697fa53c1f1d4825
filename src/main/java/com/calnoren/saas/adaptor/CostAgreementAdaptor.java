/*
 * Lists the goods of a cost agreement in a ListView, one row per CostAgreementDetail, showing
 * goods name, quantity with unit, remark and an optional month. getView reuses rows through a
 * ViewHolder kept in each row's tag. The userType set from outside decides whether the month
 * column is visible, and it affects every row bound after it is set.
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
import com.calnoren.saas.pojo.server.CostAgreementDetail;

import java.util.List;

public class CostAgreementAdaptor extends BaseAdapter {
    private Context context;
    private List<CostAgreementDetail> dataList;
    CostAgreementDetail mCostAgreementDetail;
    /**
     * Starts at 0, which hides the month column until a caller sets 1.
     */
    private int userType;

    public List<CostAgreementDetail> getDataList() {
        return dataList;
    }

    public void setDataList(List<CostAgreementDetail> dataList) {
        this.dataList = dataList;
    }


    public CostAgreementAdaptor(Context context, List<CostAgreementDetail> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public int getCount() {
        if(dataList ==null){
            return 0;
        }
        return dataList.size();
    }

    @Override
    public CostAgreementDetail getItem(int position) {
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
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_costagree_item, parent,
                    false);
            viewHolder.tvGoodsName = (TextView)convertView.findViewById(R.id.tvGoodsName);
            viewHolder.tvQuantity = (TextView)convertView.findViewById(R.id.tvQuantity);
            viewHolder.tvRemark = (TextView)convertView.findViewById(R.id.tvRemark);
            viewHolder.tvMonth = (TextView)convertView.findViewById(R.id.tvMonth);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        mCostAgreementDetail = getItem(position);
        // Only user type 1 shows the month and every other value hides it. Both branches run on
        // each bind, so a recycled row never keeps its previous visibility.
        if(userType==1)
        {
            viewHolder.tvMonth.setVisibility(View.VISIBLE);
        }else
        {
            viewHolder.tvMonth.setVisibility(View.GONE);
        }
        viewHolder.tvGoodsName.setText(mCostAgreementDetail.getGoodsName());
        // When the quantity is missing or zero, the amount is shown in its place with the same
        // unit. For example, quantity 0 and amount 5 show formatQuantity(5) followed by the unit
        // name. Quantity 3 shows formatQuantity(3) and ignores the amount.
        if(mCostAgreementDetail.getQuantity()==null || mCostAgreementDetail.getQuantity().doubleValue()==0)
        {
            viewHolder.tvQuantity.setText(Utils.formatQuantity(mCostAgreementDetail.getAmount())+ mCostAgreementDetail.getCurrUnitName());
        }else
        {
            viewHolder.tvQuantity.setText(Utils.formatQuantity(mCostAgreementDetail.getQuantity())+ mCostAgreementDetail.getCurrUnitName());
        }
        viewHolder.tvRemark.setText(mCostAgreementDetail.getRemark());

        // A null or empty month clears tvMonth's text.
        if(mCostAgreementDetail.getMonth()!=null && ( ! mCostAgreementDetail.getMonth().toString().equals("")))
        {
            // The month value is followed by the month suffix string, so a month of 3 reads as 3
            // plus that suffix.
            viewHolder.tvMonth.setText(mCostAgreementDetail.getMonth().toString()+context.getString(R.string.text_sale_trend_chart_type_month));
        }else
        {
            viewHolder.tvMonth.setText("");
        }

        return convertView;
    }

    private class ViewHolder{
        TextView tvGoodsName,tvQuantity,tvRemark,tvMonth;
    }
}
