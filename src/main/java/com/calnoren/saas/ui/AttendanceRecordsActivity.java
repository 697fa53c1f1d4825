/*
 * Shows attendance records in a ListView with a header row, filled locally with one Attendance
 * object repeated twenty times. The back button closes the screen and the right button only shows
 * a toast.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.AttendanceRecordsAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.pojo.Attendance;

import java.util.ArrayList;
import java.util.List;

public class AttendanceRecordsActivity extends BaseActivity implements View.OnClickListener
{
    private View backUp;
    private ListView listView;
    private AttendanceRecordsAdaptor adapter;
    private List<Attendance> attendances;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_attendance_records);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews()
    {
        setNavTitle(R.string.text_attendance_records);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_attendance_choosetime);
        rightBtn.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        View view = LayoutInflater.from(this).inflate(R.layout.list_attendancerecords_header, null);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The header is added before setAdapter, which older Android versions require, and it
        // takes position 0 ahead of the records.
        listView.addHeaderView(view);
        attendances = new ArrayList<Attendance>();
        Attendance attendance= new Attendance();
        attendance.setUsername("示例商行:李明");
        attendance.setSign("08:00");
        attendance.setSignout("17:20");
        // All twenty entries are the same instance, so a change to one row's object shows in every
        // row.
        for (int i = 0; i < 20; i++)
        {
            attendances.add(attendance);
        }
        adapter = new AttendanceRecordsAdaptor(this, attendances);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.navbar_back_btn:
                finish();
                // The right-push animation applies to the closing transition; it must come
                // straight after finish to take effect.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                showToast("choose time");
                break;
        }
    }
}
