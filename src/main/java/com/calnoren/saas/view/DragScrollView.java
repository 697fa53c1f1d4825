/*
 * A NestedScrollView that can stop intercepting touches. While setmIsDrag(true) is in effect,
 * onInterceptTouchEvent returns false and children keep the gesture. setmIsDrag(false) returns to
 * default scrolling behaviour.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class DragScrollView extends NestedScrollView {

    private boolean mIsDrag = false;

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  void  setmIsDrag(boolean isDrag) {
        mIsDrag = isDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsDrag) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
