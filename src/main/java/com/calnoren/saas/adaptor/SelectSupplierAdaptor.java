/*
 * Binds suppliers into rows showing name and contact phone, with a tick on at most one row, chosen
 * by list position.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.pojo.server.Supplier;

import java.util.List;

public class SelectSupplierAdaptor extends IBaseAdapter<Supplier> {

	/**
	 * Position of the ticked row; the default -1 matches no position, so no tick shows.
	 */
	private int selected = -1;


	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public SelectSupplierAdaptor(Context context, List<Supplier> list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(IHodlerHelper holder, View view, Supplier item, int position) {
		if(item == null)return;

		holder.setText(R.id.tv_name, item.getName());
		holder.setText(R.id.tv_tel, item.getContactTel());

		if(selected == position){
			holder.getView(R.id.iv_selected).setVisibility(View.VISIBLE);
		}else{
			holder.getView(R.id.iv_selected).setVisibility(View.INVISIBLE);
		}
	}

}
