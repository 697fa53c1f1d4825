/*
 * Shows the same confirm/cancel dialog as CustomDialog, but splits creation from display.
 * initCustomDialog builds the dialog once without showing it, and show() can run repeatedly to
 * display it and re-attach the confirm handler. initCustomDialog must come first, because show and
 * getDialog use the dialog it creates, and setTitle returns early until it has run. Confirm does
 * not close the dialog by itself; the callback receives it and decides.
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
 * 应用于有多次显示，隐藏的dialog,
 */
public class CustomDialogSingleton {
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

    /**
     * Takes no listener; setOnClickclistener must supply one, or confirm clicks do nothing.
     */
    public CustomDialogSingleton(Context context, int resId, View view) {
        super();
        this.context = context;
        this.resId = resId;
        this.view = view;
    }

    public CustomDialogSingleton(Context context, int resId, View view, OnClickclistener onClickclistener) {
        super();
        this.context = context;
        this.resId = resId;
        this.view = view;
        this.onClickclistener = onClickclistener;
    }

    /**
     * Updates both the builder and the already-built dialog, so a dialog that is on screen shows
     * the new title at once.
     */
    public void setTitle(int titleID) {
        if (builder == null) return;
        builder.setTitle(context.getString(titleID));
        dialog.setTitle(context.getString(titleID));
    }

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
        return dialog;
    }

    /**
     * Each call sets a fresh listener on the confirm button, replacing the previous one, and
     * recolours both buttons after show() has created them.
     */
    public void show() {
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
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
