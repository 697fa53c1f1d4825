// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/**
 * 组合控件基类：构造时把 getLayoutId() 加载进自身，再调用 initParams()。
 */
public abstract class BaseBar extends LinearLayout {

    public BaseBar(Context context) {
        this(context, null);
    }

    public BaseBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initParams();
    }

    protected abstract int getLayoutId();

    protected abstract void initParams();

    public int getColorRes(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }
}
