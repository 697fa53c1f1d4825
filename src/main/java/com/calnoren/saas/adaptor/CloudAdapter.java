/*
 * Shows cloud bills in a RecyclerView, one row per bill, with a checkbox on rows that can be
 * selected. setData replaces the list and addData appends to it; each bind redraws the row from
 * the bill's current flags. Checkbox changes are reported to the listener by position, but the
 * adapter never writes them back to the bill. Only the bulk methods setAllSeleted and
 * cancelAllSelected change the selected flags here. getSelectedIds, hasSelected and canAllSelected
 * read those flags straight from the bills.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.CloudBill;

import java.util.ArrayList;
import java.util.List;

public class CloudAdapter extends RecyclerView.Adapter<CloudAdapter.CloudBillViewHolder> {

    /**
     * Holds the caller's list as passed to setData, not a copy. getData creates an empty list when
     * this is null.
     */
    private List<CloudBill> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null; every callback checks it before use.
     */
    OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{
        void onBillTrack(CloudBill bill);
        void onItemSelected(int position, boolean check);

    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public CloudAdapter(Context context) {
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setData(final List<CloudBill> data) {
        // A null list becomes an empty one, so the row count is then 0.
        mData = data == null ? new ArrayList<CloudBill>() : data;
        notifyDataSetChanged();
    }

    public void addData(final List<CloudBill> appMsgInfos) {
        // Null or empty input is ignored and causes no redraw.
        if (appMsgInfos != null && !appMsgInfos.isEmpty()) {
            // Appends to the same list object that setData stored.
            getData().addAll(appMsgInfos);
            notifyDataSetChanged();
        }
    }
    public List<CloudBill> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    @NonNull
    @Override
    public CloudBillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row is not attached here and the RecyclerView attaches
        // it itself.
        return new CloudBillViewHolder(mInflater.inflate(R.layout.item_cloud_bill, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CloudBillViewHolder holder, final int position) {
        // A null bill returns before any listener is set on the row.
        final CloudBill bill = getData().get(position);
        if (bill == null) {
            return;
        }
        // The old listener is removed before bindData calls setChecked, so restoring a recycled
        // row's state does not report a false selection change.
        holder.mCbSelected.setOnCheckedChangeListener(null);
        holder.bindData(bill);
        // The position is captured at bind time. Because every data change calls
        // notifyDataSetChanged, rows are rebound and the captured position is refreshed.
        holder.mCbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemSelected(position, isChecked);
                }
            }
        });

        holder.mRlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that cannot be selected ignore clicks. With no listener set, clicks on
                // selectable rows do nothing either.
                if (bill.isCanSelected()) {
                    if (mOnItemClickListener != null) {
                        // The new state is the inverse of the bill's flag, not of the checkbox.
                        // Repeated clicks only alternate if the listener updates the bill in
                        // onItemSelected.
                        boolean selected = !bill.isSelected();
                        // setChecked fires the checkbox listener above, and that is how a row
                        // click reaches onItemSelected.
                        holder.mCbSelected.setChecked(selected);
                    }
                }
            }
        });

        holder.mTvTrackBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onBillTrack(bill);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    /**
     * Only selectable bills are changed; the rest keep their current flag.
     */
    public void setAllSeleted() {
        for (CloudBill bill : getData()) {
            if (bill.isCanSelected()) {
                bill.setSelected(true);
            }
        }
        this.notifyDataSetChanged();
    }

    public void cancelAllSelected() {
        for (CloudBill bill : getData()) {
            if (bill.isCanSelected()) {
                bill.setSelected(false);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Collects ids as strings, in list order, for every bill whose flag is set, whether or not it
     * is selectable.
     */
    public List<String> getSelectedIds() {
        List<String> selectedIds = new ArrayList<>();
        for (CloudBill bill : getData()) {
            if (bill.isSelected()) {
                selectedIds.add(String.valueOf(bill.getId()));
            }
        }
        return selectedIds;
    }

    /**
     * Stops at the first selected bill. An empty list gives false.
     */
    public boolean hasSelected() {
        for (CloudBill bill : getData()) {
            if (bill.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if at least one bill can be selected. An empty list gives false.
     */
    public boolean canAllSelected() {
        for (CloudBill bill : getData()) {
            if (bill.isCanSelected()) {
                return true;
            }
        }
        return false;
    }

    public static class CloudBillViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cb_selected)
        CheckBox mCbSelected;
        @BindView(R.id.rl_root)
        RelativeLayout mRlRoot;
        @BindView(R.id.tv_bill_no)
        TextView mTvBillNo;
        @BindView(R.id.tv_bill_type)
        TextView mTvBillType;
        @BindView(R.id.tv_bill_amount)
        TextView mTvBillAmount;
        @BindView(R.id.tv_pay_state)
        TextView mTvPayState;
        @BindView(R.id.tv_cloud_remark)
        TextView mTvCloudRemark;
        @BindView(R.id.divider)
        View mDivider;
        @BindView(R.id.tv_bill_deal_date)
        TextView mTvBillDealDate;
        @BindView(R.id.tv_send_cloud_date)
        TextView mTvSendCloudDate;
        @BindView(R.id.tv_customer)
        TextView mTvCustomer;
        @BindView(R.id.tv_salesman)
        TextView mTvSalesman;
        @BindView(R.id.tv_delivery_method)
        TextView mTvDeliveryMethod;
        @BindView(R.id.tv_remark)
        TextView mTvRemark;
        @BindView(R.id.tv_track_bill)
        TextView mTvTrackBill;

        public CloudBillViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated fields through the generated binding class, which throws if a
            // required view is missing.
            ButterKnife.bind(this, itemView);
        }

        public void bindData(CloudBill bill) {
            if (bill == null) {
                return;
            }
            // A bill that cannot be selected gets a disabled, unchecked checkbox. It is made
            // INVISIBLE rather than GONE, so the row keeps its layout width.
            if (!bill.isCanSelected()) {//不可以选中
                mCbSelected.setEnabled(false);
                mCbSelected.setChecked(false);
                mCbSelected.setVisibility(View.INVISIBLE);
            } else {
                mCbSelected.setVisibility(View.VISIBLE);
                mCbSelected.setEnabled(true);
                // Reapplies the bill's own flag so a recycled row does not keep the previous
                // bill's check state.
                mCbSelected.setChecked(bill.isSelected());
            }
            mTvBillNo.setText(bill.getBillNo());
            mTvBillAmount.setText("￥" + bill.getTotalAmount());
            mTvBillDealDate.setText("交易日期:" + bill.getWorkTime());
            mTvCustomer.setText("客户:" + bill.getConsumerName());

            // An empty sync time shows the label with nothing after it.
            if (StringUtils.isNotEmpty(bill.getMpSyncTime())) {
                mTvSendCloudDate.setText("发送云仓日期:" + bill.getMpSyncTime());
            } else {
                mTvSendCloudDate.setText("发送云仓日期:");
            }

            mTvSalesman.setText("业务员:" + bill.getWorkOperName());
            // Only type 2 gets the self-delivery label. Type 4, every other value and null all get
            // the cloud-delivery label.
            if (bill.getDeliveryType() != null) {
                if (bill.getDeliveryType() == 2) {
                    mTvDeliveryMethod.setText("配送方式:自配");
                } else if (bill.getDeliveryType() == 4) {
                    mTvDeliveryMethod.setText("配送方式:云配");
                } else {
                    mTvDeliveryMethod.setText("配送方式:云配");
                }
            } else {
                mTvDeliveryMethod.setText("配送方式:云配");
            }
            // An empty remark shows a placeholder instead of a bare label.
            if (StringUtils.isEmpty(bill.getRemark())) {
                mTvRemark.setText("备注:(空)");
            } else {
                mTvRemark.setText("备注:" + bill.getRemark());
            }
            mTvPayState.setText(bill.getStateString());
            mTvCloudRemark.setText(bill.getMpRemark());
            // 状态 0 和 -1 显示灰色，其余显示黄色
            if (bill.getMpState() != null && (bill.getMpState() == 0 || bill.getMpState() == -1)) {
                // Needs MainApplication.onCreate to have run, because getContext is null before
                // then.
                mTvPayState.setTextColor(MainApplication.getContext().getResources().getColor(R.color.gray));
            } else {
                // A null state also falls through to yellow.
                mTvPayState.setTextColor(MainApplication.getContext().getResources().getColor(R.color.yellow));
            }
        }
    }
}
