/*
 * Spaces out grid items so that neighbouring columns and consecutive rows are spacingSize px
 * apart, with no extra space at the outer left or right edge or above the first row.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的间距：各列之间和各行之间都留 spacingSize（px）
 */
public class GridRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stays 0, so no spacing at all, until setSpacingSize is called.
     */
    private int spacingSize;

    public GridRecyclerViewDecoration(Context context) {
    }

    public void setSpacingSize(int spacingSize) {
        this.spacingSize = spacingSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A layout manager that is not a grid is treated as a single column.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Example with spacing 30 and 3 columns: column 0 gets left 0 and right 20, column 1 gets
        // 10 and 10, and column 2 gets 20 and 0. Each gap totals 30, and every column gives up 20
        // px of width.
        outRect.left = column * spacingSize / spanCount;
        outRect.right = spacingSize - (column + 1) * spacingSize / spanCount;
        // Assumes every item takes one span, so any position below spanCount lies in the first
        // row.
        if (position >= spanCount) {
            outRect.top = spacingSize;
        }
    }
}
