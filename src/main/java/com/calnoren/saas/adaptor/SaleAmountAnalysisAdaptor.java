/*
 * Binds a list of ChartVo records to rows that show a name, a total amount, and separate sale and
 * reject amounts, each money value formatted by Utils.formatMoneyByCutZero. getView inflates the
 * row layout only when no recycled view is given and caches the child views in a ViewHolder stored
 * as the view's tag. It then refills every text field from the item at that position on each call.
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
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.ChartVo;

import java.util.List;

public class SaleAmountAnalysisAdaptor extends BaseAdapter {
	/**
	 * setDataList replaces this reference outright, and the list only redraws after the owner
	 * calls notifyDataSetChanged.
	 */
	private List<ChartVo> dataList;
	private Context context;
	ChartVo chartVo;
	ViewHolder viewHolder;  
	private Integer selected;
	public Integer getSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	public List<ChartVo> getDataList() {
		return dataList;
	}

	public void setDataList(List<ChartVo> dataList) {
		this.dataList = dataList;
	}
	
	public SaleAmountAnalysisAdaptor(Context context, List<ChartVo> dataList){
		this.context = context;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getView for a row and getItem's null
		// result is never dereferenced there.
		if(dataList == null){
			return 0;
		}
		return dataList.size();
	}

	@Override
	public ChartVo getItem(int position) {
		if(dataList == null){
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
		// Only a new row pays for inflation and findViewById; a recycled row already carries its
		// holder in its tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_sale_amount_analysis_item2, parent, false);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.amount = (TextView)convertView.findViewById(R.id.tv_amount);
			viewHolder.selected = (ImageView)convertView.findViewById(R.id.iv_selected);
			viewHolder.amount1 = (TextView)convertView.findViewById(R.id.tv_amount1);
			viewHolder.amount2 = (TextView)convertView.findViewById(R.id.tv_amount2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		chartVo = getItem(position);
		viewHolder.name.setText(chartVo.getName());
		viewHolder.amount.setText(Utils.formatMoneyByCutZero(chartVo.getAmount()));
		// The sale and reject figures are passed as the format argument of localized strings
		// rather than concatenated.
		viewHolder.amount1.setText(context.getString(R.string.text_sale_flag,Utils.formatMoneyByCutZero(chartVo.getSaleAmount())));
		viewHolder.amount2.setText(context.getString(R.string.text_reject_flag, Utils.formatMoneyByCutZero(chartVo.getRejectAmount1())));
		return convertView;
	}

	private class ViewHolder{
		TextView name;
		TextView amount;
		ImageView selected;
		TextView no;
		TextView amount1;
		TextView amount2;
	}
	 
}
