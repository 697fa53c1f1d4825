/*
 * A SwipyRefreshLayout whose touch interception can be switched off. After setIsDrag(true), every
 * onInterceptTouchEvent returns false so child views keep the gesture. setIsDrag(false) restores
 * the library's handling.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class DragRefreshView extends SwipyRefreshLayout {
    private boolean mIsDrag = false;

    public DragRefreshView(Context context) {
        super(context);
    }

    public DragRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  void  setIsDrag(boolean isDrag) {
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
