/*
 * A TextView that also holds a RightManger.OnButtonRightListener, set and read back through a
 * setter and getter. All three constructors pass straight to TextView, and the view itself never
 * calls the listener.
 */
package com.calnoren.saas.right.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calnoren.saas.right.RightManger;

public class TextViewOnRight extends TextView {

    /**
     * Starts as null until setOnButtonRightListener is called.
     */
    private RightManger.OnButtonRightListener mOnButtonRightListener;

    public TextViewOnRight(Context context) {
        super(context);
    }

    public TextViewOnRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewOnRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnButtonRightListener(RightManger.OnButtonRightListener onButtonRightListener) {
        mOnButtonRightListener = onButtonRightListener;
    }

    public RightManger.OnButtonRightListener getOnButtonRightListener() {
        return mOnButtonRightListener;
    }

}
