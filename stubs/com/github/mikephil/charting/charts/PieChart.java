// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): PieChart, slices with values, a hole and a centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    /** Hole radius in percent of the pie radius. */
    private float mHoleRadius = 50f;
    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private float mCenterTextSize;
    private boolean mDrawSliceText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterTextSizePixels(float sizePixels) {
        mCenterTextSize = sizePixels;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** Angle of the first slice, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Kept only: this stand-in does not rotate by touch. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * Markers are never drawn on this pie, since it keeps the base getMarkerPosition that gives
     * null, and a tap never highlights a slice because getHighlightByTouchPoint also stays null;
     * the library places markers on slices and highlights a tapped slice.
     */
    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSets().get(0);
        List<String> xVals = mData.getXVals();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX(), cy = content.centerY();
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += Math.abs(set.getEntryForIndex(i).getVal());
        }
        float[] mids = new float[set.getEntryCount()];
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sum == 0 ? 0 : Math.abs(set.getEntryForIndex(i).getVal()) / sum * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, mPaint);
            mids[i] = angle + sweep / 2f;
            angle += sweep;
        }
        float hole = mDrawHole ? radius * mHoleRadius / 100f : 0;
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, hole, mPaint);
        }
        float r = mDrawHole ? (radius + hole) / 2f : radius * 0.7f;
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            double rad = Math.toRadians(mids[i]);
            float x = cx + (float) (r * Math.cos(rad)), y = cy + (float) (r * Math.sin(rad));
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(mData.getValueFormatter().getFormattedValue(e.getVal(), e, 0, mViewPortHandler), x, y, mTextPaint);
            }
            if (mDrawSliceText && e.getXIndex() < xVals.size() && xVals.get(e.getXIndex()) != null) {
                canvas.drawText(xVals.get(e.getXIndex()), x, y + mTextPaint.getTextSize() * 1.2f, mTextPaint);
            }
        }
        if (mDrawCenterText && mCenterText.length() > 0) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(mCenterTextSize > 0 ? mCenterTextSize : dp(12f));
            int width = (int) Math.max(1, (mDrawHole ? hole * 2f : radius) * 0.9f);
            StaticLayout layout = new StaticLayout(mCenterText, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
