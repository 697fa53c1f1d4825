/*
 * Pages a fixed set of pre-built views in a ViewPager, loading the image path at the same index of
 * a parallel list into each view's PhotoView. A single tap on an image calls onBackPressed on the
 * host Activity, which closes the preview. When the adapter is built with mCanModify set, every
 * page reports POSITION_NONE, so notifyDataSetChanged rebuilds the pages from the lists as they
 * now stand.
 */
package com.calnoren.saas.mvp.preview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片预览适配器
 */
public class PreViewPageAdapter extends PagerAdapter {

    private List<View> mViewList;
    private List<String> mPicPathList;
    private Context mContext;
    private boolean mCanModify;


    public PreViewPageAdapter(Context mContext, List<View> mViewList, List<String> mPicPathLists, boolean mCanModify) {
        this.mContext = mContext;
        this.mViewList = mViewList;
        this.mPicPathList = mPicPathLists;
        this.mCanModify = mCanModify;
    }

    @Override
    public int getCount() {
        // The page count comes from the view list only; the path list is expected to hold one
        // entry per view.
        return mViewList != null ? mViewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are keyed by the view itself, because instantiateItem returns the page view as its
        // key object.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns the stored list itself, so a caller can edit the pages before calling
     * notifyDataSetChanged.
     */
    public List<View> getViewList() {
        return mViewList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position past the end of either list produces no page.
        if (position < 0 || position >= mViewList.size() || position >= mPicPathList.size()) {
            return null;
        }

        View view = mViewList.get(position);
        String path = mPicPathList.get(position);
        if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
            path = "file://" + path;
        }

        PhotoView photoView = view.findViewById(R.id.iv_preview);
        ImageHelper.loadImage(photoView,
                path,
                R.color.black, ImageView.ScaleType.FIT_CENTER);
        // The view is added here and removed again in destroyItem, which keeps each page attached
        // only while the pager holds it.
        container.addView(view);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                // The instanceof test also rules out null; a non-Activity context makes the tap do
                // nothing.
                if (mContext != null && mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    activity.onBackPressed();
                }
            }
        });
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        if (mCanModify) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so removed pictures disappear; POSITION_UNCHANGED keeps
            // existing pages.
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }
}
