/*
 * Static shortcuts that build a DialogChooseView with a message and some mix of button texts and
 * listeners, then show it straight away through showFast.
 */
package com.calnoren.common.utils;

import android.content.Context;

import com.sum.library.view.sheet.DialogChooseView;

/**
 * 弹窗帮助类
 */
public class DialogHelper {

    /**
     * Sets only the message and the positive listener; no button text and no negative listener are
     * set here.
     */
    public static void showDialog(Context context, String message, DialogChooseView.ClickListener posListener) {
        new DialogChooseView()
                .setMessage(message)
                .setPosListener(posListener)
                .showFast(context);
    }

    /**
     * Adds custom positive-button text to the single-listener form.
     */
    public static void showDialog(Context context, String message, String pos, DialogChooseView.ClickListener posListener) {
        new DialogChooseView()
                .setMessage(message)
                .setPosListener(posListener)
                .setPos(pos)
                .showFast(context);
    }

    /**
     * Sets both listeners but leaves both button texts unset.
     */
    public static void showDialog(Context context, String message, DialogChooseView.ClickListener posListener, DialogChooseView.ClickListener negListener) {
        new DialogChooseView()
                .setMessage(message)
                .setPosListener(posListener)
                .setNegListener(negListener)
                .showFast(context);
    }

    /**
     * The fullest form, setting both button texts and both listeners.
     */
    public static void showDialog(Context context, String message, String pos, DialogChooseView.ClickListener posListener, String neg, DialogChooseView.ClickListener negListener) {
        new DialogChooseView()
                .setMessage(message)
                .setPos(pos)
                .setPosListener(posListener)
                .setNeg(neg)
                .setNegListener(negListener)
                .showFast(context);
    }
}
