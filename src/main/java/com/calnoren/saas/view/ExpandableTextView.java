/*
 * A TextView that caps its text at two lines while shrunk and shows every line when expanded,
 * switching on each click and telling an optional listener which way it went. mCurrState holds the
 * state, and applyState turns it into a max-lines setting.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 可展开/收起的文字：收起时最多显示 MAX_LINES 行，点击切换
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;
    private static final int MAX_LINES = 2;

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    private int mCurrState = STATE_SHRINK;
    private OnExpandListener mOnExpandListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener; calling setOnClickListener elsewhere would stop the
        // toggling.
        setOnClickListener(this);
        // A new view starts shrunk, so the two-line cap is applied straight away.
        applyState();
    }

    public void setExpandListener(OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    public int getExpandState() {
        return mCurrState;
    }

    /**
     * 列表复用时按保存的状态显示文字；width 为 0 时等布局后再排版
     */
    public void updateForRecyclerView(CharSequence text, int width, int state) {
        // The state passed in is applied as given. Any value other than STATE_EXPAND behaves as
        // shrunk in applyState.
        mCurrState = state;
        setText(text);
        applyState();
    }

    private void applyState() {
        // Integer.MAX_VALUE effectively lifts the line cap.
        setMaxLines(mCurrState == STATE_EXPAND ? Integer.MAX_VALUE : MAX_LINES);
    }

    @Override
    public void onClick(View v) {
        mCurrState = mCurrState == STATE_EXPAND ? STATE_SHRINK : STATE_EXPAND;
        applyState();
        // The listener is called after the new line cap is set, so getExpandState already returns
        // the new state.
        if (mOnExpandListener != null) {
            if (mCurrState == STATE_EXPAND) {
                mOnExpandListener.onExpand(this);
            } else {
                mOnExpandListener.onShrink(this);
            }
        }
    }
}
