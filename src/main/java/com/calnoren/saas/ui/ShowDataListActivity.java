/*
 * Lets the user choose which of three figures (amount, visit count, consumer count) are shown.
 * Each choice is a check-mark image toggled by tapping its row and saved as a "1" or "0" DataTemp
 * row of the SHOWDATA type. onCreate sets the layout, binds the views and opens the database
 * before initView runs. initView copies the saved choices into the check marks, and when none are
 * stored it selects all three and saves them. clickItem rejects any tap that would leave nothing
 * selected and writes each accepted toggle back. The database opened in initDao is closed in
 * onDestroy.
 */
package com.calnoren.saas.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.internal.Finder;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants.DataTempType;
import com.calnoren.saas.commons.Constants.ShowDataKey;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.DataTempDao;
import com.calnoren.saas.pojo.DataTemp;

import java.util.Map;

/**
 * 展示数据界面
 */
public class ShowDataListActivity extends BaseActivity{
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	@BindView(R.id.navbar_back_btn) View backUp;
	
	@BindView(R.id.iv_amount_selected) ImageView ivAmountSelected;
	@BindView(R.id.iv_visitcount_selected) ImageView ivVisitCountSelected;
	@BindView(R.id.iv_consumerscount_selected) ImageView ivConsumersCountSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
		// this activity's content view in place.
		setContentView(R.layout.activity_show_data_list);
		super.onCreate(savedInstanceState);
		// Binding has to come before initView, which uses backUp and the three images.
		new ShowDataListActivity$$ViewBinder<ShowDataListActivity>().bind(Finder.ACTIVITY, this, this);
		initDao();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}
	
	private DataTempDao dataTempDao;
	private void initDao(){
		// Opens the same "calnoren-saas-db" database that SyncDataActivity opens.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "calnoren-saas-db", null);
		db = helper.getWritableDatabase(); 
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		dataTempDao = daoSession.getDataTempDao();
	}
	
	private void initView(){
		setNavTitle(R.string.text_data_add_title);
		backUp.setVisibility(View.VISIBLE);
		// The saved choices come back as a key-to-value map for the SHOWDATA type; any value other
		// than "1", including a missing key, hides that check mark.
		Map<String,String> dataMap = dataTempDao.loadMapByType(DataTempType.SHOWDATA.getType());
		if (null != dataMap ) {
			if ("1".equals(dataMap.get(ShowDataKey.AMOUNTSELECTED.getKey()))) {
				ivAmountSelected.setVisibility(View.VISIBLE);
			}else {
				ivAmountSelected.setVisibility(View.INVISIBLE);
			}
			
			if ("1".equals(dataMap.get(ShowDataKey.VISITCOUNTSELECTED.getKey()))) {
				ivVisitCountSelected.setVisibility(View.VISIBLE);
			}else {
				ivVisitCountSelected.setVisibility(View.INVISIBLE);
			}
			
			if ("1".equals(dataMap.get(ShowDataKey.CONSUMERSCOUNTSELECTED.getKey()))) {
				ivConsumersCountSelected.setVisibility(View.VISIBLE);
			}else {
				ivConsumersCountSelected.setVisibility(View.INVISIBLE);
			}
		}
		// When nothing is saved yet, all three figures default to selected and are stored so the
		// next visit finds them. For example, a map that holds only the amount key set to "0"
		// skips this branch and leaves all three check marks hidden.
		if(null == dataMap
				||(null == dataMap.get(ShowDataKey.AMOUNTSELECTED.getKey()) 
						&&  null == dataMap.get(ShowDataKey.VISITCOUNTSELECTED.getKey())
						&&  null == dataMap.get(ShowDataKey.CONSUMERSCOUNTSELECTED.getKey())  )){
			
			ivAmountSelected.setVisibility(View.VISIBLE);
			ivVisitCountSelected.setVisibility(View.VISIBLE);
			ivConsumersCountSelected.setVisibility(View.VISIBLE);
			
			
			DataTemp dataTemp = new DataTemp();
			dataTemp.setType(DataTempType.SHOWDATA.getType());
			dataTemp.setValue("1");
			dataTemp.setKey(ShowDataKey.AMOUNTSELECTED.getKey());
			dataTempDao.insertOrUpdate(dataTemp);
			
			DataTemp dataTemp1 = new DataTemp();
			dataTemp1.setType(DataTempType.SHOWDATA.getType());
			dataTemp1.setValue("1");
			dataTemp1.setKey(ShowDataKey.VISITCOUNTSELECTED.getKey());
			dataTempDao.insertOrUpdate(dataTemp1);
			
			DataTemp dataTemp2 = new DataTemp();
			dataTemp2.setType(DataTempType.SHOWDATA.getType());
			dataTemp2.setValue("1");
			dataTemp2.setKey(ShowDataKey.CONSUMERSCOUNTSELECTED.getKey());
			dataTempDao.insertOrUpdate(dataTemp2);
			// Clears the session's cached entities after the three writes.
			daoSession.clear();
		}
	}
	
	@OnClick(R.id.navbar_back_btn)
	public void goBack(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@OnClick({R.id.rl_visitcount,R.id.rl_amount,R.id.rl_consumercount})
	public void clickItem(View view){
		
		// The type is set before the switch; the key and value come from whichever row was tapped.
		DataTemp dataTemp = new DataTemp();
		dataTemp.setType(DataTempType.SHOWDATA.getType());
		switch (view.getId()) {
		case R.id.rl_visitcount:
			// Toggles the check mark, then records "1" if it is now visible and "0" otherwise.
			ivVisitCountSelected.setVisibility(ivVisitCountSelected.getVisibility() == View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
			dataTemp.setValue(ivVisitCountSelected.getVisibility() == View.VISIBLE?"1":"0");
			dataTemp.setKey(ShowDataKey.VISITCOUNTSELECTED.getKey());
			break;
		case R.id.rl_amount:
			ivAmountSelected.setVisibility(ivAmountSelected.getVisibility() == View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
			dataTemp.setValue(ivAmountSelected.getVisibility() == View.VISIBLE?"1":"0");
			dataTemp.setKey(ShowDataKey.AMOUNTSELECTED.getKey());
			break;
		case R.id.rl_consumercount:
			ivConsumersCountSelected.setVisibility(ivConsumersCountSelected.getVisibility() == View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
			dataTemp.setValue(ivConsumersCountSelected.getVisibility() == View.VISIBLE?"1":"0");
			dataTemp.setKey(ShowDataKey.CONSUMERSCOUNTSELECTED.getKey());
			break;
		default:
			break;
		}
		
		// A toggle that would hide all three is reversed and not saved. For example, with amount
		// and visit count hidden and consumer count shown, tapping the consumer row hides it. This
		// check then finds all three hidden, shows it again, shows the tip toast and writes
		// nothing.
		if (ivAmountSelected.getVisibility() == View.INVISIBLE
				&& ivVisitCountSelected.getVisibility() == View.INVISIBLE
				&& ivConsumersCountSelected.getVisibility() == View.INVISIBLE) {
			
			switch (view.getId()) {
			case R.id.rl_visitcount:
				ivVisitCountSelected.setVisibility(ivVisitCountSelected.getVisibility() == View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
				break;
			case R.id.rl_amount:
				ivAmountSelected.setVisibility(ivAmountSelected.getVisibility() == View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
				break;
			case R.id.rl_consumercount:
				ivConsumersCountSelected.setVisibility(ivConsumersCountSelected.getVisibility() == View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
				break;
			default:
				break;
			}
			showToast(R.string.msg_data_choose_tip);
		}else {
			// Only a toggle that passed the check above reaches the database.
			dataTempDao.insertOrUpdate(dataTemp);
		}
	}

}
