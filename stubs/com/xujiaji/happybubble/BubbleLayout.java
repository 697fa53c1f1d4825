// Stand-in for HappyBubble com.xujiaji.happybubble.BubbleLayout (not served).
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout drawn as a rounded bubble with a triangle ("look") on its top or bottom edge.
 */
public class BubbleLayout extends FrameLayout {

    /**
     * Look here has only TOP and BOTTOM, while HappyBubble's BubbleLayout can also point the look
     * LEFT or RIGHT.
     */
    public enum Look {
        TOP, BOTTOM
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Look mLook = Look.BOTTOM;
    private int mLookPosition = -1;
    private int mLookWidth;
    private int mLookLength;
    private final int mRadius;
    private final int mPadding;
    private int mBubbleColor = Color.WHITE;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLookWidth = (int) (17 * density);
        mLookLength = (int) (17 * density);
        mRadius = (int) (7 * density);
        mPadding = (int) (4 * density);
        setWillNotDraw(false);
        applyPadding();
    }

    private void applyPadding() {
        setPadding(mPadding, mPadding + (mLook == Look.TOP ? mLookLength : 0),
                mPadding, mPadding + (mLook == Look.BOTTOM ? mLookLength : 0));
    }

    public void setLook(Look look) {
        mLook = look;
        applyPadding();
    }

    /** x of the look's tip from the left edge; -1 puts it in the middle. */
    public void setLookPosition(int lookPosition) {
        mLookPosition = lookPosition;
        invalidate();
    }

    public void setLookWidth(int lookWidth) {
        mLookWidth = lookWidth;
        invalidate();
    }

    public void setLookLength(int lookLength) {
        mLookLength = lookLength;
        applyPadding();
    }

    public void setBubbleColor(int bubbleColor) {
        mBubbleColor = bubbleColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        boolean top = mLook == Look.TOP;
        RectF body = new RectF(0, top ? mLookLength : 0, w, top ? h : h - mLookLength);
        float tip = mLookPosition < 0 ? w / 2f : mLookPosition;
        tip = Math.max(mRadius + mLookWidth / 2f, Math.min(w - mRadius - mLookWidth / 2f, tip));
        mPath.reset();
        mPath.addRoundRect(body, mRadius, mRadius, Path.Direction.CW);
        float edge = top ? body.top : body.bottom;
        mPath.moveTo(tip - mLookWidth / 2f, edge);
        mPath.lineTo(tip, top ? 0 : h);
        mPath.lineTo(tip + mLookWidth / 2f, edge);
        mPath.close();
        mPaint.setColor(mBubbleColor);
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
