/*
 * Builds and immediately shows an AlertDialog with a title from a string resource, the caller's
 * content view, a cancel button that just closes it, and a confirm button whose clicks go to an
 * OnClickclistener. The confirm listener is attached after show() and replaces the button's
 * default handling. Confirm therefore leaves the dialog open, and the callback receives the dialog
 * to close it itself.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;

/**
 * 自定义的Dialog，使用Builder.
 *
 */
public class CustomDialog {
    private AlertDialog.Builder builder;
    private View view;
    private int resId;
    private AlertDialog dialog;
    private Context context;
    private OnClickclistener onClickclistener;

    public OnClickclistener getOnClickclistener() {
        return onClickclistener;
    }

    public void setOnClickclistener(OnClickclistener onClickclistener) {
        this.onClickclistener = onClickclistener;
    }

    public interface OnClickclistener {
        public void onClick(View view, AlertDialog dialog);
    }

    public CustomDialog(Context context, int resId, View view, OnClickclistener onClickclistener) {
        super();
        this.context = context;
        this.resId = resId;
        this.view = view;
        this.onClickclistener = onClickclistener;
    }

    /**
     * Creates and shows a new dialog on every call. The listener field is read at click time, so a
     * later setOnClickclistener still takes effect.
     */
    public AlertDialog initCustomDialog() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(resId));
        builder.setView(view);
        builder.setPositiveButton(R.string.text_sure, null);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.text_sure, null);
        dialog = builder.create();
        dialog.show();

        // 确定按钮监听
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickclistener != null) {
                    onClickclistener.onClick(v, dialog);
                }
            }
        });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.titleback));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.titleback));
        return dialog;
    }
}
