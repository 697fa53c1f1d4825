/*
 * Places a CoordinatorLayout child directly below a header view, which subclasses choose from the
 * child's dependencies. Without a header, the child keeps the default layout.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.List;

/**
 * 放在头部视图下方的滚动视图的 Behavior：子类给出头部 (findFirstDependency)，
 * 布局时子视图排在头部下面；没有头部时按默认布局
 */
public abstract class HeaderScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {

    public HeaderScrollingViewBehavior() {
    }

    public HeaderScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives the child's dependency list and returns the header, or null when there is none.
     */
    protected abstract View findFirstDependency(List<View> views);

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        View header = findFirstDependency(parent.getDependencies(child));
        if (header == null) {
            return super.onLayoutChild(parent, child, layoutDirection);
        }
        // The parent lays the child out normally first; the child is then shifted.
        parent.onLayoutChild(child, layoutDirection);
        // The shift puts the child's top at the header's bottom. For example, a child top of 0 and
        // a header bottom of 120 moves the child down 120. Returning true tells the parent the
        // layout is done.
        child.offsetTopAndBottom(header.getBottom() - child.getTop());
        return true;
    }
}
