/*
 * AppCompatDialog base that adds toast helpers. Every overload ends in showToast(String, boolean),
 * which turns string resources into text through the dialog's context and then shows a long or
 * short toast.
 */
package com.calnoren.common.base;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;

public class BaseDialog extends AppCompatDialog {


    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable,
            @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void showToast(String msg) {
        showToast(msg, false);
    }

    public void showToast(int messageResId) {
        showToast(getContext().getString(messageResId), false);
    }

    public void showToast(int messageResId, boolean isLong) {
        showToast(getContext().getString(messageResId), isLong);
    }

    public void showToast(String msg, boolean isLong) {
        // Skips empty messages, as judged by StringUtils.isNotEmpty, and any message reading null
        // in any letter case; for example NULL lowercases to null and shows nothing.
        if (StringUtils.isNotEmpty(msg) && !msg.toLowerCase().equals("null")) {
            if (isLong) {
                ToastUtils.showLong(msg);
            } else {
                ToastUtils.showShort(msg);
            }
        }
    }
}
