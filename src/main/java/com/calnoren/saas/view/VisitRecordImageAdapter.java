/*
 * Turns a list of image URL pairs into RecyclerView cells. Each cell loads the thumbnail, or the
 * original URL if the thumbnail is empty. When an item has both a group id and a group name, the
 * cell also shows the group's image count and name. A tap on the image goes to the listener stored
 * through setOnImgClickListener. The listener is read when the tap happens, so one set after
 * binding still works.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.visitorder.OriginalAndThumbnailDTO;

import java.util.ArrayList;

/**
 * @Description 商品图Adapter
 */
public class VisitRecordImageAdapter extends RecyclerView.Adapter<VisitRecordImageAdapter.ImgViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OriginalAndThumbnailDTO> mData;
    private VisitRecordImageRecyclerView.OnImgItemClickListener onImgClickListener;


    public VisitRecordImageAdapter(Context context, ArrayList<OriginalAndThumbnailDTO> list) {
        this.mContext = context;
        this.mData = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so onBindViewHolder is never asked to index it.
        return mData == null ? 0 : mData.size();
    }

    @NonNull
    @Override
    public ImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.visit_record_item_brand_group, parent, false);
        return new ImgViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ImgViewHolder holder, final int position) {
        // A null entry returns before any view in the holder is changed.
        final OriginalAndThumbnailDTO imgUrls = mData.get(position);
        if (imgUrls == null) {
            return;
        }
        // An empty thumbnail URL falls back to the original URL. Both calls pass the same two
        // resources, so only the URL differs between the branches.
        if (StringUtils.isEmpty(imgUrls.getThumbnailUrl())) {
            ImageHelper.loadImage(holder.picImg, imgUrls.getOriginalUrl(), R.color.common_placeholder, R.drawable.customer_goods);
        } else {
            ImageHelper.loadImage(holder.picImg, imgUrls.getThumbnailUrl(), R.color.common_placeholder, R.drawable.customer_goods);
        }
        // Both group fields must be non-empty to show the count and name. Either branch sets
        // visibility explicitly because recycled holders keep what an earlier item set.
        if (StringUtils.isNotEmpty(imgUrls.getGroupId()) && StringUtils.isNotEmpty(imgUrls.getGroupName())) {
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.picCountTxt.setText(String.valueOf(imgUrls.getGroupImgSize()));
            holder.brandNameTxt.setVisibility(View.VISIBLE);
            holder.brandNameTxt.setText(imgUrls.getGroupName());
        } else {
            holder.countLayout.setVisibility(View.GONE);
            holder.brandNameTxt.setVisibility(View.GONE);
        }
        // The position and item are fixed when the cell is bound, but the listener field is
        // checked on each tap. Taps before a listener is set do nothing.
        holder.picImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImgClickListener != null) {
                    onImgClickListener.onImgItemClick(position, imgUrls);
                }
            }
        });
    }


    public void setOnImgClickListener(VisitRecordImageRecyclerView.OnImgItemClickListener onImgClickListener) {
        this.onImgClickListener = onImgClickListener;
    }


    /**
     * The four fields are filled by ButterKnife.bind in the constructor, using the ids given in
     * the annotations.
     */
    static class ImgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pic_img)
        ImageView picImg;
        @BindView(R.id.brand_item_count_layout)
        LinearLayout countLayout;
        @BindView(R.id.count_of_brand_pic_txt)
        TextView picCountTxt;
        @BindView(R.id.brand_name_txt)
        TextView brandNameTxt;

        public ImgViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
