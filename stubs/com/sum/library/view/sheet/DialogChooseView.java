// Stand-in for the com.sum.library view classes (not served by any registry): only the members this app calls.
package com.sum.library.view.sheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 确认对话框：标题（空则不显示）、内容、取消/确定两个按钮。
 * 按钮文字未设置时为“取消”“确定”；setNeedHideButtonWhenEmpty(true) 时未设置文字的按钮不显示。
 * 点击按钮先回调监听，再按 setClickDismiss（默认 true）关闭。
 */
public class DialogChooseView extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private String mPos;
    private String mNeg;
    private ClickListener mPosListener;
    private ClickListener mNegListener;
    private boolean mClickDismiss = true;
    private boolean mNeedHideButtonWhenEmpty = false;
    private boolean mTextGrayStart = false;

    public interface ClickListener {
        void onClick(DialogChooseView dialog);
    }

    public DialogChooseView setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DialogChooseView setMessage(String message) {
        mMessage = message;
        return this;
    }

    public DialogChooseView setPos(String pos) {
        mPos = pos;
        return this;
    }

    public DialogChooseView setNeg(String neg) {
        mNeg = neg;
        return this;
    }

    public DialogChooseView setPosListener(ClickListener listener) {
        mPosListener = listener;
        return this;
    }

    public DialogChooseView setNegListener(ClickListener listener) {
        mNegListener = listener;
        return this;
    }

    /**
     * false 时返回键和点击外部都不能关闭。
     */
    public DialogChooseView setCancel(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    public DialogChooseView setClickDismiss(boolean clickDismiss) {
        mClickDismiss = clickDismiss;
        return this;
    }

    public DialogChooseView setNeedHideButtonWhenEmpty(boolean needHide) {
        mNeedHideButtonWhenEmpty = needHide;
        return this;
    }

    /**
     * true 时内容靠左、灰色显示（适合较长的说明文字）。
     */
    public DialogChooseView setTextGrayStart(boolean grayStart) {
        mTextGrayStart = grayStart;
        return this;
    }

    public void showFast(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(this, getClass().getName())
                .commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);
        int padding = (int) (20 * density);

        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = new TextView(context);
            title.setText(mTitle);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, 0);
            root.addView(title);
        }

        TextView message = new TextView(context);
        message.setText(mMessage);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setTextColor(mTextGrayStart ? Color.GRAY : Color.BLACK);
        message.setGravity(mTextGrayStart ? Gravity.START : Gravity.CENTER);
        message.setPadding(padding, padding, padding, padding);
        root.addView(message);

        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = (int) (48 * density);
        if (!(mNeedHideButtonWhenEmpty && TextUtils.isEmpty(mNeg))) {
            buttons.addView(button(context, TextUtils.isEmpty(mNeg) ? "取消" : mNeg, Color.GRAY, mNegListener),
                    new LinearLayout.LayoutParams(0, buttonHeight, 1));
        }
        if (!(mNeedHideButtonWhenEmpty && TextUtils.isEmpty(mPos))) {
            if (buttons.getChildCount() > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFE5E5E5);
                buttons.addView(divider, new LinearLayout.LayoutParams(1, buttonHeight));
            }
            buttons.addView(button(context, TextUtils.isEmpty(mPos) ? "确定" : mPos, 0xFF00B6FF, mPosListener),
                    new LinearLayout.LayoutParams(0, buttonHeight, 1));
        }
        root.addView(buttons);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root, new LinearLayout.LayoutParams((int) (280 * density),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private TextView button(Context context, String text, int color, ClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
            if (mClickDismiss) {
                dismissAllowingStateLoss();
            }
        });
        return button;
    }
}
