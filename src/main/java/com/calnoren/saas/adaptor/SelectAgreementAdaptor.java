/*
 * Binds a list of AgreementBean items to rows of list_agreement_item, showing bill number, month,
 * amount and remark, with a check image on at most one row. The caller supplies or replaces the
 * list through the constructor or setDataList and marks one row with setSelected. getView reads
 * both each time a row is drawn, so a change appears only after the list view redraws. Rows are
 * recycled: a ViewHolder caching the row's views is stored as the row's tag when the row is first
 * inflated and is fetched back when the row is reused.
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
import com.calnoren.saas.pojo.AgreementBean;

import java.util.List;

/**
 * ClassName: SelectAgreementAdaptor Description: 选择合同Adaptor
 * 
 */
public class SelectAgreementAdaptor extends BaseAdapter {
	ViewHolder viewHolder;

	AgreementBean agreementBean;

	/**
	 * Position of the single checked row; null means no row shows the check.
	 */
	private Integer selected;

	public Integer getSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	private Context context;
	private List<AgreementBean> dataList;

	public List<AgreementBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<AgreementBean> dataList) {
		this.dataList = dataList;
	}

	public SelectAgreementAdaptor(Context context, List<AgreementBean> dataList) {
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
	public AgreementBean getItem(int position) {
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_agreement_item, parent, false);
			viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
			viewHolder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			viewHolder.vtRemark = (TextView) convertView.findViewById(R.id.vtRemark);
			viewHolder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// agreementBean and viewHolder are fields overwritten on every call, so they describe only
		// the row most recently bound.
		agreementBean = getItem(position);
		viewHolder.tvOrderNo.setText(agreementBean.getBillNo());
		String month = agreementBean.getMonthNo();
		// A null or empty month leaves the text blank; otherwise the localized month suffix is
		// appended, so month "3" becomes "3" followed by R.string.msg_month.
		if (month != null && !month.equals("")) {
			viewHolder.tvMonth.setText(month + context.getString(R.string.msg_month));
		} else {
			viewHolder.tvMonth.setText("");
		}
		viewHolder.tvAmount.setText(agreementBean.getAmount());
		String remark = agreementBean.getRemark();
		if (remark != null && !remark.equals("")) {
			remark = context.getString(R.string.text_remark_flag) + remark;
			viewHolder.vtRemark.setText(remark);
		} else {
			viewHolder.vtRemark.setText("");
		}

		// The Integer is unboxed for the comparison, so the null check must come first. INVISIBLE
		// rather than GONE keeps the check's layout space on unchecked rows.
		if (selected != null && selected == position) {
			viewHolder.selected.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selected.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvOrderNo;
		TextView tvMonth;
		TextView tvAmount;
		TextView vtRemark;

		ImageView selected;
	}

}
