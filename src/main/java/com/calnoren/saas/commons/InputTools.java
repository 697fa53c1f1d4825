/*
 * Shows or hides the soft keyboard for one EditText.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘: "open" 打开, 其他关闭
 */
public class InputTools {

    public static void KeyBoard(EditText editText, String status) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any status other than "open", including null, hides the keyboard.
        if ("open".equals(status)) {
            // Focus is requested first so the keyboard attaches to this field rather than
            // whichever view held focus.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
