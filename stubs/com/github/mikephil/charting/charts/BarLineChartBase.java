// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): BarLineChartBase, x/y axes, grid and horizontal dragging.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    protected int mMaxVisibleCount = 100;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mAutoScaleMinMax;
    private boolean mHighlightPerDragEnabled = true;
    private float mVisibleXRangeMaximum;
    /** First visible x position, in x units; moved by dragging. */
    private float mXOffset;
    protected RectF mContent = new RectF();
    protected float mYMin, mYMax;
    private float mVisibleRange = 1f;
    private int mXCount;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Values are written only while the chart has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Kept only: this stand-in does not scale. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Kept only: this stand-in does not scale. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Kept only: dragging does not move the highlight here. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    /** With auto scale the top of the value axis follows the visible entries. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return mAutoScaleMinMax;
    }

    /** At most this many x units are shown at once; the rest are reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    protected boolean isHorizontal() {
        return false;
    }

    /** Pixel position of an x index (centre of its band) on the category axis. */
    protected float catPos(float x) {
        if (isHorizontal()) {
            return mContent.bottom - (x + 0.5f - mXOffset) * mContent.height() / mVisibleRange;
        }
        return mContent.left + (x + 0.5f - mXOffset) * mContent.width() / mVisibleRange;
    }

    /** Pixel position of a value on the value axis. */
    protected float valPos(float v) {
        float f = (v - mYMin) / (mYMax - mYMin);
        if (isHorizontal()) {
            return mContent.left + f * mContent.width();
        }
        return mContent.bottom - f * mContent.height();
    }

    protected float[] toPixels(float x, float v) {
        return isHorizontal() ? new float[]{valPos(v), catPos(x)} : new float[]{catPos(x), valPos(v)};
    }

    private float textHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Steps always aim at five intervals here, rounded up to a multiple of a power of ten, and any
     * label count set on the axis is ignored. The library derives the interval from the axis label
     * count.
     */
    private List<Float> yLabels() {
        float raw = (mYMax - mYMin) / 5f;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        float step = (float) (Math.ceil(raw / mag) * mag);
        if (mAxisLeft.isGranularityEnabled() && step < 1f) {
            step = 1f;
        }
        List<Float> values = new ArrayList<>();
        if (!(step > 0) || Float.isInfinite(step)) {
            return values;
        }
        for (float v = (float) Math.ceil(mYMin / step) * step; v <= mYMax + step / 1000f; v += step) {
            values.add(v);
        }
        return values;
    }

    /**
     * Both value axes share one range in this stub, so data sets bound to the right axis are
     * scaled like those on the left. The library keeps a separate range for each axis.
     */
    private void computeRange() {
        mXCount = mData.getXValCount();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                mXCount = Math.max(mXCount, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        mXCount = Math.max(mXCount, 1);
        mVisibleRange = mVisibleXRangeMaximum > 0 ? Math.min(mVisibleXRangeMaximum, mXCount) : mXCount;
        mXOffset = Math.max(0, Math.min(mXOffset, mXCount - mVisibleRange));
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (mAutoScaleMinMax && (e.getXIndex() + 1 < mXOffset || e.getXIndex() > mXOffset + mVisibleRange)) {
                    continue;
                }
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 0;
        }
        // Only a custom minimum is read here, with the left axis taking precedence over the right.
        // A custom maximum set on an axis is not applied, unlike the library, where it becomes the
        // axis top.
        if (mAxisLeft.isAxisMinCustom()) {
            min = mAxisLeft.getAxisMinValue();
        } else if (mAxisRight.isAxisMinCustom()) {
            min = mAxisRight.getAxisMinValue();
        } else {
            min = Math.min(0, min);
        }
        if (max <= min) {
            max = min + 1;
        }
        mYMin = min;
        // The top headroom is fixed at 10 percent of the range here; the library reads it from the
        // axis space-top setting, which defaults to 10 percent.
        mYMax = max + (max - min) * 0.1f;
    }

    private float yLabelExtent(YAxis axis, List<Float> values) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        if (isHorizontal()) {
            return textHeight() + dp(4f);
        }
        float w = 0;
        for (float v : values) {
            w = Math.max(w, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return w + dp(8f);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        computeRange();
        List<Float> values = yLabels();
        List<String> xVals = mData.getXVals();
        boolean h = isHorizontal();
        float xExtent = 0;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            if (h) {
                for (String s : xVals) {
                    xExtent = Math.max(xExtent, mTextPaint.measureText(s == null ? "" : s));
                }
                xExtent += dp(6f);
            } else {
                xExtent = textHeight() + dp(4f);
            }
        }
        boolean xLow = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        boolean xHigh = mXAxis.getPosition() != XAxis.XAxisPosition.BOTTOM;
        float left = yLabelExtent(mAxisLeft, values), right = yLabelExtent(mAxisRight, values);
        if (h) {
            content.set(content.left + (xLow ? xExtent : 0), content.top + left,
                    content.right - (xHigh ? xExtent : 0), content.bottom - right);
        } else {
            content.set(content.left + left, content.top + (xHigh ? xExtent : 0),
                    content.right - right, content.bottom - (xLow ? xExtent : 0));
        }
        mContent.set(content);
        mViewPortHandler.setContentRect(content);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, values, true);
        drawYAxis(canvas, mAxisRight, values, false);
        drawXAxis(canvas, xVals, xLow, xHigh);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(content, mPaint);
        }
    }

    private void linePaint(int color, float widthDp) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(null);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, List<Float> values, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean h = isHorizontal();
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(h ? Paint.Align.CENTER : isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : values) {
            float p = valPos(v);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint(axis.getGridColor(), axis.getGridLineWidth());
                mPaint.setPathEffect(axis.getGridDashPathEffect());
                if (h) {
                    canvas.drawLine(p, mContent.top, p, mContent.bottom, mPaint);
                } else {
                    canvas.drawLine(mContent.left, p, mContent.right, p, mPaint);
                }
                mPaint.setPathEffect(null);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getFormattedLabel(v);
                if (h) {
                    canvas.drawText(label, p, isLeft ? mContent.top - dp(4f) : mContent.bottom + textHeight(), mTextPaint);
                } else {
                    canvas.drawText(label, isLeft ? mContent.left - dp(4f) : mContent.right + dp(4f),
                            p + textHeight() / 3f, mTextPaint);
                }
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            // Axis lines of both value and x axes are always gray and 1 dp wide here, whatever
            // colour or width was set. The library takes them from the axis settings, which
            // default to gray and 1.
            linePaint(Color.GRAY, 1f);
            if (h) {
                float y = isLeft ? mContent.top : mContent.bottom;
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            } else {
                float x = isLeft ? mContent.left : mContent.right;
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, List<String> xVals, boolean low, boolean high) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean h = isHorizontal();
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        float unit = (h ? mContent.height() : mContent.width()) / mVisibleRange;
        float need = textHeight() * 1.2f;
        if (!h) {
            float w = 0;
            for (String s : xVals) {
                w = Math.max(w, mTextPaint.measureText(s == null ? "" : s));
            }
            need = w + mXAxis.getSpaceBetweenLabels() * mTextPaint.measureText("h");
        }
        int mod = (int) Math.max(1, Math.min(mXCount, Math.ceil(need / unit)));
        for (int i = 0; i < mXCount; i += mod) {
            float p = catPos(i);
            if (h ? p < mContent.top - 1 || p > mContent.bottom + 1 : p < mContent.left - 1 || p > mContent.right + 1) {
                continue;
            }
            if (mXAxis.isDrawGridLinesEnabled()) {
                linePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth());
                if (h) {
                    canvas.drawLine(mContent.left, p, mContent.right, p, mPaint);
                } else {
                    canvas.drawLine(p, mContent.top, p, mContent.bottom, mPaint);
                }
            }
            String label = i < xVals.size() ? xVals.get(i) : null;
            if (!mXAxis.isDrawLabelsEnabled() || label == null) {
                continue;
            }
            if (h) {
                float y = p + textHeight() / 3f;
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                if (low) {
                    canvas.drawText(label, mContent.left - dp(4f), y, mTextPaint);
                }
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                if (high) {
                    canvas.drawText(label, mContent.right + dp(4f), y, mTextPaint);
                }
            } else {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                if (low) {
                    canvas.drawText(label, p, mContent.bottom + textHeight(), mTextPaint);
                }
                if (high) {
                    canvas.drawText(label, p, mContent.top - dp(4f), mTextPaint);
                }
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            linePaint(Color.GRAY, 1f);
            if (h) {
                if (low) canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
                if (high) canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mPaint);
            } else {
                if (low) canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
                if (high) canvas.drawLine(mContent.left, mContent.top, mContent.right, mContent.top, mPaint);
            }
        }
    }

    /** Draws the data sets, clipped to the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Value text settings from the data. */
    protected void valuePaint() {
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        // Value text is always black here; the library colours each value with its data set's
        // value text colour.
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected boolean drawValuesAllowed() {
        return mData.getEntryCount() < mMaxVisibleCount;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        return toPixels(e.getXIndex(), e.getVal());
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float along = isHorizontal() ? (mContent.bottom - y) / mContent.height() : (x - mContent.left) / mContent.width();
        int index = Math.round(along * mVisibleRange + mXOffset - 0.5f);
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int d = 0; d < sets.size(); d++) {
            IDataSet<? extends Entry> set = sets.get(d);
            if (set instanceof ILineDataSet && !((ILineDataSet) set).isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getXIndex() == index) {
                    float dist = Math.abs(valPos(e.getVal()) - (isHorizontal() ? x : y));
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = new Highlight(index, d);
                    }
                }
            }
        }
        return best;
    }

    @Override
    protected boolean onDrag(float dx, float dy) {
        if (!mDragEnabled || mVisibleRange >= mXCount) {
            return false;
        }
        float unit = (isHorizontal() ? mContent.height() : mContent.width()) / mVisibleRange;
        if (unit <= 0) {
            return false;
        }
        mXOffset += (isHorizontal() ? dy : -dx) / unit;
        mXOffset = Math.max(0, Math.min(mXOffset, mXCount - mVisibleRange));
        return true;
    }
}
