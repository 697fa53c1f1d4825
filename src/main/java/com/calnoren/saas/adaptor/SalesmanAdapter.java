/*
 * Shows salesmen in a list with ID, name and phone, and marks at most one row as selected with a
 * check image. The selection is a single position index held in the adapter. setSelectedPosition
 * toggles it, and getView shows or hides the image by comparing each row's position with it.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.Salesman;

import java.util.List;

public class SalesmanAdapter extends ArrayAdapter {
	private List<Salesman> dataList = null;
	private Context mContext = null;
	/**
	 * -1 means no selection, and every row's check image is hidden.
	 */
	private int selectedPosition = -1;
	ViewHolder viewHolder;

	public SalesmanAdapter(Context context, int resource , List<Salesman> objects ) {
		super(context , resource , objects) ;
		dataList = objects ;
		mContext = context ;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	
	@Override
	public int getCount() {
		// getCount and getItem read dataList rather than ArrayAdapter's list, so setDataList
		// changes what is shown without ArrayAdapter's add or clear methods.
		if (dataList == null) {
			return 0;
		}
		return dataList.size();
	}

	/**
	 * For example, with 3 selected, passing 3 gives -1 and passing 5 gives 5. The owner must still
	 * refresh the list for the image to move.
	 */
	public void setSelectedPosition(int selectedPosition) {
		// 再次点中已选项时取消选中
		this.selectedPosition = this.selectedPosition == selectedPosition ? -1 : selectedPosition;
	}

	@Override
	public Salesman getItem(int position) {
		if (dataList == null) {
			return null;
		}
		return dataList.get(position);
	}
	
	

	public List<Salesman> getDataList() {
		return dataList;
	}

	public void setDataList(List<Salesman> dataList) {
		this.dataList = dataList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView ; 
		viewHolder = new ViewHolder() ;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_salesman_item, parent, false);
			
			viewHolder.tvId = (TextView) view.findViewById(R.id.tv_Id);
			viewHolder.tvLabel = (TextView) view.findViewById(R.id.tv_label);
			viewHolder.tvPhone = (TextView) view.findViewById(R.id.tv_phone);
			viewHolder.ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
			viewHolder.llSelect = (LinearLayout) view.findViewById(R.id.ll_select) ;
		
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Salesman item = getItem(position);

		viewHolder.tvId.setText(item.getId());
		viewHolder.tvLabel.setText(item.getName());
		viewHolder.tvPhone.setText(item.getPhone());

		
		if (selectedPosition == position) {
			viewHolder.ivSelected.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the image's space, so the row text does not shift
			// when the selection changes.
			viewHolder.ivSelected.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	

	private class ViewHolder {
		TextView tvId;
		TextView tvLabel;
		TextView tvPhone;
		ImageView ivSelected ;
		LinearLayout llSelect ;
	}
}
