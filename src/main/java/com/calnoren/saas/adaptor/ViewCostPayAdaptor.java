/*
 * Lists ViewCostPay records with list_viewcostpay_item, inflating a row only when no recycled view
 * is given and keeping its TextViews in a ViewHolder held as the view's tag. Each row gets its
 * bill number, work time, an amount passed through NumberUtils.formatMin2WithSeparator, and a
 * status label whose text and colour depend on the red flag and the status.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.ViewCostPay;

import java.util.List;

public class ViewCostPayAdaptor extends BaseAdapter {

	private Context context;
	private List<ViewCostPay> dataList;
	/**
	 * A shared field that each getView call reassigns; only the value from the current call is
	 * used.
	 */
	ViewHolder viewHolder;

	public List<ViewCostPay> getDataList() {
		return dataList;
	}

	public void setDataList(List<ViewCostPay> datas) {
		this.dataList = datas;
	}

	public ViewCostPayAdaptor(Context cxt, List<ViewCostPay> datas) {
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
	public ViewCostPay getItem(int index) {
		if (dataList == null) {
			return null;
		} else {
			// There is no range check; a null list gives a count of 0, so getView is not asked for
			// any row.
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
		ViewCostPay item = getItem(index);
		if (convertView == null) {
			// 根据将要填充的view的layout创建一个layout inflater
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_viewcostpay_item, parent, false);
			viewHolder = new ViewHolder();
			// 获取view对象
			viewHolder.no = (TextView) convertView.findViewById(R.id.tv_no);
			viewHolder.opttime = (TextView) convertView.findViewById(R.id.tv_opttime);
			viewHolder.sub = (TextView) convertView.findViewById(R.id.tv_sub);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_deal_amount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns the bill number into text whatever its type.
		viewHolder.no.setText(String.valueOf(item.getBillNo()));
		viewHolder.opttime.setText(item.getWorkTime());
		viewHolder.amount.setText(NumberUtils.formatMin2WithSeparator(item.getAmount()));
		// The red flag is checked first, so a red-flagged bill shows the red label whatever its
		// status. Each known status sets both text and colour; any other status clears the label.
		if (item.getRedFlag() == 1) {
			viewHolder.sub.setText(R.string.text_red);
			viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.red));
		} else if (item.getStatus() == 0) {
			viewHolder.sub.setText(R.string.text_approve_no);
			viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
		} else if (item.getStatus() == 1) {
			viewHolder.sub.setTextColor(ContextCompat.getColor(context, R.color.green));
			viewHolder.sub.setText(R.string.text_approve_yes);
		} else {
			// Only the text is cleared here; the colour stays as the reused view last had it.
			viewHolder.sub.setText("");
		}
		return convertView;
	}

	/**
	 * The view references are cached so that findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		TextView no;
		TextView opttime;
		TextView sub;
		TextView amount;
	}

}
