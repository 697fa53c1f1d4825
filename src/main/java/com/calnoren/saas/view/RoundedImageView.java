/*
 * Clips the image to a rounded rectangle whose corner radius is half the view's shorter side. A
 * square view therefore shows a circle, and a non-square one shows a capsule.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * The path and rect are reused on every draw to avoid allocating during onDraw.
     */
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shape is rebuilt on each draw, so it follows any change in the view's size.
        mRect.set(0, 0, getWidth(), getHeight());
        // Example: a 100x60 view gets a radius of 30, which gives fully rounded ends.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // save and restore confine the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
