/*
 * Shows Level items as recycled rows of list_group_item with each level's name and description,
 * reusing a ViewHolder kept in the row's tag.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.Level;

import java.util.List;

public class SelectLevelAdapter extends BaseAdapter {

	ViewHolder viewHolder;

	/**
	 * Holds the level most recently bound in getView; each call overwrites it.
	 */
	Level level;

	private Context context;
	private List<Level> dataList;

	public List<Level> getDataList() {
		return dataList;
	}

	public void setDataList(List<Level> dataList) {
		this.dataList = dataList;
	}

	public SelectLevelAdapter(Context context, List<Level> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		if (dataList == null) {
			return 0;
		}
		return dataList.size();
	}

	@Override
	public Level getItem(int position) {
		// Returns null when no list is set; getCount is then 0, so the list view requests no rows.
		if (dataList == null) {
			return null;
		}
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to reuse, so one is inflated and its two text
		// views are cached in the tag. Otherwise the cached holder is fetched instead of searching
		// the view tree again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group_item, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		level = getItem(position);
		viewHolder.name.setText(level.getName());
		viewHolder.desc.setText(level.getDescription());

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView desc;

	}

}
