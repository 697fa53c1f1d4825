/*
 * Keeps all of the parent date bar's behaviour and changes only the layout and the default
 * background and text colour of the unselected old/new buttons, which changeType reads through the
 * overridden hooks.
 */
package com.calnoren.saas.mvp.bill.bar;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoren.saas.R;

/**
 * 使用新布局与默认样式的选择生产日期栏
 */
public class ChooseGoodsNewDateBar extends ChooseGoodsDateBar {
    public ChooseGoodsNewDateBar(Context context) {
        super(context);
    }

    public ChooseGoodsNewDateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDefaultTypeBgResource() {
        return R.drawable.bill_choose_good__date_state_nor_new_deep;
    }

    @Override
    protected int getDefaultTypeTextColor() {
        return R.color.fontBlue2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bill_choose_good_date_bar_new;
    }
}
