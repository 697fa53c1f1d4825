// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): Chart, the base view: data, texts, legend, highlight and marker. Animations only redraw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    private Legend mLegend = new Legend();
    private MarkerView mMarkerView;
    protected Highlight mHighlight;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    /**
     * Here it only redraws; the library's charts also recompute value ranges, legend and offsets
     * from the new data.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** Kept only: dragging here stops with the finger. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    /** Extra space around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    /**
     * Only the first highlight is kept, so several given highlights show as one, whereas the
     * library keeps and draws each of them.
     */
    public void highlightValues(Highlight[] highs) {
        mHighlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    /**
     * None of the animate methods animate here: each only redraws at once, ignoring duration and
     * easing, while the library eases the values in over the given time.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected boolean hasValues() {
        return mData != null && mData.getEntryCount() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasValues()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                mTextPaint.setTextSize(dp(12f));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        RectF content = new RectF(getPaddingLeft() + dp(mExtraLeft), getPaddingTop() + dp(mExtraTop),
                getWidth() - getPaddingRight() - dp(mExtraRight), getHeight() - getPaddingBottom() - dp(mExtraBottom));
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (mLegend.isEnabled()) {
            collectLegend(labels, colors);
        }
        mTextPaint.setTextSize(dp(9f));
        if (!labels.isEmpty()) {
            content.bottom -= dp(9f) * 2;
        }
        if (mDescription != null && mDescription.length() > 0 && labels.isEmpty()) {
            content.bottom -= dp(9f) * 1.5f;
        }
        drawChart(canvas, content);
        drawLegend(canvas, labels, colors);
        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(9f));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(5f), getHeight() - getPaddingBottom() - dp(5f), mTextPaint);
        }
        if (mMarkerView != null && mHighlight != null) {
            Entry e = mData.getEntryForHighlight(mHighlight);
            float[] pos = e == null ? null : getMarkerPosition(e, mHighlight);
            if (pos != null) {
                mMarkerView.refreshContent(e, mHighlight);
                mMarkerView.draw(canvas, pos[0], pos[1]);
            }
        }
    }

    /** Draws the data inside the content area. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** The point a marker points at, or null. */
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        return null;
    }

    /** The entry under a tap, or null. */
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        return null;
    }

    /** Moves the content by a drag; false when nothing can move. */
    protected boolean onDrag(float dx, float dy) {
        return false;
    }

    private void collectLegend(List<String> labels, List<Integer> colors) {
        List<String> xVals = mData.getXVals();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set instanceof PieDataSet) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    int x = set.getEntryForIndex(i).getXIndex();
                    String label = x < xVals.size() ? xVals.get(x) : null;
                    if (label != null && label.length() > 0) {
                        labels.add(label);
                        colors.add(set.getColor(i));
                    }
                }
            } else if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    private void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        float x = getPaddingLeft() + dp(5f);
        float y = getHeight() - getPaddingBottom() - dp(7f);
        float form = dp(8f);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(9f));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colors.get(i));
            canvas.drawRect(x, y - form, x + form, y, mPaint);
            x += form + dp(3f);
            canvas.drawText(labels.get(i), x, y, mTextPaint);
            x += mTextPaint.measureText(labels.get(i)) + dp(8f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasValues()) {
            return super.onTouchEvent(event);
        }
        // Only a single-finger tap and drag are handled; further pointers fall to the default
        // case, so the library's pinch zoom and fling do not happen.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > dp(8f) || Math.abs(event.getY() - mDownY) > dp(8f)) {
                    mMoved = true;
                }
                if (mMoved && onDrag(event.getX() - mLastX, event.getY() - mLastY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    if (mHighlightPerTapEnabled && mData.isHighlightEnabled()) {
                        Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                        boolean same = h != null && mHighlight != null && h.getXIndex() == mHighlight.getXIndex()
                                && h.getDataSetIndex() == mHighlight.getDataSetIndex();
                        mHighlight = same ? null : h;
                        invalidate();
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
