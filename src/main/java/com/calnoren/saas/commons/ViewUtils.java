/*
 * Shows AlertDialog and DatePickerDialog windows whose button presses are reported as Message
 * codes to an optional Handler. It also offers small helpers for window size, read-only text
 * fields, numeric input filters, text colour, number display and focus. The dialog builder reads a
 * bit-flag type to decide which buttons exist, and every button press goes through send, which
 * drops the message when no handler is given.
 */
package com.calnoren.saas.commons;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;

import java.util.Calendar;
import java.util.Map;

/**
 * 界面工具: 对话框, 日期选择, 输入框格式
 */
public class ViewUtils {

    /**
     * 对话框按钮: 取消(what 1) 确定(what 2)
     */
    private static final int BUTTON_OK_CANCEL = 2;
    /**
     * 对话框按钮: 取消(what 1) 确定(what 2) 重置(what 3)
     */
    private static final int BUTTON_OK_CANCEL_RESET = 8;
    /**
     * 确定后不关闭对话框, 由使用方关闭
     */
    private static final int KEEP_ON_OK = 64;

    /**
     * 确定时取得返回给handler的数据(msg.obj)
     */
    public interface OnPositiveDialogRet {
        /**
         * Called on each OK press before any dismiss, so it can still read the dialog's views; the
         * returned map becomes msg.obj of the what 2 message.
         */
        Map onRet();
    }

    /**
     * Same as the full overload with no content view and no OK data, so OK sends what 2 with a
     * null obj.
     */
    public static AlertDialog showDialog(Context context, String title, String message, int type, Handler handler) {
        return showDialog(context, title, message, null, type, null, handler);
    }

    /**
     * Same as the full overload without OK data.
     */
    public static AlertDialog showDialog(Context context, String title, String message, View view, int type, Handler handler) {
        return showDialog(context, title, message, view, type, null, handler);
    }

    /**
     * @param type 按钮: BUTTON_OK_CANCEL, BUTTON_OK_CANCEL_RESET, 可加 KEEP_ON_OK; 其他值无按钮(按钮在view中)
     */
    public static AlertDialog showDialog(Context context, String title, String message, View view, int type,
                                         final OnPositiveDialogRet ret, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // Either button bit gives Cancel and OK. For type 72: 72 & (2 | 8) = 8, so buttons are
        // added; 72 & 8 adds Reset; 72 & 64 keeps the dialog open on OK. Type 0, or 64 alone,
        // shows no buttons.
        boolean hasButtons = (type & (BUTTON_OK_CANCEL | BUTTON_OK_CANCEL_RESET)) != 0;
        if (hasButtons) {
            // AlertDialog closes the dialog after this listener runs, so Cancel sends what 1 and
            // then dismisses.
            builder.setNegativeButton(R.string.text_cancel, (dialog, which) -> send(handler, 1, null));
            // A null listener still creates the OK button. Its real handler is set after show,
            // which skips the automatic dismiss so KEEP_ON_OK can take effect.
            builder.setPositiveButton(R.string.text_sure, null);
        }
        if ((type & BUTTON_OK_CANCEL_RESET) != 0) {
            // Reset sends what 3 and, like Cancel, closes the dialog.
            builder.setNeutralButton("重置", (dialog, which) -> send(handler, 3, null));
        }
        final AlertDialog dialog = builder.create();
        // getButton returns the button only after show has built the dialog's views, so this call
        // must come before the listener below.
        dialog.show();
        if (hasButtons) {
            final boolean keep = (type & KEEP_ON_OK) != 0;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                // The data is gathered before dismiss; when keep is set, the caller has to dismiss
                // the dialog itself.
                send(handler, 2, ret == null ? null : ret.onRet());
                if (!keep) {
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * With a null handler the press is ignored; otherwise the message is taken from the handler's
     * pool and queued.
     */
    private static void send(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }

    /**
     * 选择日期: 选中后 what 1, obj 为 "yyyy-MM-dd"; 清除 what 0
     */
    public static void showDatePickerDialog(Context context, final Handler handler) {
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date taken from c.
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // DatePicker months are zero-based like Calendar's, so they pass straight through; the
            // time of day stays at the current time and the date-only pattern drops it.
            picked.set(year, month, dayOfMonth);
            send(handler, 1, Utils.parseDate(picked.getTime(), "yyyy-MM-dd"));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The neutral Clear button sends what 0 and the dialog then closes; cancelling sends
        // nothing from this code.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "清除", (d, which) -> send(handler, 0, null));
        dialog.show();
    }

    public static void setWindowSize(Window window, int width, int height) {
        // width and height are pixel sizes or LayoutParams values such as MATCH_PARENT; the change
        // only applies once the attributes are set back on the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
    }

    /**
     * 只读时不能获得焦点和输入
     */
    public static void setEditTextReadOnly(TextView editText, boolean readOnly) {
        // Turning read-only off makes the field focusable again but does not give it focus;
        // turning it on also drops any focus it holds.
        editText.setFocusable(!readOnly);
        editText.setFocusableInTouchMode(!readOnly);
        editText.setCursorVisible(!readOnly);
        if (readOnly) {
            editText.clearFocus();
        }
    }

    /**
     * 金额: 最多2位小数
     */
    public static void setAmountRange(EditText editText) {
        // setFilters replaces every filter already on the field, including a length limit set in
        // the layout; the same holds for the two setters below.
        editText.setFilters(new InputFilter[]{new CashierInputFilter(12, 2)});
    }

    /**
     * 数量: 最多4位小数
     */
    public static void setQuantityRange(EditText editText) {
        editText.setFilters(new InputFilter[]{new EditInputFilter()});
    }

    /**
     * 单价: 最多4位小数
     */
    public static void setEditTextRange(EditText editText) {
        editText.setFilters(new InputFilter[]{new CashierInputFilter()});
    }

    public static void setTextColor(TextView textView, int colorResId) {
        // colorResId must be a colour resource id, not a colour value; it is resolved against the
        // view's own context.
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorResId));
    }

    /**
     * 最多4位小数, 去掉末尾的0
     */
    public static void showEditTextWithFormat(TextView textView, Double value) {
        // A null value clears the text instead of showing "null".
        textView.setText(value == null ? "" : Utils.formatDouble(value));
    }

    /**
     * 最多2位小数, 去掉末尾的0
     */
    public static void showEditTextWithFormat2Point(TextView textView, Double value) {
        textView.setText(value == null ? "" : Utils.formatMoneyByCutZero(value));
    }

    /**
     * 获得焦点, 光标放在末尾
     */
    public static void focusEditText(EditText editText) {
        editText.requestFocus();
        // Placing the selection at the text length puts the cursor after the last character, for
        // example at 4 for "12.5".
        editText.setSelection(editText.getText().length());
    }
}
