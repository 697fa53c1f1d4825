/*
 * Shows the pictures of a customer visit in a RecyclerView, one cell per WaterMark. Each cell
 * shows the saved picture, or a take-photo placeholder when there is none, plus a label that can
 * be hidden. Taps go to an OnTakePictureListener: tapping the image previews an existing picture
 * or asks for a new one, and tapping the label always asks for a new one. The list comes from
 * setData and is read through getData, which substitutes an empty list when none was set.
 */
package com.calnoren.saas.adaptor;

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
import com.calnoren.saas.mvp.visit.model.WaterMark;

import java.util.ArrayList;
import java.util.List;

public class CustomVisitPictureAdapter extends RecyclerView.Adapter<CustomVisitPictureAdapter.CustomerVisitPicViewHolder> {

    private Context mContext;
    private boolean showText;
    List<WaterMark> mData;
    private OnTakePictureListener mOnTakePictureListener;

    /**
     * Rebinds every cell, because label visibility is only applied in bindData.
     */
    public  void setShowText(boolean showText){
        this.showText = showText;
        notifyDataSetChanged();
    }
    public void setOnTakePictureListener(OnTakePictureListener mOnTakePictureListener) {
        this.mOnTakePictureListener = mOnTakePictureListener;
    }
    private LayoutInflater mInflater;
    public CustomVisitPictureAdapter(Context mContext, boolean showText) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.showText = showText;
    }

    /**
     * Stores the list by reference and does not notify, so the caller must refresh the adapter
     * after replacing it.
     */
    public void setData(List<WaterMark> mData) {
        this.mData = mData;
    }

    /**
     * On first use with no list set, creates and keeps an empty list, so item counting and binding
     * never see null.
     */
    public List<WaterMark> getData(){
        if(mData == null){
            mData = new ArrayList<>();
        }
        return mData;
    }

    @Override
    public CustomerVisitPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomerVisitPicViewHolder(mInflater.inflate(R.layout.item_visit_pic,parent,false));
    }

    @Override
    public void onBindViewHolder(CustomerVisitPicViewHolder holder, final int position) {
        final WaterMark entity = getData().get(position);
        holder.bindData(entity);
        // Listeners are set again on every bind, replacing those of the holder's previous item.
        holder.mIvPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnTakePictureListener != null){
                    if(StringUtils.isNotEmpty(entity.getServerPath()) || StringUtils.isNotEmpty(entity.getLocalPath())){//有图片预览拍照
                        mOnTakePictureListener.onPreview(position,entity);
                    }else {
                        mOnTakePictureListener.onTakePicture(position,getData().get(position));
                    }
                }
            }
        });

        holder.mTvPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnTakePictureListener != null){
                    mOnTakePictureListener.onTakePicture(position,getData().get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    /**
     * Declared as an inner class so bindData can read the adapter's showText flag.
     */
    class CustomerVisitPicViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_root)
        LinearLayout mLlRoot;
        @BindView(R.id.iv_pic)
        ImageView mIvPic;
        @BindView(R.id.tv_pic)
        TextView mTvPic;

        public CustomerVisitPicViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from the inflated row; those fields are null until this
            // call.
            ButterKnife.bind(this,itemView);
        }

        /**
         * 绑定数据
         * @param entity
         */
        void bindData(WaterMark entity){
            if(entity == null){
                return;
            }
            if(showText){
                mTvPic.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the label's space, so a cell takes the same
                // room whether or not its text is shown.
                mTvPic.setVisibility(View.INVISIBLE);
            }

            if(StringUtils.isNotEmpty(entity.getServerPath())){
                ImageHelper.loadImage(mIvPic, entity.getServerPath());
            }else {
                if(StringUtils.isNotEmpty(entity.getLocalPath())) {
                    ImageHelper.loadImage(mIvPic, "file://"+entity.getLocalPath());
                }else {
                    mIvPic.setImageResource(R.drawable.take_pic);
                }
            }

        }
    }

    public interface OnTakePictureListener{
        /**
         * 无图片时拍照
         * @param position
         * @param bean
         */
        void onTakePicture(int position,WaterMark bean);

        /**
         * 预览有图片拍照
         * @param position
         * @param bean
         */
        void onPreview(int position,WaterMark bean);
    }
}
