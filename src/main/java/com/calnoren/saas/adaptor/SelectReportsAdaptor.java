/*
 * Shows RightBean entries as rows with an icon, a name and a checkbox image whose state comes from
 * selecteds, keyed by the bean's id. Each item in dataList is cast to RightBean when it is drawn.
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

import java.util.List;
import java.util.Map;

public class SelectReportsAdaptor extends BaseAdapter {

	RightBean adapterBean;
	Object obj;
	ViewHolder viewHolder;
	
	private Context context;	
	private List<Object> dataList;
	/**
	 * Has no default value; setSelecteds must be called before the list is drawn, since getView
	 * reads it for every row. A missing or false entry shows an unchecked box.
	 */
	private Map<Integer, Boolean> selecteds;


	public Map<Integer, Boolean> getSelecteds() {
		return selecteds;
	}

	public void setSelecteds(Map<Integer, Boolean> selecteds) {
		this.selecteds = selecteds;
	}

	// Getter and Setter
	public List<Object> getDataList() {
		return dataList;
	}

	public void setDataList(List<Object> dataList) {
		this.dataList = dataList;
	}

	// 1.构造方法
	public SelectReportsAdaptor(Context context, List<Object> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	// 2.重载方法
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
		return this.dataList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		obj = getItem(position);
		// A new row is inflated on every call and convertView is not reused, so nothing carries
		// over between rows.
		viewHolder = new ViewHolder();
		
		convertView = LayoutInflater.from(context).inflate(R.layout.list_allitems_item, parent,
				false);
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
		viewHolder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
		adapterBean = (RightBean) obj;
		
		viewHolder.icon.setImageResource(adapterBean.getIcon());
		viewHolder.nameTv.setText(adapterBean.getNameId());
		// The bean's id is kept as the name view's tag so code holding the row can tell which
		// entry it shows.
		viewHolder.nameTv.setTag(adapterBean.getId());
		
		// 选择
		if (selecteds.get(adapterBean.getId())!=null && selecteds.get(adapterBean.getId())) {
			viewHolder.selected.setImageResource(R.drawable.checkbox_greenhook_pressed);
		} else {
			viewHolder.selected.setImageResource(R.drawable.checkbox_normal);
		}
		return convertView;
	}

	private class ViewHolder {
	    ImageView icon;
	    TextView nameTv;
	    ImageView selected;
	}

	public long getItemId(int position) {
		return position;
	}

}
