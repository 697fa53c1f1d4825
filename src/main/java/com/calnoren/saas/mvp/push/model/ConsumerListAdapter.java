/*
 * Feeds a RecyclerView with one consumer_list_item row per ConsumerOtherInfo. setData stores the
 * list, and getData reads it lazily, replacing null with an empty list so counting and binding
 * never see null. onBindViewHolder has the holder fill in the name, address, last sale amount and
 * three day-count cells. It then stripes backgrounds by position and shows a trailing spacer only
 * on the last row. Sizes and colours are applied as spans over formatted resource strings.
 */
package com.calnoren.saas.mvp.push.model;

import android.content.Context;
import android.text.Spannable;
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

public class ConsumerListAdapter extends RecyclerView.Adapter<ConsumerListAdapter.SelectBigConsumerHolder> {
    /**
     * Package-visible and holding the caller's own list, since setData assigns it without
     * wrapping.
     */
    List<ConsumerOtherInfo> mData;
    private Context mContext;
    private LayoutInflater mInflater;

    public ConsumerListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<ConsumerOtherInfo> data){
        mData = data;
    }

    /**
     * Never returns null: the first call with no data installs an empty ArrayList, so getItemCount
     * is then 0.
     */
    public List<ConsumerOtherInfo> getData(){
        if(mData == null){
            mData = new ArrayList<ConsumerOtherInfo>();
        }
        return mData;
    }

    @Override
    public ConsumerListAdapter.SelectBigConsumerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectBigConsumerHolder holder = new SelectBigConsumerHolder(mInflater.inflate(R.layout.consumer_list_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ConsumerListAdapter.SelectBigConsumerHolder holder, int position) {
        // bindData returns early on a null entry and leaves that row's views as they were.
        holder.bindData(getData().get(position));
        // Even positions (0, 2, 4) get white and odd ones get back_color, which alternates the row
        // backgrounds.
        if(holder.getAdapterPosition() % 2 == 0){
            holder.itemLayout.setBackgroundResource(R.color.white);
        }else{
            holder.itemLayout.setBackgroundResource(R.color.back_color);
        }
        // With 5 items only position 4 shows lastWhite; the explicit GONE branch matters because
        // holders are recycled and could keep a VISIBLE spacer.
        if(holder.getAdapterPosition() == getItemCount() - 1){
            holder.lastWhite.setVisibility(View.VISIBLE);
        }else{
            holder.lastWhite.setVisibility(View.GONE);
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
        @BindView(R.id.item_layout)
        LinearLayout itemLayout;
        @BindView(R.id.last_white)
        LinearLayout lastWhite;

        public SelectBigConsumerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills one row from one ConsumerOtherInfo; the mContext of the enclosing adapter supplies
         * the resource strings.
         */
        void bindData(ConsumerOtherInfo consumerOtherInfo) {
            if (consumerOtherInfo == null) {
                return;
            }
            mConsumerTxt.setText(consumerOtherInfo.getName());
            // A null or empty address hides the line; VISIBLE is set again in the other branch
            // because a recycled holder may have been hidden.
            if (StringUtils.isEmpty(consumerOtherInfo.getAddress())) {
                mConsumerAddressTxt.setVisibility(View.GONE);
            } else {
                mConsumerAddressTxt.setVisibility(View.VISIBLE);
                mConsumerAddressTxt.setText(consumerOtherInfo.getAddress());
            }
            setLastSaleAmountTxt(mLastSaleAmount, consumerOtherInfo.getLastSaleAmount());

            // All three cells share one layout holding day_txt and detail_txt, so a single helper
            // fills each with its own count and label.
            setCicleItem(firstLayout,consumerOtherInfo.getNoVisitDays(), mContext.getResources().getString(R.string.not_visit));
            setCicleItem(secondLayout,consumerOtherInfo.getNoPlaceOrderDays(), mContext.getResources().getString(R.string.not_submit_bill));
            setCicleItem(thirdLayout,consumerOtherInfo.getNoPushOrderDays(), mContext.getResources().getString(R.string.not_push_bill));

        }

        /**
         * 显示顾客上次销售额
         */
        private void setLastSaleAmountTxt(TextView mLastSaleAmount,Double saleAmt) {
            // A null amount shows the no_data text; any other value is formatted by
            // formatDoubleByPlan and inserted into the last_sale_amount string.
            String txt = saleAmt == null ? mContext.getString(R.string.no_data) : Utils.formatDoubleByPlan(saleAmt);
            String smallSetLastSaleAmt = mContext.getResources().getString(R.string.last_sale_amount, txt);// 拼接上次销售额
            SpannableString saleText = new SpannableString(smallSetLastSaleAmt);// 创建spannable对象，不能直接修改字符串
            // The size split is at the first occurrence of txt in the full string: for a
            // 20-character string with txt at index 8, characters 0–7 get 12sp and 8–19 get 16sp.
            saleText.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)), 0, smallSetLastSaleAmt.indexOf(txt), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            saleText.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_16_sp)), smallSetLastSaleAmt.indexOf(txt), smallSetLastSaleAmt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The yellow colour starts at the first occurrence of the money string and runs to the
            // end, so that string has to appear in the formatted text.
            saleText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow)), smallSetLastSaleAmt.indexOf(mContext.getResources().getString(R.string.money)), smallSetLastSaleAmt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLastSaleAmount.setText(saleText);
        }

        /**
         * Writes a day count and its label into one three-part cell; an empty or null count shows
         * no_data instead.
         */
        private void setCicleItem(LinearLayout layout, String num, String detailStr) {
            TextView numTxt = layout.findViewById(R.id.day_txt);
            TextView detailTxt = layout.findViewById(R.id.detail_txt);
            if (!StringUtils.isEmpty(num)) {
                String text = mContext.getResources().getString(R.string.days, num);
                SpannableString saleText = new SpannableString(text);// 创建spannable对象，不能直接修改字符串
                // The spans assume text starts with num followed by one separator character: for
                // num "7" in a 4-character string, 14sp covers indexes 0–2 and 10sp covers 2–3.
                saleText.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                saleText.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_10_sp)), num.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                numTxt.setText(saleText);
            } else {
                numTxt.setText(mContext.getString(R.string.no_data));
            }

            // The label is always set, whether or not a count was present.
            detailTxt.setText(detailStr);
        }


    }
}
