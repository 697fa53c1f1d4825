/*
 * A CoordinatorLayout behavior that keeps its child just below the tv_title view, lets the user
 * drag the child vertically, and then snaps it to one of three resting positions taken from the
 * parent's second and third children. Touch interception stores the parent and child in fields,
 * moves the child by the finger delta on each move, and snaps on lift or cancel. After each
 * handled move a runnable is posted 100 ms later that repeats the snap, and every new event
 * removes the pending one, so the child also settles when move events stop arriving. The snap
 * logic appears in both the up branch and the runnable, so a change to one must be made to the
 * other.
 */
package com.calnoren.saas.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.EventLogUtils;

import java.util.List;

public class ThirdScrollingBehavior extends HeaderScrollingViewBehavior {
    private static final String TAG = "ThirdScrollingBehavior";

    public ThirdScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isDependOn(View dependency) {
        return dependency != null && dependency.getId() == R.id.tv_title;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Changes to title_2 also trigger onDependentViewChanged, but only tv_title moves the
        // child.
        return dependency.getId() == R.id.tv_title
                || dependency.getId() == R.id.title_2;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Puts the child's top edge at the bottom of tv_title; returning true tells
        // CoordinatorLayout the child's position may have changed.
        if (dependency.getId() == R.id.tv_title) {
            child.setY(dependency.getY() + dependency.getHeight());
        }
        return true;
    }

    private void addSalemanDropBoardEventLog() {
        EventLogUtils.addNormalEventValue(MainApplication.getContext().getString(R.string.drop_board), null);
    }


    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        // With both snap targets hidden there is nothing to drag to, so the default handling runs
        // and no parent or child is stored.
        if (parent.getChildAt(1).getVisibility() == View.GONE && parent.getChildAt(2).getVisibility() == View.GONE) {
            return super.onInterceptTouchEvent(parent, child, ev);
        }
        this.parent = parent;
        this.child = child;
        // Cancels any pending snap so it only fires 100 ms after the last move.
        mHandler.removeCallbacks(mRunnable);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float nowX, nowY, deltaY;

            // lastX and lastY advance in the drag path and in the up and scrolled-content
            // branches; the sideways and lower-limit branches leave them, so the next move is
            // measured from the older point.
            nowX = ev.getX();
            nowY = ev.getY();
            // getY is layout top plus translation, so the drag below sets translation to the old
            // offset plus deltaY plus the layout top; with a top of 0 the child follows the finger
            // exactly.
            deltaY = nowY - lastY;

            ///当Y方向滑动的距离小于X方向滑动的距离(说明是横向滑动)，不拦截此事件
            if (Math.abs(nowX - lastX) / Math.abs(nowY - lastY) > 1) {
                mHandler.postDelayed(mRunnable, 100);
                return super.onInterceptTouchEvent(parent, child, ev);
            } else if (lastY > ev.getY() && child.getY() <= 0) { //屏幕内手指操作往上滑动
                // Moving up while the child is at or above y 0 means the top limit is reached, so
                // the default handling runs but the tracked point still advances.
                lastX = ev.getX();
                lastY = ev.getY();
                mHandler.postDelayed(mRunnable, 100);
                return super.onInterceptTouchEvent(parent, child, ev);
            } else if (lastY < ev.getY() && child.getScrollY() != 0) { //屏幕内手指操作往下滑动
                // Moving down while the child's own content is scrolled, the gesture is left to
                // the default handling.
                lastX = ev.getX();
                lastY = ev.getY();
                mHandler.postDelayed(mRunnable, 100);
                return super.onInterceptTouchEvent(parent, child, ev);
            } else if (lastY < ev.getY() && child.getY() >= parent.getChildAt(2).getY() + parent.getChildAt(2).getHeight() + 50) { //屏幕之下手指操作谷底高度
                // Lower limit: the child's top is already 50 px or more below the bottom of the
                // third child, so further downward drags are not applied.
                mHandler.postDelayed(mRunnable, 100);
                return super.onInterceptTouchEvent(parent, child, ev);
            }
            //需要重新布局，不然滑动会有问题
            child.setTranslationY(deltaY + child.getY());

            ///记录这次事件位置
            lastX = ev.getX();
            lastY = ev.getY();
            mHandler.postDelayed(mRunnable, 100);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            //translatey 默认是0.0f，这里获取到的值却为mview设置后的值
            float translationY = child.getTranslationY();
            boolean sendLog = false;
            //这里要注意的是 child也是TV控件，子控件在该父控件的位置与 自身的y有关
            float dropHeight = 0;
            // Midpoints of the second and third children are the cut-offs; e.g. child 1 at y 200
            // and 100 high with child 2 at y 400 and 200 high give cut-offs 250 and 500, so a
            // child at 260 snaps to 400 and one at 600 snaps to 600, the bottom of child 2, which
            // also logs an event.
            if (child.getY() < parent.getChildAt(1).getY() + parent.getChildAt(1).getHeight() / 2) {
                dropHeight = parent.getChildAt(1).getY();
            } else if (child.getY() < parent.getChildAt(2).getY() + parent.getChildAt(2).getHeight() / 2) {
                dropHeight = parent.getChildAt(2).getY();
            } else {
                dropHeight = parent.getChildAt(2).getY() + parent.getChildAt(2).getHeight();
                sendLog = true;
            }
            // Within 1 px of the target the child is already resting, so the event is passed on
            // instead of animating again.
            if (Math.abs(dropHeight - child.getTranslationY()) <= 1) {
                return super.onInterceptTouchEvent(parent, child, ev);
            }

            setTranlateY(child, dropHeight);
            child.requestLayout();
            child.invalidate();
            if (sendLog) {
                addSalemanDropBoardEventLog();
            }
            // Returning true makes the behavior claim the gesture after starting a snap.
            return true;

        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    private void setTranlateY(View view, float dropHeight) {
        // Animates translationY to the absolute snap value over 100 ms, matching the delay of the
        // posted snap.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", dropHeight);
        animator.setDuration(100);
        animator.start();
    }

    @Override
    protected View findFirstDependency(List<View> views) {
        return null;
    }

    /**
     * Last recorded touch point, reset on each down event and used for the move delta and the
     * sideways test.
     */
    private float lastX, lastY;
    /**
     * Assigned by onInterceptTouchEvent before the runnable is ever posted, and read by that
     * runnable.
     */
    CoordinatorLayout parent;
    View child;
    /**
     * A Handler built with no arguments binds to the constructing thread's looper, so the delayed
     * snap runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            float translationY = child.getTranslationY();
            boolean sendLog = false;
            float dropHeight = 0;
            if (child.getY() < parent.getChildAt(1).getY() + parent.getChildAt(1).getHeight() / 2) {
                dropHeight = parent.getChildAt(1).getY();
            } else if (child.getY() < parent.getChildAt(2).getY() + parent.getChildAt(2).getHeight() / 2) {
                dropHeight = parent.getChildAt(2).getY();
            } else {
                dropHeight = parent.getChildAt(2).getY() + parent.getChildAt(2).getHeight();
                sendLog = true;
            }
            // Already within 1 px of the target, so a settled child is left still and no event is
            // logged.
            if (Math.abs(dropHeight - child.getTranslationY()) <= 1) {
                return;
            }
            setTranlateY(child, dropHeight);
            child.requestLayout();
            child.invalidate();
            if (sendLog) {
                addSalemanDropBoardEventLog();
            }

        }
    };
}
