/*
 * Shows scan-to-pay receipts as a grouped list, with one group per month. Each PayGroupBean
 * supplies a header showing its month and a run of PayBean children. The grouped base adapter asks
 * for group and child counts, inflates the header or child layout, then calls the bind methods
 * below. Groups have no footers, so the footer layout and footer binding carry no content. Tapping
 * a child's bill link hands the bill id and number to MsgUtil.openBill.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.message.MsgUtil;
import com.calnoren.saas.pojo.PayBean;
import com.calnoren.saas.pojo.PayGroupBean;

import java.util.List;

public class CodePayListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * The list is kept by reference, and null counts as no groups.
     */
    private List<PayGroupBean> mDatas;

    public CodePayListAdapter(Context context, List<PayGroupBean> mDatas) {
        super(context);
        this.mDatas = mDatas;
    }

    @Override
    public int getGroupCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs mDatas to be non-null. That holds whenever a group position exists, because
        // getGroupCount returns 0 for a null list.
        List<PayBean> childrens = mDatas.get(groupPosition).getChildrens();
        return childrens == null ? 0 : childrens.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.activity_code_pay_list_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.activity_code_pay_list_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.group_month_tv, mDatas.get(groupPosition).getMonth());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    /**
     * 扫码收款显示内容
     * @param holder
     * @param groupPosition
     * @param childPosition
     */
    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        final PayBean bean = mDatas.get(groupPosition).getChildrens().get(childPosition);
        // The divider is hidden for the first record of each group and shown for every later one,
        // so it only separates records within a group.
        if(childPosition == 0){
            holder.setVisible(R.id.divider_ll,View.GONE);
        }else{
            holder.setVisible(R.id.divider_ll,View.VISIBLE);
        }
        // Pay type 2 gets the Alipay icon; any other value falls back to the WeChat icon.
        if(bean.getPayType() == 2){
            holder.setImageResource(R.id.pay_icon_im,R.drawable.alipay);
        }else{
            holder.setImageResource(R.id.pay_icon_im,R.drawable.wechat);
        }
        holder.setText(R.id.payname_tv,bean.getConsumerName());
        holder.setText(R.id.paytime_tv,bean.getReceiveTime());
        holder.setText(R.id.realReceivePrice_tv,bean.getRealReceivePrice().toPlainString());
        holder.setText(R.id.receivePrice_tv,"收款: " + bean.getReceivePrice().toPlainString());
        TextView billTv = holder.get(R.id.tv_bill_num);
        // The bill link appears only when a bill number exists. Otherwise it is hidden, so a
        // recycled row never shows the link text of an earlier record.
        if(!TextUtils.isEmpty(bean.getBillNo())){
            billTv.setVisibility(View.VISIBLE);
            //查看关联单据
            billTv.setOnClickListener(v -> {
                MsgUtil.openBill(mContext,bean.getBillId(),bean.getBillNo());
            });
            billTv.setText(new SpanUtils().append("关联单据: ").append(bean.getBillNo()).setBold().setUnderline().create());
        }else{
            billTv.setVisibility(View.GONE);
        }
    }
}
