// Stand-in for ConvenientBanner com.bigkoo.convenientbanner.ConvenientBanner (not served).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of pages made by a CBViewHolderCreator, with indicator dots, optional looping and timed turning.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * Only centred alignment exists in this stub; the library's enum also offers left and right
     * placement of the dots.
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    /** Pages a looping banner offers on each side, so it can be turned for long in either direction. */
    private static final int LOOP_FACTOR = 300;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final List<ImageView> mPointViews = new ArrayList<>();
    private List<T> mDatas = new ArrayList<>();
    private CBViewHolderCreator mHolderCreator;
    private OnItemClickListener mOnItemClickListener;
    private int[] mPageIndicatorId;
    private boolean mCanLoop = true;
    private boolean mTurning;
    private long mAutoTurningTime;

    /**
     * Turning goes on while the user touches the banner in this stub. The library's banner pauses
     * auto turning on touch down and resumes it on release.
     */
    private final Runnable mAdSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (mTurning && getRealCount() > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(next < mViewPager.getAdapter().getCount() ? next : 0);
                postDelayed(this, mAutoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    private int getRealCount() {
        return mDatas.size();
    }

    private boolean looping() {
        return mCanLoop && getRealCount() > 1;
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas = datas == null ? new ArrayList<T>() : datas;
        resetAdapter();
        if (mPageIndicatorId != null) {
            setPageIndicator(mPageIndicatorId);
        }
        return this;
    }

    private void resetAdapter() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return looping() ? getRealCount() * LOOP_FACTOR * 2 : getRealCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                final int real = position % getRealCount();
                View view = LayoutInflater.from(getContext()).inflate(mHolderCreator.getLayoutId(), container, false);
                Holder<T> holder = mHolderCreator.createHolder(view);
                holder.updateUI(mDatas.get(real));
                view.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(real);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.setCurrentItem(looping() ? getRealCount() * LOOP_FACTOR : 0, false);
        updateIndicator();
    }

    /** Dots of the pages: ids[0] for the others, ids[1] for the current page. */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorId) {
        mPageIndicatorId = pageIndicatorId;
        mIndicator.removeAllViews();
        mPointViews.clear();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getRealCount(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(margin, 0, margin, 0);
            mPointViews.add(point);
            mIndicator.addView(point);
        }
        updateIndicator();
        return this;
    }

    private void updateIndicator() {
        if (mPageIndicatorId == null || mPointViews.isEmpty() || getRealCount() == 0) {
            return;
        }
        int current = mViewPager.getCurrentItem() % getRealCount();
        for (int i = 0; i < mPointViews.size(); i++) {
            mPointViews.get(i).setImageResource(mPageIndicatorId[i == current ? 1 : 0]);
        }
    }

    /**
     * The align argument is ignored and the dots stay centred. The library places them left, right
     * or centre according to the value passed.
     */
    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        lp.addRule(CENTER_HORIZONTAL);
        mIndicator.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        mIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        if (mCanLoop != canLoop) {
            mCanLoop = canLoop;
            if (mHolderCreator != null) {
                resetAdapter();
            }
        }
        return this;
    }

    /** Turns to the next page every autoTurningTime ms. */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        stopTurning();
        mTurning = true;
        mAutoTurningTime = autoTurningTime;
        postDelayed(mAdSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mAdSwitchTask);
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }
}
