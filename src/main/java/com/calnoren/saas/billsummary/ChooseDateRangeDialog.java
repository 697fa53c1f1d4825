/*
 * Shows a dialog for choosing a start date and an end date, each through a date picker, and passes
 * both to OnDateChooseCallback when Query is tapped. Each picker reports back through a MyHandler
 * message, and the date is stored in mStartDate or mEndDate and shown in the matching text view.
 * The window setup matches the other filter dialogs: no title, transparent background, centred,
 * 85% of the screen width.
 */
package com.calnoren.saas.billsummary;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.ui.ViewAllBillActivity;

public class ChooseDateRangeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView mStartDateTxt;
    private TextView mEndDateTxt;
    private Button mQueryBtn;
    /**
     * Both stay null until picked. Query passes them as they are, with no check that the start
     * comes before the end.
     */
    private String mStartDate;
    private String mEndDate;
    private OnDateChooseCallback mDateChooseCallback;

    public ChooseDateRangeDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setDialogTheme();
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_choose_date_range);
        mStartDateTxt = (TextView) findViewById(R.id.tv_startdate);
        mEndDateTxt = (TextView) findViewById(R.id.tv_enddate);
        mQueryBtn = (Button) findViewById(R.id.btn_query);
        mStartDateTxt.setOnClickListener(this);
        mEndDateTxt.setOnClickListener(this);
        mQueryBtn.setOnClickListener(this);
    }

    /**
     * Called in the constructor before setContentView, as requestWindowFeature requires.
     */
    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // get screen size
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (d.widthPixels * 0.85f);       // make dialog 85% of screen width
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_startdate) {
            doShowDatePickerDialog(ViewAllBillActivity.DateType.OTHER_START.getType());
        } else if (v.getId() == R.id.tv_enddate) {
            doShowDatePickerDialog(ViewAllBillActivity.DateType.OTHER_END.getType());
        } else if (v.getId() == R.id.btn_query) {
            if (mDateChooseCallback != null) {
                mDateChooseCallback.onDateChoose(mStartDate, mEndDate);
            }
            dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    private void doShowDatePickerDialog(final int dateType) {
        ViewUtils.showDatePickerDialog(mContext, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // 1: a date was selected
                if (msg.what == 1) {
                    // The message object carries the chosen date as a string.
                    String date = (String) msg.obj;
                    if (dateType == ViewAllBillActivity.DateType.OTHER_START.getType()) {
                        mStartDate = date;
                        mStartDateTxt.setText(date);

                    } else {
                        mEndDate = date;
                        mEndDateTxt.setText(date);
                    }
                }
            }
        });
    }

    public void setDateChooseCallback(OnDateChooseCallback callback) {
        mDateChooseCallback = callback;
    }

    public interface OnDateChooseCallback {
        void onDateChoose(String startDate, String endDate);
    }
}
