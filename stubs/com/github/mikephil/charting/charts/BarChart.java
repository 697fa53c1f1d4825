// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): BarChart, bars side by side per x index with their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** The rectangle of one bar: data set d of n, in its x band. */
    private RectF barRect(IBarDataSet set, int d, int n, Entry e, float val) {
        float width = (1f - set.getBarSpace()) / n;
        float from = e.getXIndex() - 0.5f + set.getBarSpace() / 2f + d * width;
        float[] a = toPixels(from, Math.max(0f, mYMin));
        float[] b = toPixels(from + width, val);
        RectF r = new RectF(a[0], a[1], b[0], b[1]);
        r.sort();
        return r;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<IBarDataSet> sets = mData.getDataSets();
        int n = sets.size();
        mPaint.setStyle(Paint.Style.FILL);
        for (int d = 0; d < n; d++) {
            IBarDataSet set = sets.get(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    // Shadows are always this light gray here; the library uses each bar data
                    // set's shadow colour, which defaults to the same gray.
                    canvas.drawRect(barRect(set, d, n, e, mYMax), mPaint);
                }
                RectF r = barRect(set, d, n, e, e.getVal());
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(r, mPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == d && mHighlight.getXIndex() == e.getXIndex()) {
                    mPaint.setColor(set.getHighLightColor());
                    // Highlight alpha is fixed at 120 here; the library reads the data set's
                    // highlight alpha, which only defaults to 120.
                    mPaint.setAlpha(120);
                    canvas.drawRect(r, mPaint);
                    mPaint.setAlpha(255);
                }
            }
            if (!set.isDrawValuesEnabled() || !drawValuesAllowed()) {
                continue;
            }
            valuePaint();
            float textH = mTextPaint.getTextSize();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                String text = mData.getValueFormatter().getFormattedValue(e.getVal(), e, d, mViewPortHandler);
                RectF r = barRect(set, d, n, e, e.getVal());
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float x = mDrawValueAboveBar ? r.right + dp(4f) : r.right - dp(4f);
                    canvas.drawText(text, x, r.centerY() + textH / 3f, mTextPaint);
                } else {
                    // Labels of negative bars are still placed by the top edge, which is their
                    // baseline. The library moves them below negative bars.
                    float y = mDrawValueAboveBar ? r.top - dp(4.5f) : r.top + textH + dp(3f);
                    canvas.drawText(text, r.centerX(), y, mTextPaint);
                }
            }
        }
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        List<IBarDataSet> sets = mData.getDataSets();
        IBarDataSet set = sets.get(highlight.getDataSetIndex());
        RectF r = barRect(set, highlight.getDataSetIndex(), sets.size(), e, e.getVal());
        return isHorizontal() ? new float[]{r.right, r.centerY()} : new float[]{r.centerX(), r.top};
    }
}
