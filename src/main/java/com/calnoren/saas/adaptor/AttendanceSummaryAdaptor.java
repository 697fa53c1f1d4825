/*
 * Lists each person's attendance summary with a default head image and their late, early-leave and
 * absent counts. The list is held by reference; setDataList swaps it without refreshing, so the
 * caller must notify the list view afterwards. getView binds each row straight from getItem.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.AttendanceSummary;
import com.calnoren.saas.view.RoundedImageView;

import java.util.List;

public class AttendanceSummaryAdaptor extends BaseAdapter{
	private Context context;

	private List<AttendanceSummary> dataList;

	public List<AttendanceSummary> getDataList() {
		return dataList;
	}

	public void setDataList(List<AttendanceSummary> dataList) {
		this.dataList = dataList;
	}

	public AttendanceSummaryAdaptor(Context context,List<AttendanceSummary> dataList){
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * A shared holder rebuilt on every getView call and never stored as a view tag, so its views
	 * are looked up afresh on each bind.
	 */
	ViewHolder viewHolder;

	private class ViewHolder{
		RoundedImageView headerImg;
		TextView        username;
		TextView        late;
		TextView        earlyleave;
		TextView        absent;
	}


	@Override
	public int getCount() {		
		// A null list counts as empty, so no rows are requested from it.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public AttendanceSummary getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = new ViewHolder();
		if(convertView == null){
			convertView =  LayoutInflater.from(context).inflate(R.layout.list_attendancesummary_item, parent, false); 
		}
		viewHolder.username = (TextView)convertView.findViewById(R.id.username);
		viewHolder.late = (TextView)convertView.findViewById(R.id.latecount);
		viewHolder.earlyleave = (TextView)convertView.findViewById(R.id.earlyleavecount);
		viewHolder.absent = (TextView)convertView.findViewById(R.id.absentcount);
		viewHolder.headerImg = (RoundedImageView) convertView.findViewById(R.id.headerImg);
		// Every row gets the default head image; the summary itself supplies only the name and the
		// counts.
		AttendanceSummary attendanceSummary = getItem(position);
		viewHolder.headerImg.setImageResource(R.drawable.head_default);
		viewHolder.username.setText(attendanceSummary.getUsername());
		// String.valueOf turns a numeric count into text, so setText shows the number instead of
		// reading an int as a string resource id.
		viewHolder.late.setText(String.valueOf(attendanceSummary.getLatecount()));
		viewHolder.earlyleave.setText(String.valueOf(attendanceSummary.getEarlyleavecount()));
		viewHolder.absent.setText(String.valueOf(attendanceSummary.getAbsentcount()));
		return convertView;
	}

}
