// Stand-in for the com.sum.adapter list classes (not served by any registry): only the members this app calls.
package com.sum.adapter.line;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 条目之间留出固定的间距（像素），第一条上方不留。
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public ItemSpaceDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? 0 : mSpace, 0, 0);
    }
}
