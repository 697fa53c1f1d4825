/*
 * Draws solid dividers for a linear RecyclerView. getItemOffsets reserves mDividerHeight px after
 * each item, below it in a vertical list or to its right in a horizontal one. onDraw paints a
 * rectangle of that thickness just past each visible child and its margin. When drawLast is false,
 * both methods skip the last adapter item, so no space is reserved or painted after it.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 分割线：给定方向、线高（px）和颜色；drawLast 为 false 时最后一项后不画线
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final int mOrientation;
    /**
     * The thickness in px: a height for vertical lists and a width for horizontal ones.
     */
    private final int mDividerHeight;
    private final boolean mDrawLast;

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        // This constructor also draws a divider after the last item.
        this(context, orientation, dividerHeight, dividerColor, true);
    }

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor, boolean drawLast) {
        // Only the two LinearLayoutManager orientation constants are accepted; any other value
        // throws at construction.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mDrawLast = drawLast;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // An item counts as last when its adapter position equals the item count minus one; with
        // no adapter, no item counts as last.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (!mDrawLast && isLast(view, parent)) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // In a vertical list, only the bottom is offset, which puts the space under the item.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Only attached children are visited, so dividers are painted for the items on screen.
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            if (!mDrawLast && isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft();
                // The vertical divider spans the parent's width inside its left and right padding.
                int right = parent.getMeasuredWidth() - parent.getPaddingRight();
                // Example: a child bottom of 200, a bottom margin of 8 and a height of 2 paint the
                // band from y 208 to 210.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(left, top, right, top + mDividerHeight, mPaint);
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
                // The horizontal case mirrors the vertical one: the divider starts past the
                // child's right edge plus its right margin and spans the parent's height inside
                // its padding.
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, top, left + mDividerHeight, bottom, mPaint);
            }
        }
    }
}
