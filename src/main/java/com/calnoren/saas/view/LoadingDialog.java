/*
 * A dialog with a transparent window that shows a progress spinner and an optional white message
 * below it. The message is kept in mMessage, so setLoading can be called before the views exist;
 * onCreate builds the views and then applies the stored message.
 */
package com.calnoren.saas.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：透明背景上的圆形进度条，下面可显示提示文字
 */
public class LoadingDialog extends Dialog {

    private String mMessage;
    private TextView mMessageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(getContext()));
        mMessageView = new TextView(getContext());
        mMessageView.setTextColor(Color.WHITE);
        content.addView(mMessageView);
        setContentView(content);
        if (getWindow() != null) {
            // A transparent window background leaves only the spinner and text visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside do not dismiss the dialog; cancelling by the back key is left at the
        // Dialog default.
        setCanceledOnTouchOutside(false);
        // Applies any message stored before the dialog was created.
        setLoading(mMessage);
    }

    /**
     * 设置提示文字，可在显示前或显示中调用
     */
    public void setLoading(String message) {
        mMessage = message;
        // Before onCreate the text view does not exist yet, so only the field is updated.
        if (mMessageView != null) {
            mMessageView.setText(message);
            // A null or empty message hides the text view, leaving just the spinner.
            mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
