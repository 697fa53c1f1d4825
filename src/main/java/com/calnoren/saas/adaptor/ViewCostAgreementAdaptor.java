/*
 * Lists CostAgreement records with list_viewcostagreement_item, reusing inflated rows through a
 * ViewHolder held in each view's tag. Each row gets its bill number, consumer name, operation time
 * and a coloured status label. The status is chosen in this order: state 2 gives reject in red,
 * state 1 gives abort in red, approveFlag 1 gives approved in green, and anything else gives not
 * approved in orange.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.CostAgreement;

import java.util.List;

public class ViewCostAgreementAdaptor extends BaseAdapter {

	private Context context;
	private List<CostAgreement> dataList;
	/**
	 * A shared field that each getView call reassigns; only the value from the current call is
	 * used.
	 */
	ViewHolder viewHolder;

	public List<CostAgreement> getDataList() {
		return dataList;
	}

	public void setDataList(List<CostAgreement> datas) {
		this.dataList = datas;
	}

	public ViewCostAgreementAdaptor(Context cxt, List<CostAgreement> datas) {
		this.context = cxt;
		this.dataList = datas;
	}

	@Override
	public int getCount() {
		if (dataList == null) {
			return 0;
		} else {
			return dataList.size();
		}
	}

	@Override
	public CostAgreement getItem(int index) {
		// There is no range check here; with a null list, getCount returns 0, so no index is asked
		// for.
		if (dataList == null) {
			return null;
		} else {
			return dataList.get(index);
		}
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// The entry must be non-null, because its getters are called below without a check.
		CostAgreement item = getItem(index);
		if (convertView == null) {
			// 根据将要填充的view的layout创建一个layout inflater
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_viewcostagreement_item, parent, false);
			viewHolder = new ViewHolder();
			// 获取view对象
			viewHolder.no = (TextView) convertView.findViewById(R.id.tv_no);
			viewHolder.consumer = (TextView) convertView.findViewById(R.id.tv_consumer);
			viewHolder.opttime = (TextView) convertView.findViewById(R.id.tv_opttime);
			viewHolder.state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns the bill number into text whatever its type.
		viewHolder.no.setText(String.valueOf(item.getBillNo()));
		viewHolder.consumer.setText(item.getConsumerName());
		viewHolder.opttime.setText(item.getOperTime());
		// The int literal is boxed to Integer, so a value matches only when the getter yields an
		// Integer equal to it. Because state is checked before approveFlag, a record with state 2
		// and approveFlag 1 shows reject.
		if (item.getState() != null && item.getState().equals(2)) {
			viewHolder.state.setText(R.string.msg_reject);
			viewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.red));
		} else if (item.getState() != null && item.getState().equals(1)) {
			viewHolder.state.setText(R.string.msg_abort);
			viewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.red));
		} else if (item.getApproveFlag() != null && item.getApproveFlag().equals(1)) {
			viewHolder.state.setText(R.string.text_approve_yes);
			viewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.green));
		} else {
			viewHolder.state.setText(R.string.text_approve_no);
			viewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView no;
		TextView consumer;
		TextView opttime;
		TextView state;
	}

}
