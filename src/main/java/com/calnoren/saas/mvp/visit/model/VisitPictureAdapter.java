/*
 * Shows a list of WaterMark pictures in a RecyclerView, one image per entry. setData supplies the
 * list, and onBindViewHolder passes each entry to the holder's bindData, which chooses the image
 * source. A tap on the image forwards that entry to the listener set by
 * setOnPreViewPictureListener. getData replaces a null list with a stored empty one, so
 * getItemCount reports 0 rather than failing.
 */
package com.calnoren.saas.mvp.visit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class VisitPictureAdapter extends RecyclerView.Adapter<VisitPictureAdapter.CustomerVisitPicViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<WaterMark> mData;
    private OnPictureItemClickListener mOnPictureItemClickListener;

    public VisitPictureAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<WaterMark> lists) {
        mData = lists;
    }

    public List<WaterMark> getData() {
        return mData == null ? mData = new ArrayList<>() : mData;
    }

    @Override
    public CustomerVisitPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomerVisitPicViewHolder(
                mInflater.inflate(R.layout.visit_item_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomerVisitPicViewHolder holder, final int position) {
        // A null entry still reaches bindData, which resets the image to customer_goods so the row
        // does not keep a recycled picture; taps on it are ignored.
        final WaterMark entity = getData().get(position);
        holder.bindData(entity);
        // The listener is replaced on every bind so that it captures the entry shown now.
        holder.mIvPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity == null) {
                    return;
                }
                mOnPictureItemClickListener.onPictureItemClick(entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }


    public void setOnPreViewPictureListener(OnPictureItemClickListener listener) {
        this.mOnPictureItemClickListener = listener;
    }


    class CustomerVisitPicViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_pic)
        ImageView mIvPic;

        public CustomerVisitPicViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bindData(final WaterMark entity) {
            if (entity == null) {
                mIvPic.setImageResource(R.drawable.customer_goods);
                return;
            }

            // For example, an entry with an empty thumbnail and the server path "s/1.jpg" loads
            // "s/1.jpg". With all three paths empty, the drawable is set directly without the
            // loader.
            if (StringUtils.isNotEmpty(entity.getServerPathThumb())) {
                ImageHelper.loadImage(mIvPic,
                        entity.getServerPathThumb(),
                        R.color.common_placeholder,
                        R.drawable.customer_goods);
            } else if (StringUtils.isNotEmpty(entity.getServerPath())) {
                ImageHelper.loadImage(mIvPic,
                        entity.getServerPath(),
                        R.color.common_placeholder,
                        R.drawable.customer_goods);
            } else if (StringUtils.isNotEmpty(entity.getLocalPath())) {

                ImageHelper.loadImage(mIvPic,
                        "file://" + entity.getLocalPath(),
                        R.color.common_placeholder,
                        R.drawable.customer_goods);
            } else {
                mIvPic.setImageResource(R.drawable.customer_goods);
            }
        }
    }


    /**
     * Receives the tapped WaterMark itself, not its position.
     */
    public interface OnPictureItemClickListener {
        void onPictureItemClick(WaterMark model);
    }
}
