/*
 * Moves a ProgressBar toward each new value with an animation instead of jumping, and fades the
 * bar out once it reaches the maximum. setShowProgress keeps the last target in mCurProgress. A
 * drop below a positive value is applied at once. A rise runs a decelerating animation whose
 * length scales with the distance. Any running animation is cancelled before a new one starts.
 */
package com.calnoren.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {
    private static final android.view.animation.DecelerateInterpolator PROGRESS_ANIM_INTERPOLATOR = new android.view.animation.DecelerateInterpolator();
    private ValueAnimator mAnim;

    /**
     * Last target given to setShowProgress, clamped to max, not the value currently drawn.
     */
    private int mCurProgress = 0;

    public SmoothProgressBar(Context context) {
        super(context);
        setMax(100);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(100);
    }

    public void setShowProgress(int newProgress) {
        int max = getMax();
        if (mCurProgress == newProgress) {
            return;
        }

        // A decrease from a positive value skips animation and restores full opacity and
        // visibility, undoing an earlier fade-out.
        if (mCurProgress > 0 && mCurProgress > newProgress) {
            if (mAnim != null && mAnim.isRunning()) {
                mAnim.cancel();
            }
            setProgress(newProgress);
            setAlpha(1.0f);
            setVisibility(VISIBLE);
            mCurProgress = newProgress;
            return;
        }

        int start = mCurProgress;

        // Clamping comes before the duration is computed: with max 100, going from 20 to 80 takes
        // 3000 * 60 / 100 = 1800 ms, and a full 0-to-100 run takes 3000 ms.
        if (newProgress > max) {
            newProgress = max;
        }

        // 设置整个增长过程的时间控制在3000内,进度快慢由进度差值确定
        long duration = (long) (3000 * ((float) Math.abs(newProgress - start) / max));

        if (mAnim != null && mAnim.isRunning()) {
            mAnim.cancel();
        }

        mAnim = ObjectAnimator.ofInt(start, newProgress);
        mAnim.setDuration(duration);
        mAnim.addUpdateListener(valueAnimator -> {
            Integer value = (Integer) valueAnimator.getAnimatedValue();
            setProgress(value);
            // Reaching max starts a 200 ms fade, after which the bar becomes GONE; any lower value
            // keeps it opaque and visible.
            if (value == getMax()) { // 隐藏进度条
                animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                    }
                }).setDuration(200).start();
            } else {
                setAlpha(1.0f);
                setVisibility(VISIBLE);
            }
        });
        mAnim.setInterpolator(PROGRESS_ANIM_INTERPOLATOR);
        mAnim.start();

        // Stored right away, not when the animation ends, so the next call measures from this
        // target.
        mCurProgress = newProgress;
    }
}
