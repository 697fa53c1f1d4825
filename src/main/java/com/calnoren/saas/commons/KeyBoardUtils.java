/*
 * Opens the soft keyboard for a view, or hides it using the view's window token.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘打开与关闭
 */
public class KeyBoardUtils {

    public static void openKeybord(View editText, Context context) {
        // The view takes focus before the show request, so the keyboard targets it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        // After the show request, the keyboard is toggled with SHOW_FORCED as the show flag and
        // HIDE_IMPLICIT_ONLY as the hide flag.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeKeybord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs only the view's window token; the context just supplies the
        // InputMethodManager.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
