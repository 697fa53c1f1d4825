/*
 * A horizontal strip of images. Every constructor stores the context and runs init, which adds the
 * spacing and the horizontal linear layout. setData builds a new adapter over the given list each
 * time it is called. setOnImgClickListener only reaches the current adapter, so it must come after
 * setData. It must also be repeated after each later setData, because the new adapter starts
 * without a listener.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.visitorder.OriginalAndThumbnailDTO;

import java.util.ArrayList;

/**
 * @Description 适用拜访记录的本地图片展示，详情图片展示等
 */
public class VisitRecordImageRecyclerView extends RecyclerView {
    private Context mContext;
    private VisitRecordImageAdapter mAdapter;

    public VisitRecordImageRecyclerView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public VisitRecordImageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    public VisitRecordImageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(context);
    }

    /**
     * Spacing comes from a dimension resource, turned into pixels for the current screen density.
     */
    private void init(Context context) {
        int space = context.getResources().getDimensionPixelSize(R.dimen.margin_12_dp);
        addItemDecoration(new RecyclerViewSpacesItemDecoration(space));
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The old adapter and its click listener are dropped, and the list is passed straight to the
     * adapter.
     */
    public void setData(ArrayList<OriginalAndThumbnailDTO> data) {
        mAdapter = new VisitRecordImageAdapter(mContext, data);
        setAdapter(mAdapter);
    }

    public void setOnImgClickListener(OnImgItemClickListener onImgClickListener) {
        // With no adapter yet, that is before setData, the listener is ignored rather than kept
        // for later.
        if (mAdapter != null) {
            mAdapter.setOnImgClickListener(onImgClickListener);
        }
    }

    /**
     * Gets the position of the tapped cell and that cell's full item, not a URL alone.
     */
    public interface OnImgItemClickListener {
        void onImgItemClick(int pos, OriginalAndThumbnailDTO originalImgUrl);
    }
}
