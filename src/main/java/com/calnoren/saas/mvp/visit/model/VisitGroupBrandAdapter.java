/*
 * Shows one tile per VisitGroup in a RecyclerView, each with a cover picture, a picture count, the
 * group name and an add-picture button. The host fills the list with setData, sets the sign-out
 * flag with setSignOut and registers an OnBrandItemClickListener. onBindViewHolder hands each
 * group to the holder's bindData and wires both taps to that listener with the group and its
 * position. bindData reads the adapter's hasSignOut and mContext through the inner-class link, so
 * a flag change shows only on items bound after it. getData swaps a null list for an empty one, so
 * an adapter with no data shows zero rows.
 */
package com.calnoren.saas.mvp.visit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.pojo.server.VisitGroup;

import java.util.ArrayList;
import java.util.List;

public class VisitGroupBrandAdapter extends RecyclerView.Adapter<VisitGroupBrandAdapter.CustomerVisitPicViewHolder> {
    /**
     * When true, bindData hides the add button on every item, whatever pictures it holds.
     */
    private boolean hasSignOut;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<VisitGroup> mData;
    private OnBrandItemClickListener mOnBrandItemClickListener;

    public VisitGroupBrandAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<VisitGroup> lists) {
        mData = lists;
    }

    public List<VisitGroup> getData() {
        // The empty list is stored in mData, so later calls return the same instance and items
        // added to it become rows.
        return mData == null ? mData = new ArrayList<>() : mData;
    }

    public void setSignOut(boolean signOut) {
        hasSignOut = signOut;
    }

    @Override
    public CustomerVisitPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomerVisitPicViewHolder(
                mInflater.inflate(R.layout.visit_item_brand_group, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomerVisitPicViewHolder holder, final int position) {
        // A null entry still gets its listeners, but bindData returns without touching the views,
        // and both tap handlers return early.
        final VisitGroup brand = getData().get(position);

        holder.bindData(brand);
        // Listeners are set again on every bind, so a recycled holder reports the group and the
        // position it shows now; the position is the one captured at bind time.
        holder.picImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brand == null) {
                    return;
                }
                mOnBrandItemClickListener.onBrandItemClick(brand, position);
            }
        });

        holder.addPicTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brand == null) {
                    return;
                }
                mOnBrandItemClickListener.onAddPictureClick(brand, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }


    public void setOnBrandItemClickListener(OnBrandItemClickListener listener) {
        this.mOnBrandItemClickListener = listener;
    }


    class CustomerVisitPicViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.pic_img)
        ImageView picImg;
        @BindView(R.id.brand_item_count_layout)
        LinearLayout countLayout;
        @BindView(R.id.count_of_brand_pic_txt)
        TextView countTxt;
        @BindView(R.id.brand_name_txt)
        TextView brandNameTxt;
        @BindView(R.id.bottom_add_btn)
        TextView addPicTxt;

        public CustomerVisitPicViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bindData(VisitGroup group) {
            if (group == null) {
                return;
            }

            // The cast requires the parent of brand_name_txt in visit_item_brand_group to be a
            // LinearLayout. The bottom margin is 12dp exactly when the add button is hidden and 0
            // when it shows.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) brandNameTxt.getLayoutParams();
            //  品牌陈列签出 ,不显示‘＋添加’按钮
            if (hasSignOut) {
                addPicTxt.setVisibility(View.GONE);
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_12_dp);
            } else {
                // Without sign-out, the button shows only when the group already has at least one
                // picture; a null or empty list hides it.
                if (group.getWaterMarkList() == null || group.getWaterMarkList().isEmpty()) {
                    addPicTxt.setVisibility(View.GONE);
                    layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_12_dp);
                } else {
                    addPicTxt.setVisibility(View.VISIBLE);
                    layoutParams.bottomMargin = 0;
                }

            }

            String name = group.getGroupName();
            brandNameTxt.setText(name);

            List<WaterMark> lists = group.getWaterMarkList();
            // With no pictures, the count badge is hidden and the add_photo drawable fills the
            // cover.
            if (lists == null || lists.isEmpty()) {
                countLayout.setVisibility(View.GONE);
                picImg.setImageResource(R.drawable.add_photo);
            } else {
                countLayout.setVisibility(View.VISIBLE);
                // The count is the plain list size, null entries included; for example, three
                // marks give "3".
                countTxt.setText(buildPicCountStr(lists.size()));

                WaterMark mark = lists.get(0);
                if (mark == null) {
                    picImg.setImageResource(R.drawable.customer_goods);
                } else {
                    if (StringUtils.isNotEmpty(mark.getServerPathThumb())) {
                        ImageHelper.loadImage(picImg,
                                mark.getServerPathThumb(),
                                R.color.common_placeholder,
                                R.drawable.customer_goods);
                    } else if (StringUtils.isNotEmpty(mark.getServerPath())) {
                        ImageHelper.loadImage(picImg,
                                mark.getServerPath(),
                                R.color.common_placeholder,
                                R.drawable.customer_goods);
                    } else if (StringUtils.isNotEmpty(mark.getLocalPath())) {

                        ImageHelper.loadImage(picImg,
                                "file://" + mark.getLocalPath(),
                                R.color.common_placeholder,
                                R.drawable.customer_goods);
                    } else {
                        picImg.setImageResource(R.drawable.customer_goods);
                    }
                }
            }
        }

        /**
         * Formats only the decimal number, with no unit and no upper cap.
         */
        private String buildPicCountStr(int count) {
            return String.valueOf(count);
        }
    }


    /**
     * Both callbacks receive the group and the adapter position captured when the item was bound.
     */
    public interface OnBrandItemClickListener {
        void onBrandItemClick(VisitGroup model, int pos);

        void onAddPictureClick(VisitGroup model, int pos);
    }
}
