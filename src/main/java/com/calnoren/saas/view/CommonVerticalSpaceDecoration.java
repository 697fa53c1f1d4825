/*
 * Gives each RecyclerView item equal left and right spacing and one vertical gap, much like
 * margins in a vertical LinearLayout. isSpaceInTop puts the gap above each item instead of below.
 * A positive lastSpace adds extra bottom space to the final adapter item only. Negative sizes
 * count as zero.
 */
package com.calnoren.saas.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 类似LinearLayout的垂直布局，为recycleview添加间距
 */
public class CommonVerticalSpaceDecoration extends RecyclerView.ItemDecoration {
    int verticalSpace;
    int horizontalSpace;
    int lastSpace;
    boolean isSpaceInTop;

    public int getLastSpace() {
        return lastSpace;
    }

    public void setLastSpace(int lastSpace) {
        this.lastSpace = lastSpace;
    }

    public boolean isSpaceInTop() {
        return isSpaceInTop;
    }

    public void setSpaceInTop(boolean spaceInTop) {
        isSpaceInTop = spaceInTop;
    }

    public CommonVerticalSpaceDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(getHorizontalSpace(), getTopSpace(), getHorizontalSpace(), getBottomSpace());
        // Example: horizontal 8, vertical 10, isSpaceInTop false, lastSpace 20. Ordinary items get
        // (8,0,8,10) and the last item gets (8,0,8,30). lastSpace adds to the bottom even when the
        // gap is on top.
        if (lastSpace > 0) {
            // Needs an adapter attached to the parent when lastSpace is positive.
            int count = parent.getAdapter().getItemCount();
            int pos = parent.getChildAdapterPosition(view);
            if (pos == count - 1) {
                outRect.set(getHorizontalSpace(), getTopSpace(), getHorizontalSpace(), getBottomSpace() + lastSpace);
            }
        }
    }

    private int getHorizontalSpace() {
        if (horizontalSpace > 0) {
            return horizontalSpace;
        }
        return 0;
    }

    private int getVerticalSpace() {
        if (verticalSpace > 0) {
            return verticalSpace;
        }
        return 0;
    }

    private int getTopSpace() {
        if (isSpaceInTop) {
            return getVerticalSpace();
        }
        return 0;
    }

    private int getBottomSpace() {
        if (isSpaceInTop) {
            return 0;
        }
        return getVerticalSpace();
    }
}
