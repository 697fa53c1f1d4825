// Stand-in for the com.sum.library view classes (not served by any registry): only the members this app calls.
package com.sum.library.view.sheet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择对话框，结果以 yyyy-MM-dd 文本回调。通过 Builder 设置初始日期与监听后显示。
 */
public class DialogTimeChooseView extends DialogFragment {

    private static final String PATTERN = "yyyy-MM-dd";

    private String mCurrentTime;
    private ChooseListener mListener;

    public interface ChooseListener {
        /**
         * @param index 选中的项，日期选择固定为 0
         * @param text  选中的日期，yyyy-MM-dd
         */
        void onChoose(int index, String text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // 当前值不是 yyyy-MM-dd 时从今天开始选
        try {
            Date date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(mCurrentTime);
            if (date != null) {
                calendar.setTime(date);
            }
        } catch (Exception ignored) {
        }
        return new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, dayOfMonth);
            if (mListener != null) {
                mListener.onChoose(0, new SimpleDateFormat(PATTERN, Locale.CHINA).format(chosen.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static class Builder {
        private String mCurrentTime;
        private ChooseListener mListener;

        public Builder setCurrentTime(String currentTime) {
            mCurrentTime = currentTime;
            return this;
        }

        public Builder setListener(ChooseListener listener) {
            mListener = listener;
            return this;
        }

        public void showFast(Context context) {
            if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
                return;
            }
            DialogTimeChooseView view = new DialogTimeChooseView();
            view.mCurrentTime = mCurrentTime;
            view.mListener = mListener;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(view, DialogTimeChooseView.class.getName())
                    .commitAllowingStateLoss();
        }
    }
}
