/*
 * Shows a brand's watermark pictures in a grid of cells whose height is derived from the screen
 * width. When not in sign-out mode, the cell at position 0 is an "add photo" cell, and every later
 * position is shifted down by one to index the watermark list. Selection state lives on each
 * WaterMark: select mode shows a tick icon, leaving it clears all flags, and removeSelectedItems
 * pulls the selected pictures out of the brand's own list. The click listener must be set before
 * cells are clicked, because both click paths call it without a null check.
 */
package com.calnoren.saas.mvp.visit.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ScreenUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.pojo.server.VisitGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本类的功能：品牌图片的适配器
 */

public class BrandPictureAdapter extends RecyclerView.Adapter<BrandPictureAdapter.CustomerVisitPicViewHolder> {
    private LayoutInflater mInflater;
    private VisitGroup mBrand;
    private int itemSize;
    private boolean isSelectMode;
    private int selectCount;
    /**
     * When false, an extra add-photo cell is placed in front of the pictures.
     */
    private boolean isSignOut;

    private OnPictureItemClickListener mOnPictureItemClickListener;

    public BrandPictureAdapter(Context context, VisitGroup brand, boolean isSignOut) {
        this.mInflater = LayoutInflater.from(context);
        this.mBrand = brand;
        this.isSignOut = isSignOut;

        int spacing = 3;
        float strokeWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics());
        // For example, on a 1080 px screen with density 3, 3 dp is 9 px, so the size is (1080 -
        // 18) / 3 = 354 px, truncated by the int cast.
        this.itemSize = (int) ((ScreenUtils.getScreenWidth() - (strokeWidthPx * 2)) / 3);
    }

    public void setBrand(VisitGroup mBrand) {
        this.mBrand = mBrand;
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        // Leaving select mode clears every picture's flag and zeroes the count, so the next
        // selection starts empty.
        if (!isSelectMode) {
            resetSelectCount();
        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * The count is only stored here; clicking pictures does not change it, so callers keep it in
     * step with the flags.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    @Override
    public int getItemCount() {
        // A missing brand or list gives zero cells, including no add cell. Otherwise, five
        // pictures give 6 cells outside sign-out mode and 5 in it.
        if (mBrand == null ||
                mBrand.getWaterMarkList() == null) {
            return 0;
        }
        if (isSignOut) {
            return mBrand.getWaterMarkList().size();
        }
        return mBrand.getWaterMarkList().size() + 1;
    }

    public int getRealItemCount() {
        if (isSignOut) {
            return getItemCount();
        }
        return getItemCount() - 1;
    }

    /**
     * Only flags that are set are cleared; the count is zeroed only when a list exists.
     */
    public void resetSelectCount() {
        if (mBrand == null ||
                mBrand.getWaterMarkList() == null) {
            return;
        }
        for (WaterMark watermark : mBrand.getWaterMarkList()) {
            if (watermark.isSelected()) {
                watermark.setSelected(false);
            }
        }
        selectCount = 0;
    }

    /**
     * Removal goes through the iterator, so selected items are taken out of the brand's list
     * itself and returned in list order. No selection gives an empty list, and no list gives null.
     * The count is not reset and no change is notified.
     */
    public List<WaterMark> removeSelectedItems() {
        if (mBrand == null ||
                mBrand.getWaterMarkList() == null) {
            return null;
        }

        List<WaterMark> result = new ArrayList<>();
        Iterator<WaterMark> it = mBrand.getWaterMarkList().iterator();
        while (it.hasNext()) {
            WaterMark watermark = it.next();
            if (watermark.isSelected()) {
                result.add(watermark);
                it.remove();
            }
        }
        return result;
    }

    @Override
    public CustomerVisitPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_brand_picture, parent, false);

        return new CustomerVisitPicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomerVisitPicViewHolder holder, int position) {
        ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is applied on every bind because recycled holders keep the layout params they
        // were given before.
        lp.height = itemSize;
        holder.container.setLayoutParams(lp);

        // The add cell hides the tick icon so it cannot look selectable in select mode.
        if (!isSignOut && position == 0) {
            holder.picImg.setImageResource(R.drawable.add_photo);
            holder.picImg.setOnClickListener(v -> mOnPictureItemClickListener.onAddPictureClick());
            holder.selectImg.setVisibility(View.GONE);
        } else {
            if (!isSignOut) {
                // Turns the adapter position into a list index: with an add cell, adapter position
                // 1 reads watermark 0.
                position--;
            }
            WaterMark waterMark = mBrand.getWaterMarkList().get(position);

            if (isSelectMode) {
                holder.selectImg.setVisibility(View.VISIBLE);
                holder.selectImg.setImageResource(waterMark.isSelected() ? R.drawable.icon_brand_pic_selected
                        : R.drawable.icon_brand_pic_unselected);
            } else {
                holder.selectImg.setVisibility(View.GONE);
            }

            if (null == waterMark) {
                holder.picImg.setImageResource(R.drawable.customer_goods);
            } else if (StringUtils.isNotEmpty(waterMark.getServerPathThumb())) {
                ImageHelper.loadImage(holder.picImg, waterMark.getServerPathThumb(), R.color.common_placeholder, R.drawable.customer_goods);
            } else if (StringUtils.isNotEmpty(waterMark.getServerPath())) {
                ImageHelper.loadImage(holder.picImg, waterMark.getServerPath(), R.color.common_placeholder, R.drawable.customer_goods);
            } else if (StringUtils.isNotEmpty(waterMark.getLocalPath())) {
                ImageHelper.loadImage(holder.picImg, "file://" + waterMark.getLocalPath(), R.color.common_placeholder, R.drawable.customer_goods);
            } else {
                holder.picImg.setImageResource(R.drawable.customer_goods);
            }

            // The listener receives the list index, not the adapter position, so it can be used
            // directly on the watermark list.
            int finalPosition = position;
            holder.picImg.setOnClickListener(v -> {
                if (null == waterMark) {
                    return;
                }
                mOnPictureItemClickListener.onPictureItemClick(waterMark, finalPosition);
            });
        }
    }

    /**
     * The fields are package-visible so that the ButterKnife binding class can assign and clear
     * them.
     */
    class CustomerVisitPicViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container_layout)
        RelativeLayout container;
        @BindView(R.id.pic_img)
        ImageView picImg;
        @BindView(R.id.select_icon)
        ImageView selectImg;

        public CustomerVisitPicViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public void setOnPictureItemClickListener(OnPictureItemClickListener onPictureItemClickListener) {
        this.mOnPictureItemClickListener = onPictureItemClickListener;
    }

    /**
     * onPictureItemClick gets the clicked watermark and its list index. onAddPictureClick fires
     * only from the add cell, which exists outside sign-out mode.
     */
    public interface OnPictureItemClickListener {
        void onPictureItemClick(WaterMark picture, int index);

        void onAddPictureClick();
    }
}
