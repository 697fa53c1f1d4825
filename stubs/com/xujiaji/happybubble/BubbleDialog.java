// Stand-in for HappyBubble com.xujiaji.happybubble.BubbleDialog (not served).
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A Dialog holding its content in a BubbleLayout, placed above or below the clicked view with the bubble's look
 * pointing at it.
 */
public class BubbleDialog extends Dialog {

    /**
     * Position here has only TOP and BOTTOM, while HappyBubble's BubbleDialog can also place the
     * bubble LEFT or RIGHT of the clicked view.
     */
    public enum Position {
        TOP, BOTTOM
    }

    private BubbleLayout mBubbleLayout;
    private View mAddView;
    private View mClickedView;
    private Position mPosition = Position.TOP;
    private int mOffsetY;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T addContentView(View view) {
        mAddView = view;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setBubbleLayout(BubbleLayout bubbleLayout) {
        mBubbleLayout = bubbleLayout;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setClickedView(View view) {
        mClickedView = view;
        return (T) this;
    }

    /** Where the dialog stands against the clicked view. */
    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setPosition(Position position) {
        mPosition = position;
        return (T) this;
    }

    /** Extra distance from the clicked view, in pixels. */
    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return (T) this;
    }

    @Override
    public void show() {
        if (mBubbleLayout == null) {
            mBubbleLayout = new BubbleLayout(getContext());
        }
        if (mAddView != null && mAddView.getParent() != mBubbleLayout) {
            if (mAddView.getParent() != null) {
                ((ViewGroup) mAddView.getParent()).removeView(mAddView);
            }
            mBubbleLayout.addView(mAddView);
        }
        if (mBubbleLayout.getParent() == null) {
            setContentView(mBubbleLayout);
        }
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mClickedView != null) {
            boolean below = mPosition == Position.BOTTOM;
            mBubbleLayout.setLook(below ? BubbleLayout.Look.TOP : BubbleLayout.Look.BOTTOM);
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            mBubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = mBubbleLayout.getMeasuredWidth(), height = mBubbleLayout.getMeasuredHeight();
            int[] loc = new int[2];
            mClickedView.getLocationOnScreen(loc);
            int center = loc[0] + mClickedView.getWidth() / 2;
            int x = Math.max(0, Math.min(screenWidth - width, center - width / 2));
            mBubbleLayout.setLookPosition(center - x);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.x = x;
            params.y = below ? loc[1] + mClickedView.getHeight() + mOffsetY : loc[1] - height - mOffsetY;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        super.show();
    }
}
