/*
 * A RecyclerView whose item roots hold content plus a menu side by side; dragging an item sideways
 * scrolls its root left to reveal the menu. onInterceptTouchEvent records the down point and the
 * touched item, then claims the gesture once it turns into a horizontal drag. onTouchEvent then
 * scrolls that item between 0 and the menu width and snaps it open or shut on release. mFlingView,
 * mMenuWidth and the touch coordinates are shared between the two methods.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 左滑显示菜单的列表：每一项的布局为横向的 "内容 + 菜单"，左滑露出菜单，再右滑或 closeMenu 收起。
 * setCanFing(false) 时不能滑动
 */
public class SlideRecyclerView extends RecyclerView {

    private boolean canFing = true;
    /**
     * The system's touch slop in px, the distance a finger must move before it counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * The item root under the latest down event; it is the only item whose menu this class tracks.
     */
    private ViewGroup mFlingView;
    private int mMenuWidth;
    /**
     * mFirstX and mFirstY are used for the slop test; mLastX feeds the step-by-step scroll in
     * onTouchEvent.
     */
    private float mFirstX, mFirstY, mLastX;
    private boolean mIsSlide;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanFing(boolean canFing) {
        this.canFing = canFing;
    }

    /**
     * 收起已打开的菜单
     */
    public void closeMenu() {
        // scrollTo(0, 0) snaps the item shut with no animation.
        if (mFlingView != null && mFlingView.getScrollX() != 0) {
            mFlingView.scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!canFing) {
            // When sliding is disabled, touches get plain RecyclerView handling.
            return super.onInterceptTouchEvent(e);
        }
        float x = e.getX(), y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFirstX = mLastX = x;
                mFirstY = y;
                View child = findChildViewUnder(x, y);
                // Touching a different item closes the one tracked so far; touching the same item
                // leaves its menu as it is.
                if (child != mFlingView) {
                    closeMenu();
                }
                // A child that is not a ViewGroup clears the tracked item, so it cannot slide.
                mFlingView = child instanceof ViewGroup ? (ViewGroup) child : null;
                mMenuWidth = 0;
                // Only roots with exactly two children can slide, and the second child's width is
                // the menu width. Before layout that width is 0, which turns sliding off.
                if (mFlingView != null && mFlingView.getChildCount() == 2) {
                    mMenuWidth = mFlingView.getChildAt(1).getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mFirstX), dy = Math.abs(y - mFirstY);
                // The gesture is intercepted only when horizontal movement passes the slop and
                // exceeds vertical movement, so vertical drags still scroll the list.
                if (mMenuWidth > 0 && dx > mTouchSlop && dx > dy) {
                    mIsSlide = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mIsSlide && mFlingView != null) {
            float x = e.getX();
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left increases scrollX and reveals more of the menu. For
                    // example, going from mLastX 300 to x 280 adds 20.
                    int scrollX = mFlingView.getScrollX() + (int) (mLastX - x);
                    // The clamp keeps the scroll between closed (0) and fully open (mMenuWidth).
                    mFlingView.scrollTo(Math.max(0, Math.min(mMenuWidth, scrollX)), 0);
                    mLastX = x;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The item snaps to the nearer end. With a 200 px menu, a scrollX of 120 opens
                    // it to 200, while 80 closes it to 0.
                    mFlingView.scrollTo(mFlingView.getScrollX() >= mMenuWidth / 2 ? mMenuWidth : 0, 0);
                    // The flag is reset so that the next gesture is judged afresh in
                    // onInterceptTouchEvent.
                    mIsSlide = false;
                    return true;
                default:
                    // Other actions are consumed while sliding, so the list itself does not scroll
                    // during the drag.
                    return true;
            }
        }
        return super.onTouchEvent(e);
    }
}
