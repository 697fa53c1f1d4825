/*
 * A single shared dialog that lists salespeople and lets the user pick one entry. It fills in the
 * hooks of BaseListDialog. getData forwards the query text and a Handler to CommonService, and
 * getDataAdapter wraps the loaded list in SalesManAdapter. The other overrides supply the header
 * layout, the title, the search hint and a false value for multiple checking.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseListDialog;
import com.calnoren.saas.commons.CommonAdapter;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.service.CommonService;

import java.util.List;

public class SalesmanSelectDialog extends BaseListDialog{

	/**
	 * Created once when the class loads and returned by every getInstance call; the private
	 * constructor means no other instance can be built.
	 */
	private static SalesmanSelectDialog instance=new SalesmanSelectDialog();
	private SalesmanSelectDialog(){};
	public static SalesmanSelectDialog getInstance(){
		return instance;
	}
	@Override
	protected void getData(String str, Handler Handler) {
		// Nothing is returned here; CommonService receives the Handler and the results are
		// expected to arrive through it.
		CommonService.getInstance().getSalesmanList(str,  Handler);
	}

	@Override
	protected CommonAdapter getDataAdapter(List all) {
		return new SalesManAdapter(activity,all);
	}

	@Override
	protected int getHeaderViewId() {
		return R.layout.list_salesman_header;
	}

	@Override
	protected boolean isMutipleCheck() {
		return false;
	}
	public class  SalesManAdapter extends CommonAdapter{

		public SalesManAdapter(Context context, List list) {
			super(context, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				// Rows inflate the same layout that getHeaderViewId returns for the header, so
				// header and rows share the tv_name, tv_telno and iv_option views.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_salesman_header, parent, false);
				holder = new ViewHolder();
				 
				holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
				 
				holder.tvTelno=(TextView)convertView.findViewById(R.id.tv_telno);
				holder.ivOption=(ImageView)convertView.findViewById(R.id.iv_option);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For a null item the view is returned without binding, so a recycled view keeps
			// whatever it showed before.
			if(null==(Salesman)getItem(position)){
				return convertView;
			}
			
			Salesman salesman=(Salesman)getItem(position);
			String name=salesman.getName();
			String telno=salesman.getPhone();
			
			holder.tvName.setText(name);
			holder.tvTelno.setText(telno);
			if(isSelectPosition(position)){
				holder.ivOption.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space in the layout, so rows line up
				// whether or not they are selected.
				holder.ivOption.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		private class ViewHolder{
			TextView tvName,  tvTelno;
			ImageView ivOption;

		}
	}

	@Override
	protected String getTitle() {
		// Reads from the application context instead of the dialog's activity.
		return MainApplication.getContext().getString(R.string.text_staff_select);
	}
	@Override
	protected String getQueryHint() {
		return MainApplication.getContext().getString(R.string.text_staff_queryhint);
	}
}
