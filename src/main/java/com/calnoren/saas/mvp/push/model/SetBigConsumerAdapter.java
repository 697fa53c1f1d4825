/*
 * Lists ConsumerOtherInfo entries as striped rows showing name, optional address, last sale amount
 * and three day counts, each with a delete action passed to a registered listener.
 * onBindViewHolder fills the row through bindData and then sets the background by position.
 * bindData builds sized and coloured text with spans through two helpers that read strings, sizes
 * and colours from the adapter's context.
 */
package com.calnoren.saas.mvp.push.model;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;

import java.util.ArrayList;
import java.util.List;

public class SetBigConsumerAdapter extends RecyclerView.Adapter<SetBigConsumerAdapter.SelectBigConsumerHolder> {
    private Context mContext;
    // 布局导入者
    private LayoutInflater mInflater;
    List<ConsumerOtherInfo> mData;

    public SetBigConsumerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<ConsumerOtherInfo> data) {
        mData = data;
    }

    public List<ConsumerOtherInfo> getData() {
        if (mData == null) mData = new ArrayList<>();
        return mData;
    }


    @Override
    public SelectBigConsumerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectBigConsumerHolder(mInflater.inflate(R.layout.set_big_consumer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectBigConsumerHolder holder, int position) {
        final ConsumerOtherInfo entity = getData().get(position);
        holder.bindData(entity);
        // Even positions get white and odd ones back_color, so position 3 gives back_color; both
        // branches set a value because recycled holders keep their last background. The holder's
        // adapter position is used, not the position argument.
        if (holder.getAdapterPosition() % 2 == 0) {
            holder.itemLayout.setBackgroundResource(R.color.white);
        } else {
            holder.itemLayout.setBackgroundResource(R.color.back_color);
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    class SelectBigConsumerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.consumer_title_txt)
        TextView mConsumerTxt;
        @BindView(R.id.consumer_address_txt)
        TextView mConsumerAddressTxt;
        @BindView(R.id.last_sale_amount)
        TextView mLastSaleAmount;
        @BindView(R.id.first_item)
        LinearLayout firstLayout;
        @BindView(R.id.second_item)
        LinearLayout secondLayout;
        @BindView(R.id.third_item)
        LinearLayout thirdLayout;
        @BindView(R.id.delete_item)
        TextView mDeleteItem;
        @BindView(R.id.item_layout)
        LinearLayout itemLayout;

        public SelectBigConsumerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(final ConsumerOtherInfo entity) {
            if (entity == null) return;
            mConsumerTxt.setText(entity.getName());
            // An empty address hides the line; the other branch must restore VISIBLE because the
            // holder may have been hidden for an earlier entry.
            if (StringUtils.isEmpty(entity.getAddress())) {
                mConsumerAddressTxt.setVisibility(View.GONE);
            } else {
                mConsumerAddressTxt.setVisibility(View.VISIBLE);
                mConsumerAddressTxt.setText(entity.getAddress());
            }
            setLastSaleAmountTxt(mLastSaleAmount, entity.getLastSaleAmount());
            setCicleItem(firstLayout, entity.getNoVisitDays(), mContext.getResources().getString(R.string.not_visit));
            setCicleItem(secondLayout, entity.getNoPlaceOrderDays(), mContext.getResources().getString(R.string.not_submit_bill));
            setCicleItem(thirdLayout, entity.getNoPushOrderDays(), mContext.getResources().getString(R.string.not_push_bill));

            // The listener is replaced on every bind and captures this entry, so delete reports
            // the entry currently shown; with no registered listener the tap does nothing.
            mDeleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onDeleteClick(entity);
                    }
                }
            });

        }

        /**
         * A null amount puts the no_data text in its place; otherwise the formatted amount is
         * inserted into the last_sale_amount template before styling.
         */
        private void setLastSaleAmountTxt(TextView textView, Double amount) {
            String amountString;
            if (amount == null) {
                amountString = mContext.getString(R.string.no_data);
            } else {
                amountString = Utils.formatDoubleByPlan(amount);
            }
            String saleAmount = mContext.getResources().getString(R.string.last_sale_amount, amountString);
            SpannableString s = new SpannableString(saleAmount);
            // Sizes split at the first occurrence of the amount text: the label before it is 12sp,
            // the amount through the end 16sp. If the amount first starts at index 5 of a
            // 9-character string, indices 0 to 5 are small and 5 to 9 large.
            s.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)), 0, saleAmount.indexOf(amountString), SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_16_sp)), saleAmount.indexOf(amountString), saleAmount.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            // The yellow colour starts at the first occurrence of the money string and runs to the
            // end, covering that symbol and whatever follows it.
            s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow)), saleAmount.indexOf(mContext.getResources().getString(R.string.money)), saleAmount.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(s);
        }

        /**
         * Fills one day-count block: its day_txt gets the styled day text, or no_data when day is
         * empty, and its detail_txt always gets the caption.
         */
        private void setCicleItem(LinearLayout layout, String day, String detail) {
            TextView dayTxt = layout.findViewById(R.id.day_txt);
            TextView detailTxt = layout.findViewById(R.id.detail_txt);
            if (!StringUtils.isEmpty(day)) {
                String dayString = mContext.getResources().getString(R.string.days, day);
                SpannableString s = new SpannableString(dayString);
                // The offsets presume the formatted text begins with the day value: the first span
                // covers all but the last character at 14sp, the second starts one past the day
                // value at 10sp. For day "12" and a 4-character result, the first covers 0 to 3
                // and the second 3 to 4.
                s.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 0, dayString.length() - 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_10_sp)), day.length() + 1, dayString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                dayTxt.setText(s);
            } else {
                dayTxt.setText(mContext.getString(R.string.no_data));
            }
            detailTxt.setText(detail);
        }

    }

    private onItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface onItemClickListener {
        void onDeleteClick(ConsumerOtherInfo info);
    }

}
