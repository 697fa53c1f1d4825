/*
 * Shows an attendance screen whose sign button depends on the current clock time, with navigation
 * back and to AttendanceSummaryActivity. initViews fills fixed user and date text, sets up the
 * navigation buttons and calls initBody, which picks one of three states.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;

import java.util.Calendar;

public class AttendanceActivity extends BaseActivity implements View.OnClickListener
{
    private View backUp;
    private LinearLayout llBody;
    private LinearLayout llBody2;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_attendance);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews()
    {
        ((TextView)findViewById(R.id.tv_user_name)).setText("李明");
        ((TextView) findViewById(R.id.tv_time)).setText("2016-4-14");
        setNavTitle(R.string.text_attendance);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_attendance_summary);
        rightBtn.setOnClickListener(this);
        initBody();
    }

    private void initBody()
    {
        llBody = (LinearLayout) findViewById(R.id.ll_body);
        llBody2=(LinearLayout) findViewById(R.id.ll_body2);
        Calendar cl=Calendar.getInstance();
        int hour=cl.get(Calendar.HOUR_OF_DAY);
        int minute=cl.get(Calendar.MINUTE);
        // The sign-in window runs from 08:50 to 09:10 inclusive: at 09:05 the hour is 9 and the
        // minute 5 is at most 10, so this branch is taken; at 09:11 neither window matches.
        if((hour == 8 && minute >= 50)|| (hour == 9 && minute <=10))
        {
            llBody2.setVisibility(View.GONE);
            llBody.setBackgroundResource(R.drawable.corners_attendance_sign);
            ((TextView)findViewById(R.id.tv_sign)).setText(R.string.text_attendance_sign);
            llBody.setOnClickListener(this);
        }else if(hour==17 && minute>=50 || (hour==18 && minute<=10)){
            // The sign-out window is 17:50 to 18:10 inclusive; && binds tighter than ||, so the
            // condition reads as two grouped ranges.
            llBody2.setVisibility(View.GONE);
            llBody.setBackgroundResource(R.drawable.corners_attendance_sign_out);
            ((TextView)findViewById(R.id.tv_sign)).setText(R.string.text_attendance_sign_out);
            llBody.setOnClickListener(this);
        }else{
            // Outside both windows the sign body is hidden and llBody gets no click listener, so
            // the ll_body case in onClick is reached only inside a window.
            llBody.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_attendance_tip)).setText("离签到最快还有5小时48分钟");
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.navbar_back_btn:
                finish();
                // overridePendingTransition must follow finish or startActivity directly to apply
                // to that transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                Intent intent=new Intent();
                intent.setClass(AttendanceActivity.this,AttendanceSummaryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_body:
            	showToast("sign click");
                break;
        }
    }
}
