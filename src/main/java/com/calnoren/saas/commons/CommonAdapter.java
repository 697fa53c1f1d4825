/*
 * Base list adapter over a raw data list that also tracks selected row positions.
 * addSelectPosition toggles a position, in either single-select or multi-select mode; getView
 * returns null here.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonAdapter extends BaseAdapter {

	protected Context context;
	// 数据列表
	protected List dataList;
	// 选中元素集合
	protected List<Integer> selectPositions;
	// 是否可以多选
	private boolean isMutipleCheck = false;

	public CommonAdapter(Context context, List dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * 切换指定位置的选中状态
	 * 
	 * @return 返回值表示元素是否被选中
	 */
	public boolean addSelectPosition(int pos) {
		// Created on the first toggle; the other checks treat null as an empty selection.
		if (selectPositions == null) {
			selectPositions = new ArrayList<Integer>();
		}
		boolean result = false;
		if (isSelectPosition(pos)) {
			// 从选择集合中移除
			removeSelectPosition(pos);
			result = false;
		} else {
			// 判断当前如果不支持多选，清除之前的选择元素
			if(!isMutipleCheck){
				selectPositions.clear();
			}
			// 直接添加选择项
			selectPositions.add(pos);
			result = true;
		}
		return result;
	}

	/**
	 * 判断当前是否为选择项
	 */
	protected boolean isSelectPosition(int pos) {
		if (selectPositions == null) {
			return false;
		}
		for (Integer p : selectPositions) {
			if (p.equals(pos)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置移除当前选择项
	 */
	protected void removeSelectPosition(int pos) {
		if (selectPositions == null) {
			return;
		}
		// Boxed so that List.remove deletes by value; the int overload would remove by index.
		selectPositions.remove(Integer.valueOf(pos));
	}

	/**
	 * 设置是否支持多选
	 */
	public void setMutipleCheck(boolean isMutipleCheck) {
		this.isMutipleCheck = isMutipleCheck;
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

	/**
	 * Replaces only the list reference; stored selection positions are not cleared.
	 */
	public void setDataList(List dataList) {
		this.dataList = dataList;
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
