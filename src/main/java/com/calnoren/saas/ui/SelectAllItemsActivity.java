/*
 * Lets the user choose which menu entries built from rights appear in a custom menu. The list
 * mixes section titles, which are strings, with RightBean items taken from the AllRights groups.
 * The current selection comes from the saved custom menu, or from a copy of the base rights when
 * none is saved. Tapping a RightBean toggles it, saves the selection and signals a menu change.
 * setRights then asks AllRights to refresh from the service and rebuilds the list when that
 * succeeds. initAllMenuData must run before initMenuData_selected, because the latter uses the
 * adapter that the former creates.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectAllItemsAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.base.DataDowngrade;

import java.util.ArrayList;
import java.util.List;

public class SelectAllItemsActivity extends BaseActivity  {

	@BindView(R.id.navbar_back_btn)
	View backUp;

	@BindView(R.id.listView)
	ListView listView;
	private SelectAllItemsAdaptor adapter;

	private List<RightBean>datas;
	/**
	 * Each non-empty group adds its title string followed by its RightBean entries.
	 */
	private List<Object>benns;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.text_add_app));
		super.setContentView(R.layout.activity_selectallitems);
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		initView();

	}

	private void initView() {
		setNavTitle(R.string.text_add_app);
		rightMore.setVisibility(View.GONE);
		backUp = findViewById(R.id.navbar_back_btn);
		backUp.setVisibility(View.VISIBLE);
		initAllMenuData();
		initMenuData_selected();
		setRights();

	}
	private void initMenuData(){
		List<String> stringList = DataDowngrade.getCustomMenu();
		if(stringList != null && !stringList.isEmpty()){
			// The saved menu strings are matched against the full rights list to get RightBean
			// objects.
			datas = DataDowngrade.getRightByStringMenu(stringList, AllRights.getInstance().getAllRightsList());
		}else{
			// The base rights are copied, so toggling the selection does not change the list held
			// by AllRights.
			datas = new ArrayList<>(AllRights.getInstance().getBaseRights());
		}

	}
	private void initAllMenuData(){
		benns = new ArrayList<Object>();
		// A group is added only when it is non-empty, so empty groups get no heading. Example: two
		// bill rights and no report rights give the bills title and the two rights, with no report
		// title.
		if(AllRights.getInstance().getBillRights()!=null&& AllRights.getInstance().getBillRights().size()>0){
			benns.add(getString(R.string.text_bills));
			benns.addAll(AllRights.getInstance().getBillRights());
		}
		if(AllRights.getInstance().getReportRights()!=null&& AllRights.getInstance().getReportRights().size()>0) {
			benns.add(getString(R.string.text_report));
			benns.addAll(AllRights.getInstance().getReportRights());
		}
		if(AllRights.getInstance().getDocumentRights()!=null&& AllRights.getInstance().getDocumentRights().size()>0) {
			benns.add(getString(R.string.text_doc));
			benns.addAll(AllRights.getInstance().getDocumentRights());
		}
		if(AllRights.getInstance().getManageRights()!=null&& AllRights.getInstance().getManageRights().size()>0) {
			benns.add(getString(R.string.text_market_mag));
			benns.addAll(AllRights.getInstance().getManageRights());
		}
		if(AllRights.getInstance().getManageDeliverSignRights()!=null&& AllRights.getInstance().getManageDeliverSignRights().size()>0){
			benns.add(getString(R.string.text_market_mag_delisig));
			benns.addAll(AllRights.getInstance().getManageDeliverSignRights());
		}
		if(AllRights.getInstance().getAttendanceRights()!=null&& AllRights.getInstance().getAttendanceRights().size()>0) {
			benns.add(getString(R.string.attendance_manage));
			benns.addAll(AllRights.getInstance().getAttendanceRights());
		}

		adapter = new SelectAllItemsAdaptor(this,benns);

	}

	private void initMenuData_selected(){
		initMenuData();
		// The selection list must be set before the adapter is attached, so the first draw already
		// shows the saved choices.
		adapter.setSelecteds_RightBean(datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// pos is used directly because this list has no header view.
				Object item = adapter.getItem(pos);
				// section titles are plain strings
				if(item instanceof String){
					return;
				}else if(item instanceof RightBean){
					RightBean rightBean = (RightBean)item;
					List<RightBean> rightBeans = adapter.getSelecteds_RightBean();
					// Membership is decided by matching nameId, not object identity.
					boolean isPositive = RightManger.isExistRightBean_nameId(rightBean.getNameId(),rightBeans);
					if(isPositive){
						adapter.removeSelect(rightBean);
					}else{
						adapter.addSelect(rightBean);
					}
					// The saved selection is the adapter's list, which is read before the toggle.
					// notifyMenuChange then tells menu observers to reload.
					DataDowngrade.saveCustomMenu(rightBeans);
					adapter.notifyDataSetChanged();
					LiveDataEventHelper.notifyMenuChange();
				}

			}
		});
	}
	private void setRights(){
		AllRights.getInstance().refreshRightFromService(new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isPositive) {
				// A false result leaves the current list unchanged.
				if(isPositive){
					benns = new ArrayList<Object>();

					if(AllRights.getInstance().getBillRights()!=null&& AllRights.getInstance().getBillRights().size()>0){
						benns.add(getString(R.string.text_bills));
						benns.addAll(AllRights.getInstance().getBillRights());
					}
					if(AllRights.getInstance().getReportRights()!=null&& AllRights.getInstance().getReportRights().size()>0) {
						benns.add(getString(R.string.text_report));
						benns.addAll(AllRights.getInstance().getReportRights());
					}
					if(AllRights.getInstance().getDocumentRights()!=null&& AllRights.getInstance().getDocumentRights().size()>0) {
						benns.add(getString(R.string.text_doc));
						benns.addAll(AllRights.getInstance().getDocumentRights());
					}
					if(AllRights.getInstance().getManageRights()!=null&& AllRights.getInstance().getManageRights().size()>0) {
						benns.add(getString(R.string.text_market_mag));
						benns.addAll(AllRights.getInstance().getManageRights());
					}
					if(AllRights.getInstance().getManageDeliverSignRights()!=null&& AllRights.getInstance().getManageDeliverSignRights().size()>0){
						benns.add(getString(R.string.text_market_mag_delisig));
						benns.addAll(AllRights.getInstance().getManageDeliverSignRights());
					}
					if(AllRights.getInstance().getAttendanceRights()!=null&& AllRights.getInstance().getAttendanceRights().size()>0) {
						benns.add(getString(R.string.attendance_manage));
						benns.addAll(AllRights.getInstance().getAttendanceRights());
					}
					// Only the data list is swapped, so the adapter and the current selection stay
					// the same across the refresh.
					adapter.setDataList(benns);
					adapter.notifyDataSetChanged();
				}

			}
		});

	}
	@OnClick(R.id.navbar_back_btn)
	public void backUp() {
		finish();
		// Plays the slide-right transition after finishing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
