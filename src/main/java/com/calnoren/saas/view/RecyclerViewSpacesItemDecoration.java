/*
 * Puts space px before every item except adapter position 0. The space goes on the left for
 * layouts that scroll horizontally and on top for all others, including when there is no layout
 * manager.
 */
package com.calnoren.saas.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项之间的间距（px），第一项前不留
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerViewSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // canScrollHorizontally reflects the layout manager's orientation, so a horizontal
        // LinearLayoutManager gets left spacing.
        if (lm != null && lm.canScrollHorizontally()) {
            outRect.left = space;
        } else {
            outRect.top = space;
        }
    }
}
