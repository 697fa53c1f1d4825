/*
 * Customizes the library's ball-pulse loading footer: it fixes the spacing between balls and
 * ignores every request to enter the no-more-data state.
 */
package com.calnoren.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class BallPulseFooter2 extends BallPulseFooter {

    public BallPulseFooter2(Context context) {
        super(context);
    }

    public BallPulseFooter2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Set again before each draw, so the parent's drawing code always uses 9dp spacing.
        mCircleSpacing = SmartUtil.dp2px(9);
        super.dispatchDraw(canvas);

    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return true;//不显示“没有更多数据”
    }
}
