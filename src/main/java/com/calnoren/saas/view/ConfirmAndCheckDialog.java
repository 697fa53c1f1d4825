/*
 * Confirmation dialog with a message, an optional checkbox row and cancel and confirm buttons, all
 * built from a fixed layout in the constructor. Callers set texts, colours and listeners through
 * setters. Each button passes its TYPE_ constant to its own listener, then dismisses the dialog.
 * When attached, the window is stretched to the full screen width and given a transparent
 * background, so only the layout's own drawing shows.
 */
package com.calnoren.saas.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.calnoren.saas.R;

public class ConfirmAndCheckDialog extends Dialog implements View.OnClickListener {
    CheckBox checkBox;
    TextView cancelView;
    TextView confirmView;
    TextView mMsgView;
    TextView checkTipTxt;
    LinearLayout checkLayout;
    /**
     * Both may stay null; the buttons then just close the dialog.
     */
    private OnClickListener mNegativeListener;
    private OnClickListener mPositiveListener;
    public static final int TYPE_NEGATIVE = 0;
    public static final int TYPE_POSITIVE = 1;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth();
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Callback for button taps; which is TYPE_NEGATIVE for cancel and TYPE_POSITIVE for confirm.
     */
    public interface OnClickListener {
        void onClick(ConfirmAndCheckDialog dialog, int which);
    }

    public ConfirmAndCheckDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_with_checkbox);
        mMsgView = (TextView) findViewById(R.id.message_txt);
        checkLayout = (LinearLayout) findViewById(R.id.check_layout);
        checkBox = (CheckBox) findViewById(R.id.share_order_check);
        cancelView = (TextView) findViewById(R.id.action_cancel_txt);
        confirmView = (TextView) findViewById(R.id.action_confirm_txt);
        checkTipTxt = (TextView) findViewById(R.id.share_order_tip);
        // Only the two buttons route to onClick; the checkbox has a separate listener.
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener runs before dismiss, so it can still read the checkbox and views. The
        // dialog closes even when no listener is set.
        if (R.id.action_cancel_txt == id) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(this, TYPE_NEGATIVE);
            }
            dismiss();
        } else if (R.id.action_confirm_txt == id) {
            if (mPositiveListener != null) {
                mPositiveListener.onClick(this, TYPE_POSITIVE);
            }
            dismiss();
        }
    }

    /**
     * CompoundButton calls this on user taps and also on setChecked calls that change the state.
     */
    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setMessage(String msg) {
        mMsgView.setText(msg);
    }

    /**
     * The row's starting visibility comes from the layout; these two methods only switch it.
     */
    public void showCheckBox() {
        checkLayout.setVisibility(View.VISIBLE);
    }

    public void hideCheckBox() {
        checkLayout.setVisibility(View.GONE);
    }

    public void setCheckText(String text) {
        checkTipTxt.setText(text);
    }

    /**
     * A null listener keeps this button as a plain close action with no callback.
     */
    public void setNegativeButton(String buttonText, OnClickListener listener) {
        cancelView.setText(buttonText);
        mNegativeListener = listener;
    }

    public void setPositiveButton(String buttonText, OnClickListener listener) {
        confirmView.setText(buttonText);
        mPositiveListener = listener;
    }

    public void setNegativeTxtColor(@ColorInt int color) {
        cancelView.setTextColor(color);
    }

    public void setPositiveTxtColor(@ColorInt int color) {
        confirmView.setTextColor(color);
    }

    /**
     * Triggers any listener set through setOnCheckChangeListener if the state changes.
     */
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }
}
