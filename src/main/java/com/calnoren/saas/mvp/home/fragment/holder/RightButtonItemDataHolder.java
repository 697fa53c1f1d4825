/*
 * Shows one list row with two function entries, left and right. The holder passes left to the base
 * class as its data, but binding uses the stored pair. A right entry whose id is -1 is an empty
 * slot: its half is hidden and left unbound. Tapping either half starts that entry's target
 * through its proxy and tracks "k_rate_all" with the entry's name. The view holder keeps the last
 * bound pair in fields because its listeners are attached once and read them at click time.
 */
package com.calnoren.saas.mvp.home.fragment.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.right.RightBean;

public class RightButtonItemDataHolder extends RecyclerDataHolder<RightBean> {

    /**
     * 左侧功能项
     */
    private RightBean mLeft;

    /**
     * 右侧功能项
     */
    private RightBean mRight;

    /**
     * right must not be null, since setData reads its id without a check; pass an entry with id -1
     * for an empty slot.
     */
    public RightButtonItemDataHolder(RightBean left, RightBean right) {
        super(left);
        mLeft = left;
        mRight = right;
    }

    @Override
    protected int getId() {
        // The row id comes from the left entry only.
        return mLeft.getId();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    /**
     * data is the left entry given to super; both halves are bound from the fields instead.
     */
    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, RightBean data) {
        ((RightButtonItemDataHolder.ViewHolder) holder).setData(mLeft, mRight);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.home_all_right_vh_item;
    }

    private static class ViewHolder extends RecyclerViewHolder {

        /**
         * Replaced on every setData call and read by the click listeners set in the constructor.
         */
        private RightBean mLeft;
        private RightBean mRight;

        private View ll_rights02;

        private ImageView iv_rights01;
        private ImageView iv_rights02;

        private TextView tv_rights01;
        private TextView tv_rights02;

        private TextView tv_rights01_num;
        private TextView tv_rights02_num;

        ViewHolder(View itemView) {
            super(itemView);
            // Kept local because only its listener is needed after construction.
            View ll_rights01 = itemView.findViewById(R.id.ll_rights01);
            ll_rights02 = itemView.findViewById(R.id.ll_rights02);
            iv_rights01 = itemView.findViewById(R.id.iv_rights01);
            iv_rights02 = itemView.findViewById(R.id.iv_rights02);
            tv_rights01 = itemView.findViewById(R.id.tv_rights01);
            tv_rights02 = itemView.findViewById(R.id.tv_rights02);
            tv_rights01_num = itemView.findViewById(R.id.tv_rights01_num);
            tv_rights02_num = itemView.findViewById(R.id.tv_rights02_num);

            ll_rights01.setOnClickListener( v -> {

                if(mLeft != null) {
                    // mContext is cast to Activity, so the row must be inflated with an Activity
                    // context or the click throws ClassCastException.
                    mLeft.getProxy().goStart(mContext, mLeft.getTargetActivity(), (Activity) mContext);
                    // The tracked value is the entry's display name resolved from its string
                    // resource id.
                    EventTrackHelper.trackDefaultEvent("k_rate_all", mContext.getString(mLeft.getNameId()));
                }
            });

            ll_rights02.setOnClickListener( v -> {

                if(mRight != null) {
                    mRight.getProxy().goStart(mContext, mRight.getTargetActivity(), (Activity) mContext);
                    EventTrackHelper.trackDefaultEvent("k_rate_all", mContext.getString(mRight.getNameId()));
                }
            });
        }

        public void setData(RightBean left, RightBean right) {
            this.mLeft = left;
            this.mRight = right;
            // -1 marks the empty right slot; for example a pair whose right id is -1 shows only
            // the left half.
            if (mRight.getId() == -1) {
                ll_rights02.setVisibility(View.GONE);
            } else {
                ll_rights02.setVisibility(View.VISIBLE);
            }

            iv_rights01.setImageResource(left.getIcon());
            tv_rights01.setText(left.getNameId());
            // isHotFun toggles the badge view beside the entry's name.
            if (left.isHotFun()) {
                tv_rights01_num.setVisibility(View.VISIBLE);
            } else {
                tv_rights01_num.setVisibility(View.GONE);
            }

            // For an empty slot the right views keep whatever a recycled row last showed, but stay
            // hidden.
            if (mRight.getId() != -1) {
                iv_rights02.setImageResource(right.getIcon());
                tv_rights02.setText(right.getNameId());
                if (right.isHotFun()) {
                    tv_rights02_num.setVisibility(View.VISIBLE);
                } else {
                    tv_rights02_num.setVisibility(View.GONE);
                }
            }
        }
    }
}
