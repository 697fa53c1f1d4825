// Stand-in for the com.sum.library view classes (not served by any registry): only the members this app calls.
package com.sum.library.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表为空时显示的视图：一张图、一段说明，以及调用方追加的视图（如按钮），竖直居中排列。
 */
public class PubEmptyView extends LinearLayout {

    private final ImageView mImage;
    private final TextView mText;

    public PubEmptyView(Context context) {
        this(context, null);
    }

    public PubEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(Color.GRAY);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mText.setPadding(padding, padding, padding, padding);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 0 表示不显示图片。
     */
    public void setEmptyImageRes(int resId) {
        if (resId == 0) {
            mImage.setVisibility(GONE);
        } else {
            mImage.setImageResource(resId);
            mImage.setVisibility(VISIBLE);
        }
    }

    public void setEmptyText(String text) {
        mText.setText(text);
    }

    public void addEmptyView(View view) {
        addView(view);
    }
}
