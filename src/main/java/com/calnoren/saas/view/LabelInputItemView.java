/*
 * A horizontal row with a label on the left and a signed decimal number field on the right, each
 * taking half the width. Callers write the field with setInputContent and read it with getInput,
 * which falls back to 0. Callers may also append input filters and text watchers to the field.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.saas.commons.Utils;

import java.util.Arrays;

/**
 * 一行 "名称 + 金额输入框"
 */
public class LabelInputItemView extends LinearLayout {

    private TextView mLabel;
    private EditText mInput;

    public LabelInputItemView(Context context) {
        this(context, null);
    }

    public LabelInputItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Utils.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        mLabel = new TextView(context);
        // A width of 0 with weight 1 on both children splits the row evenly between label and
        // field.
        addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mInput = new EditText(context);
        // The keyboard offers digits, a decimal point and a minus sign.
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mInput.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mInput.setSingleLine(true);
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setLabelText(CharSequence text) {
        mLabel.setText(text);
    }

    /**
     * 名称的左边距(px)、字号(sp)和颜色
     */
    public void addLabelExtraStyle(int marginLeft, int textSize, int textColor) {
        // The cast holds because the label was added with LinearLayout.LayoutParams in the
        // constructor.
        LayoutParams lp = (LayoutParams) mLabel.getLayoutParams();
        lp.leftMargin = marginLeft;
        mLabel.setLayoutParams(lp);
        // textSize is read as sp, so it scales with the user's font setting.
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        mLabel.setTextColor(textColor);
    }

    public void setInputContent(Double amount) {
        // null empties the field; any other value is shown as formatted by
        // Utils.formatMoneyByCutZero.
        mInput.setText(amount == null ? "" : Utils.formatMoneyByCutZero(amount));
    }

    /**
     * 输入的金额，空或不是数字时为 0
     */
    public double getInput() {
        String text = mInput.getText().toString().trim();
        try {
            // Examples: " 12.5 " gives 12.5, an empty field gives 0, and "-" throws
            // NumberFormatException and also gives 0. A result of 0 therefore does not tell an
            // empty field from a typed zero.
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void addInputFilter(InputFilter filter) {
        InputFilter[] filters = mInput.getFilters();
        // setFilters replaces the whole array, so the existing filters are copied into an array
        // one longer and the new filter goes last.
        InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = filter;
        mInput.setFilters(all);
    }

    public void addInputWatcher(TextWatcher watcher) {
        // Watchers accumulate; adding the same watcher twice makes it fire twice.
        mInput.addTextChangedListener(watcher);
    }
}
