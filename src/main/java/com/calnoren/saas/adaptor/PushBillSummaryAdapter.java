/*
 * Drives a RecyclerView of pushed bill summaries for one tab fixed at construction. billTypeTab
 * picks one of three row layouts: 0, 1, or any other value. The adapter owns a list that setData
 * replaces and addData appends to, both followed by a refresh; removeItems drops entries by id
 * without one. Selection lives on each PushBillSummary. It is flipped by the checkbox on tab 0 or
 * set for all items at once, and getSelectedIds and hasSelected read it back. Taps on a row, its
 * call area and its help-take and cancel buttons are forwarded to the registered
 * OnItemClickListener.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.PushBillSummary;

import java.util.ArrayList;
import java.util.List;

public class PushBillSummaryAdapter extends RecyclerView.Adapter<PushBillSummaryAdapter.PushBillSummaryViewHolder> {

    private List<PushBillSummary> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Fixed for the adapter's life; it chooses the layout, the view type, checkbox handling and
     * whether the call time shows.
     */
    private int billTypeTab;
    PushBillSummaryAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(PushBillSummaryAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public PushBillSummaryAdapter.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public PushBillSummaryAdapter(Context context, int billTypeTab) {
        this.billTypeTab = billTypeTab;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<PushBillSummary> data) {
        // Null becomes an empty list; a non-null list is kept by reference, so later addData calls
        // append to the caller's list.
        this.mData = data == null ? new ArrayList<>() : data;
        this.notifyDataSetChanged();
    }

    public void addData(List<PushBillSummary> data) {
        // Null or empty input changes nothing and skips the refresh.
        if (data != null && !data.isEmpty()) {
            getData().addAll(data);
            this.notifyDataSetChanged();
        }

    }

    public List<PushBillSummary> getData() {
        // Lazily creates the list so callers such as getItemCount and the selection helpers get an
        // empty list instead of null.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    /**
     * 移除指定 id 的数据
     *
     * @param ids id list
     */
    public void removeItems(List<Long> ids) {
        // Does nothing unless both the data and the ids are non-empty; null items are skipped, and
        // the caller must notify the adapter afterwards.
        if (mData != null && !mData.isEmpty() && ids != null && !ids.isEmpty()) {
            // Matches are collected first and removed afterwards, because removing while iterating
            // with for-each throws ConcurrentModificationException.
            List<PushBillSummary> removeItem = new ArrayList<>();
            for (PushBillSummary item : mData) {
                if (item != null && ids.contains(item.getId())) {
                    removeItem.add(item);
                }
            }
            mData.removeAll(removeItem);
        }
    }

    @NonNull
    @Override
    public PushBillSummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Tab 0 and tab 1 each have their own layout; every other value falls back to the third.
        if( billTypeTab == 0) {
            return new PushBillSummaryViewHolder(mInflater.inflate(R.layout.item_push_bill_summary_no_push, parent, false), billTypeTab);
        }else if( billTypeTab == 1) {
            return new PushBillSummaryViewHolder(mInflater.inflate(R.layout.item_push_bill_summary_waiting, parent, false), billTypeTab);
        }else {
            return new PushBillSummaryViewHolder(mInflater.inflate(R.layout.item_push_bill_summary_sumit_bill, parent, false), billTypeTab);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the tab as its view type, so all rows in one adapter share a single
        // layout.
        return billTypeTab;
    }

    @Override
    public void onBindViewHolder(@NonNull PushBillSummaryViewHolder holder, int position) {
        PushBillSummary pushBillSummary = getData().get(position);
        // A null entry is left unbound and unwired, keeping whatever the recycled holder showed.
        if (pushBillSummary == null) {
            return;
        }

        holder.bindData( mContext, position, pushBillSummary);

        if( billTypeTab == 0 ){
            // Only tab 0 wires the checkbox. A change flips the item's own flag rather than using
            // isChecked, reports the holder's current adapter position, and redraws everything so
            // bindData refreshes the drawable. Without a listener, nothing changes.
            holder.mCbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnItemClickListener != null) {
                        pushBillSummary.setSelected(!pushBillSummary.isSelected());
                        mOnItemClickListener.onItemSelected(holder.getAdapterPosition(), pushBillSummary.isSelected());
                        notifyDataSetChanged();
                    }
                }
            });
        }

        holder.mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onBillTrack(pushBillSummary);
                }
            }
        });

        holder.layout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCall(pushBillSummary);
                }
            }
        });
        // The help-take and cancel buttons exist only in some layouts, so they stay null elsewhere
        // and are checked before wiring.
        if(holder.helpTakeBillBtn!= null){
            holder.helpTakeBillBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onHelpTakeBill(pushBillSummary);
                }
            });
        }
        if(holder.mCancelBillBtn!= null){
            holder.mCancelBillBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onCancelBill(pushBillSummary);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    /**
     * Marks every item selected and redraws; cancelAllSelected below clears every flag the same
     * way.
     */
    public void setAllSeleted() {
        for (PushBillSummary item : getData()) {
            item.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void cancelAllSelected() {
        for (PushBillSummary item : getData()) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Ids come back in list order, one per selected item, and the list is empty when nothing is
     * selected.
     */
    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        for (PushBillSummary item : getData()) {
            if (item.isSelected()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    public boolean hasSelected() {
        for (PushBillSummary item : getData()) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public static class PushBillSummaryViewHolder extends RecyclerView.ViewHolder {
        private int billTypeTab;
        TextView mTvCustomName;
        TextView mTvBillAmount;
        TextView mCancelBillBtn;
        TextView helpTakeBillBtn;
        LinearLayout layout_call;
        TextView tv_call_time;
        View mLlRoot;
        CheckBox mCbSelected;

        /**
         * Every id is looked up whatever layout was inflated; views missing from that layout stay
         * null.
         */
        PushBillSummaryViewHolder(@NonNull View itemView, int billTypeTab) {
            super(itemView);
            this.billTypeTab= billTypeTab;

            mLlRoot = itemView.findViewById(R.id.ll_root);
            layout_call= itemView.findViewById(R.id.layout_call);
            mTvCustomName = itemView.findViewById(R.id.tv_custom_name);
            tv_call_time= itemView.findViewById(R.id.tv_call_time);
            mTvBillAmount = itemView.findViewById(R.id.tv_bill_amount);

            helpTakeBillBtn = itemView.findViewById(R.id.help_take_bill);
            mCancelBillBtn = itemView.findViewById(R.id.cancel_bill);
            mCbSelected = itemView.findViewById(R.id.cb_selected);
        }


        public void bindData(Context context, int position, PushBillSummary pushBillSummar ) {

            if (pushBillSummar == null) {
                return;
            }

            // The checkbox's look comes from swapping its left drawable by the item's selected
            // flag, not from its checked state.
            if ( mCbSelected != null) {
                if (pushBillSummar.isSelected()) {
                    mCbSelected.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.check_box_select), null, null, null);
                } else {
                    mCbSelected.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.check_box_unselect), null, null, null);
                }
            }

            // A read value of 1 greys the customer name; any other value shows it in black.
            if( pushBillSummar.getRead() == 1) {
                mTvCustomName.setTextColor(context.getResources().getColor(R.color.txt_gray_push));
            }else{
                mTvCustomName.setTextColor(context.getResources().getColor(R.color.black));
            }

            mTvCustomName.setText(pushBillSummar.getConsumerName());
            // 拨打电话时间
            if (pushBillSummar.getLastCallTime() != null && !StringUtils.isEmpty(pushBillSummar.getLastCallTime()) && billTypeTab == 1) {
                // The last call time shows only on tab 1 and only when non-empty, formatted by
                // DateUtils.getDaysAgo. Otherwise INVISIBLE hides it but keeps its space in the
                // layout.
                tv_call_time.setText(DateUtils.getDaysAgo(context, pushBillSummar.getLastCallTime()));
                tv_call_time.setVisibility(View.VISIBLE);
            } else {
                tv_call_time.setVisibility(View.INVISIBLE);
            }

            // Shows total minus discount, e.g. 120.0 − 20.0 passes 100.0 to
            // Utils.formatDoubleByPlan; with a null total the text is left as it was, so a
            // recycled row keeps its last amount.
            if (pushBillSummar.getTotalAmount() != null) {
                mTvBillAmount.setText(Utils.formatDoubleByPlan(pushBillSummar.getTotalAmount().doubleValue() - pushBillSummar.getDiscountAmount()));
            }

        }
    }

    /**
     * Host callbacks for row taps, calls, selection changes, and the cancel and help-take buttons;
     * the adapter only forwards the item or its position.
     */
    public interface OnItemClickListener {

        void onBillTrack(PushBillSummary item);

        void onCall(PushBillSummary item);

        void onItemSelected(int position, boolean isCheck);

        void onCancelBill(PushBillSummary pushBillSummary);
        void onHelpTakeBill(PushBillSummary pushBillSummary);
    }
}
