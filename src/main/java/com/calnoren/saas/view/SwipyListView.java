/*
 * A ListView that installs its own scroll listener and calls an optional callback when scrolling
 * comes to rest with the last item visible.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 
 * @ClassName: SwipyListView
 * @Description: 滚动到底部时回调
 *
 */
public class SwipyListView extends ListView {

	public SwipyListView(Context context) {
		super(context);
		// The listener field is already set here because field initializers run before the
		// constructor body; a later setOnScrollListener call would replace it and stop the end
		// callback.
		this.setOnScrollListener(listener);
	}

	public SwipyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnScrollListener(listener);
	}

	public SwipyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnScrollListener(listener);
	}

	private OnScrollListener listener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 0 is the idle state, so this fires once per stopped scroll that ends on the
			// last item, not while flinging.
			if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1 && onEnd != null)
				onEnd.onEnd();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	private OnScrollEndInterface onEnd;

	public void setOnEnd(OnScrollEndInterface end) {
		this.onEnd = end;
	}

	public interface OnScrollEndInterface {
		void onEnd();
	}
}
