/*
 * An AppCompatEditText with the three standard view constructors and no added behavior, so it can
 * be inflated from XML with or without a default style attribute.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 单据输入框（数量、金额、备注），布局中以类名引用
 */
public class InputEditText extends AppCompatEditText {

    public InputEditText(Context context) {
        super(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
