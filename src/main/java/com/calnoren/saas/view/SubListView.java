/*
 * A ListView that measures to the full height of all its rows instead of a scrolling window, so it
 * can sit inside another scrolling container.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SubListView extends ListView {

    public SubListView(final Context context) {
        super(context);
    }

    public SubListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SubListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit;
        // AT_MOST with this size lets the list grow to all rows.
        final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
