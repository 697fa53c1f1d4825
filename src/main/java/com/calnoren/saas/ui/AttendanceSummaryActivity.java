/*
 * Shows a per-user attendance summary list with a header row and a fixed range label, and opens
 * AttendanceRecordsActivity for a tapped row. The rows are built locally from one
 * AttendanceSummary repeated twenty times. The right button shows a toast and the back button
 * closes the screen.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.AttendanceSummaryAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.pojo.AttendanceSummary;

import java.util.ArrayList;
import java.util.List;

public class AttendanceSummaryActivity extends BaseActivity implements View.OnClickListener
{
    private View backUp;
    private ListView listView;
    private AttendanceSummaryAdaptor adapter;
    private List<AttendanceSummary> attendanceSummarys;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_attendance_summary);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews()
    {
        setNavTitle(R.string.text_attendance_summary);
        ((TextView) findViewById(R.id.tv_time_range)).setText("2016-05-01 至 2016-05-31");
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_attendance_choosetime);
        rightBtn.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        View view = LayoutInflater.from(this).inflate(R.layout.list_attendancesummary_header, null);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The header takes list position 0 and is added before the adapter is set, as older
        // Android versions require.
        listView.addHeaderView(view);
        attendanceSummarys = new ArrayList<AttendanceSummary>();
        AttendanceSummary attendanceSummary = new AttendanceSummary();
        attendanceSummary.setUsername("李明");
        attendanceSummary.setLatecount(10);
        attendanceSummary.setEarlyleavecount(5);
        attendanceSummary.setAbsentcount(2);
        // All twenty rows share one instance holding 10 late, 5 early-leave and 2 absent counts.
        for (int i = 0; i < 20; i++)
        {
            attendanceSummarys.add(attendanceSummary);
        }
        adapter = new AttendanceSummaryAdaptor(this, attendanceSummarys);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The raw ListView position is passed on with the header counted: the header is 0
                // and the first summary row is 1.
                expressitemClick(position);
            }
        });
    }

    /**
     * Starts AttendanceRecordsActivity with the position under the extra key "postion", so a
     * reader must use that exact spelling. A tap on the header also lands here, with position 0.
     */
    private void expressitemClick(int postion)
    {
        Intent intent = new Intent();
        intent.setClass(this, AttendanceRecordsActivity.class);
        intent.putExtra("postion", postion);
        startActivity(intent);
        // The left-push animation applies to the transition just started.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                showToast("choose time");
                break;
        }
    }
}
