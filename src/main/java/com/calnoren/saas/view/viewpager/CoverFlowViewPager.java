/*
 * Wraps a ViewPager that pages through ready-made views and shrinks pages as they move away from
 * the centre. setViewList replaces the pages and refreshes the pager; the adapter hands the same
 * View objects in and out of the pager, and the page-change listener forwards the selected index
 * to the OnPageSelectListener.
 */
package com.calnoren.saas.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnoren.saas.mvp.OnPageSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 画廊式翻页：当前页正常大小，两侧页缩小，翻到某页时回调其下标
 */
public class CoverFlowViewPager extends FrameLayout {

    /**
     * Smallest scale, reached by pages one or more page widths from the centre.
     */
    private static final float MIN_SCALE = 0.85f;

    private ViewPager mViewPager;
    /**
     * Views here are added to the pager directly, so one that already has a parent elsewhere would
     * make container.addView throw.
     */
    private final List<View> mViewList = new ArrayList<>();
    private OnPageSelectListener mListener;

    public CoverFlowViewPager(Context context) {
        this(context, null);
    }

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = mViewList.get(position);
                // The view itself is the page key, which isViewFromObject matches by identity.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Views still in the list report their new index; views dropped by setViewList
                // report POSITION_NONE so the pager removes them.
                int index = mViewList.indexOf(object);
                return index >= 0 ? index : POSITION_NONE;
            }
        });
        mViewPager.setPageTransformer(false, (page, position) -> {
            // Scale falls linearly with distance and stops at MIN_SCALE: position 0 gives 1.0, 0.5
            // gives 0.925, and 1 or more gives 0.85.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    // An index into the list last passed to setViewList.
                    mListener.select(position);
                }
            }
        });
    }

    public void setViewList(List<View> views) {
        mViewList.clear();
        if (views != null) {
            mViewList.addAll(views);
        }
        // Without this the pager would keep showing the old pages.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        mListener = listener;
    }
}
