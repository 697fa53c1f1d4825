/*
 * Debounces typing in a ClearEditText. After initDelaySearch, each distinct trimmed text change
 * restarts a delayed handler message, and when it fires the listener gets the field's current
 * trimmed text. Clearing the field notifies at once, and removeTask cancels a pending
 * notification. initDelaySearch must run before removeTask, since both use the handler it creates.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.calnoren.common.utils.WeakHandler;

public class EditTextWithDelay extends ClearEditText {


    public EditTextWithDelay(Context context) {
        super(context);
    }

    public EditTextWithDelay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int delayTime;
    private DelayChangeTextListener listener;
    private WeakHandler mTimeHandler;

    /**
     * The handler is built only on the first call and keeps the listener passed then. Every call
     * adds another text watcher.
     */
    public void initDelaySearch(int delay, DelayChangeTextListener l) {
        listener = l;
        delayTime = delay;

        if (mTimeHandler == null) {
            mTimeHandler = new WeakHandler(msg -> {
                if (l != null) {
                    l.onDelayTextChange(getText().toString().trim());
                }
                return true;
            });
        }

        initTextChange();
    }


    public interface DelayChangeTextListener {
        public void onDelayTextChange(String text);
    }

    private static final int MSG_SEARCH_INPUT = 11;
    /**
     * Starting at "-1" means the first edit is reported unless the trimmed text is exactly "-1".
     */
    private String mCur = "-1";

    private void initTextChange() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The comparison uses trimmed text, so going from "ab" to "ab " schedules nothing.
                final String s = editable.toString().trim();
                if (s.equals(mCur)) {
                    return;
                }
                mCur = s;
                // Emptying the field cancels any pending search and posts with no delay, so the
                // listener receives "" right away.
                if (s.isEmpty()) {
                    mTimeHandler.removeMessages(MSG_SEARCH_INPUT);
                    mTimeHandler.sendEmptyMessageDelayed(MSG_SEARCH_INPUT, 0);
                } else {
                    if (mTimeHandler.hasMessages(MSG_SEARCH_INPUT)) {
                        //如果之前有查询请求，取消之前的重新开始计时
                        mTimeHandler.removeMessages(MSG_SEARCH_INPUT);
                    }
                    // With a delay of 500, typing "a" and then "b" within 500 ms yields one
                    // callback with "ab".
                    mTimeHandler.sendEmptyMessageDelayed(MSG_SEARCH_INPUT, delayTime);
                }
            }
        });
    }

    /**
     * mCur is left unchanged, so retyping the same text afterwards will not reschedule the
     * notification.
     */
    public void removeTask() {
        if (mTimeHandler.hasMessages(MSG_SEARCH_INPUT)) {
            mTimeHandler.removeMessages(MSG_SEARCH_INPUT);
        }
    }


}
