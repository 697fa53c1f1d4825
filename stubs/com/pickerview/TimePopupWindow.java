// Stand-in for the pickerview module's com.pickerview.TimePopupWindow (not served).
package com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A PopupWindow with a date (and, for Type.ALL, time) picker; "确定" hands the chosen Date to onTimeSelect and
 * leaves closing to the caller.
 */
public class TimePopupWindow extends PopupWindow {

    public enum Type {
        ALL, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final TextView mTitle;
    private boolean mCyclic = true;
    private OnTimeSelectListener mTimeSelectListener;
    private final List<OnDismissListener> mDismissListeners = new ArrayList<>();

    public TimePopupWindow(Context context, Type type) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            if (mTimeSelectListener != null) {
                mTimeSelectListener.onTimeSelect(getTime());
            }
        });
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        mDatePicker = new DatePicker(context);
        root.addView(mDatePicker);
        mTimePicker = type == Type.ALL ? new TimePicker(context) : null;
        if (mTimePicker != null) {
            mTimePicker.setIs24HourView(true);
            root.addView(mTimePicker);
        }
        setContentView(root);
        setOnDismissListener(() -> {
            for (OnDismissListener l : new ArrayList<>(mDismissListeners)) {
                l.onDismiss();
            }
        });
    }

    /** Kept only: the platform pickers here do not wrap around. */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setWindowTitle(String title) {
        mTitle.setText(title);
    }

    /** Shows this time in the pickers; null means now. */
    public void setTime(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        if (mTimePicker != null) {
            mTimePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setMinute(cal.get(Calendar.MINUTE));
        }
    }

    private Date getTime() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        if (mTimePicker != null) {
            cal.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
            cal.set(Calendar.MINUTE, mTimePicker.getMinute());
        }
        return cal.getTime();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mTimeSelectListener = listener;
    }

    public void addOnDismissListener(OnDismissListener listener) {
        mDismissListeners.add(listener);
    }
}
