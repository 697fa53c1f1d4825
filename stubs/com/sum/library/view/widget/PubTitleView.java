// Stand-in for the com.sum.library view classes (not served by any registry): only the members this app calls.
package com.sum.library.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面标题栏：左侧返回图标（默认关闭所在 Activity），居中标题，右侧可追加图标按钮。
 */
public class PubTitleView extends FrameLayout {

    private final ImageView mBack;
    private final TextView mTitle;
    private final LinearLayout mRight;
    private final float mDensity;

    public PubTitleView(Context context) {
        this(context, null);
    }

    public PubTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setMinimumHeight(dp(48));
        setBackgroundColor(Color.WHITE);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setSingleLine();
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mBack = new ImageView(context);
        mBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        mBack.setColorFilter(Color.BLACK);
        mBack.setScaleType(ImageView.ScaleType.CENTER);
        mBack.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(mBack, new LayoutParams(dp(48), dp(48), Gravity.START | Gravity.CENTER_VERTICAL));

        mRight = new LinearLayout(context);
        mRight.setOrientation(LinearLayout.HORIZONTAL);
        mRight.setGravity(Gravity.CENTER_VERTICAL);
        addView(mRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private int dp(int value) {
        return (int) (value * mDensity);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public ImageView getTitleBackImage() {
        return mBack;
    }

    public void addRightImageButton(int resId, View.OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(resId);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setOnClickListener(listener);
        mRight.addView(button, new LinearLayout.LayoutParams(dp(48), dp(48)));
    }
}
