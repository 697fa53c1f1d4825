/*
 * ListView adapter for attendance records: each Attendance row shows the user name, the sign-in
 * value and the sign-out value. Recycled rows are reused and views are looked up by id on each
 * bind. A null list gives zero rows.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.Attendance;

import java.util.List;

/**
 * 考勤记录列表：人员、签到和签退时间
 */
public class AttendanceRecordsAdaptor extends BaseAdapter {

    private Context context;
    private List<Attendance> dataList;

    public AttendanceRecordsAdaptor(Context context, List<Attendance> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // Null-safe count keeps the ListView empty before data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Attendance getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_attendancerecords_item, parent, false);
        }
        Attendance item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getUsername());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.getSign());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(item.getSignout());
        return convertView;
    }
}
