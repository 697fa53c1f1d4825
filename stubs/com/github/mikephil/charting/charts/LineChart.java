// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): LineChart, lines through the entries with circles and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<ILineDataSet> sets = mData.getDataSets();
        for (int d = 0; d < sets.size(); d++) {
            ILineDataSet set = sets.get(d);
            int count = set.getEntryCount();
            // The path is only stroked, as straight or stepped segments; no area fill or cubic
            // curve is drawn, as the library can draw.
            Path path = new Path();
            float prevY = 0;
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toPixels(e.getXIndex(), e.getVal());
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else if (set.isDrawSteppedEnabled()) {
                    path.lineTo(p[0], prevY);
                    path.lineTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
                prevY = p[1];
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            float radius = dp(set.getCircleRadius());
            // This loop draws circles and holes for every entry whatever the data set's settings,
            // while the library draws them only when circles and the circle hole are enabled.
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toPixels(e.getXIndex(), e.getVal());
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(p[0], p[1], radius, mPaint);
                mPaint.setColor(set.getCircleColorHole());
                canvas.drawCircle(p[0], p[1], radius / 2f, mPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == d && mHighlight.getXIndex() == e.getXIndex()) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(1f));
                    mPaint.setColor(Color.rgb(255, 187, 115));
                    canvas.drawLine(p[0], mContent.top, p[0], mContent.bottom, mPaint);
                    canvas.drawLine(mContent.left, p[1], mContent.right, p[1], mPaint);
                    mPaint.setStyle(Paint.Style.FILL);
                }
            }
            if (set.isDrawValuesEnabled() && drawValuesAllowed()) {
                valuePaint();
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    float[] p = toPixels(e.getXIndex(), e.getVal());
                    String text = mData.getValueFormatter().getFormattedValue(e.getVal(), e, d, mViewPortHandler);
                    canvas.drawText(text, p[0], p[1] - radius - dp(3f), mTextPaint);
                }
            }
        }
    }
}
