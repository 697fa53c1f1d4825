/*
 * A horizontally scrolling row that builds a view for every adapter item at once into one inner
 * LinearLayout. The whole row is rebuilt when the adapter is set and whenever it reports a change.
 * No views are recycled, so the cost grows with the item count.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：按 adapter 一次排出所有项，数据变化时重排，可左右滑动
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private ListAdapter mAdapter;
    /**
     * Both change and invalidation trigger a full rebuild of the row.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView accepts a single direct child, so all item views go into
        // mContainer.
        addView(mContainer);
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer is unregistered from the old adapter so that its later changes no longer
        // rebuild this row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Rebuilds immediately; a null adapter just leaves the row empty.
        fillViews();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    private void fillViews() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter create a fresh view for every item on
            // every rebuild.
            mContainer.addView(mAdapter.getView(i, null, mContainer));
        }
    }
}
