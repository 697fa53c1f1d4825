/*
 * Shows a mixed list in which RightBean items become rows with an icon, name and check box, and
 * String items become header rows using a second layout. A list of RightBean decides which rows
 * look checked; the caller changes it through setSelecteds_RightBean, addSelect and removeSelect.
 * Lookup and removal go through RightManger using the bean's name id. getView consults that list
 * on every draw, so the list view must redraw after a change before the check boxes update.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectAllItemsAdaptor extends BaseAdapter {
	ViewHolder viewHolder;
	Object obj;
	RightBean adapterBean;
	/**
	 * Maps bean id to a checked flag. Only setVisible_select_less21 reads it, so it must be set
	 * before that method runs.
	 */
	private Map<Integer, Boolean> selecteds;

	public Map<Integer, Boolean> getSelecteds() {
		return selecteds;
	}

	public void setSelecteds(Map<Integer, Boolean> selecteds) {
		this.selecteds = selecteds;
	}

	private Context context;

	private List<RightBean> selected_rightBean;

	public void setSelecteds_RightBean( List<RightBean> selected_rightBean) {
		this.selected_rightBean = selected_rightBean;
	}

	/**
	 * Creates an empty list on first access, so callers may add to the returned list directly;
	 * later calls return that same list.
	 */
	public List<RightBean> getSelecteds_RightBean() {
		if (selected_rightBean == null) {
			selected_rightBean = new ArrayList<RightBean>();
		}
		return selected_rightBean;
	}

	/**
	 * Requires the selection list to exist, either passed to setSelecteds_RightBean or created by
	 * an earlier getSelecteds_RightBean call.
	 */
	public void addSelect(RightBean rightBean) {
		selected_rightBean.add(rightBean);
	}

	/**
	 * Removal is left to RightManger.removeRightBean_nameId, which receives the bean's name id; a
	 * null or empty list is skipped.
	 */
	public void removeSelect(RightBean rightBean) {
		if (selected_rightBean != null && !selected_rightBean.isEmpty())
			RightManger.removeRightBean_nameId(rightBean.getNameId(), selected_rightBean);

	}

	private List<Object> dataList;

	public List<Object> getDataList() {
		return dataList;
	}

	public void setDataList(List<Object> dataList) {
		this.dataList = dataList;
	}

	public SelectAllItemsAdaptor(Context context, List<Object> dataList) {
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
	public Object getItem(int position) {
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
		obj = getItem(position);
		// A new holder is made and a new row is inflated on every call, and convertView is not
		// reused, so each row gets the layout for its item's type. An item that is neither type
		// returns convertView unchanged.
		viewHolder = new ViewHolder();
		if (obj instanceof RightBean) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_allitems_item, parent, false);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);

			adapterBean = (RightBean) obj;
			viewHolder.icon.setImageResource(adapterBean.getIcon());
			viewHolder.nameTv.setText(adapterBean.getNameId());
			viewHolder.nameTv.setTag(adapterBean.getId());
			setVisible_select(adapterBean);
		} else if (obj instanceof String) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_allitems_item2, parent, false);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.titleTv.setText((String) obj);
		}

		return convertView;
	}

	private void setVisible_select(RightBean rightBean) {// 设置 是否选中
		// With a null or empty selection list the box is unchecked. Otherwise it shows the green
		// hook when RightManger.isExistRightBean_nameId reports the bean's name id, and the
		// unchecked box when it does not.
		boolean flag = RightManger.isExistRightBean_nameId(rightBean.getNameId(), selected_rightBean);
		if (selected_rightBean == null || selected_rightBean.isEmpty()) {
			viewHolder.selected.setImageResource(R.drawable.checkbox_normal);
		} else {

			if (flag) {
				viewHolder.selected.setImageResource(R.drawable.checkbox_greenhook_pressed);
			} else {
				viewHolder.selected.setImageResource(R.drawable.checkbox_normal);
			}
		}

	}

	/**
	 * <li>function:根据 Id 设置 是否选中
	 */
	private void setVisible_select_less21() {
		// Relies on the adapterBean and viewHolder fields left by the last bound RightBean row. A
		// missing or false entry hides the check image, and true shows it.
		if (selecteds.get(adapterBean.getId()) == null) {
			viewHolder.selected.setVisibility(View.INVISIBLE);
		} else {
			if (selecteds.get(adapterBean.getId())) {
				viewHolder.selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selected.setVisibility(View.INVISIBLE);
			}
		}

	}

	private class ViewHolder {
		TextView titleTv;
		TextView nameTv;
		ImageView icon;
		ImageView selected;
	}

}
