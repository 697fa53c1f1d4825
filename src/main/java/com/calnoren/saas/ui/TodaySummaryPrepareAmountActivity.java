/*
 * Lists today's advance payments together with a total, reusing the receivables layout and
 * TodaySummaryCollectDebtsAdaptor. initView wires the back button, the total label and an adapter
 * over an empty list. loadData then shows a progress dialog and requests summary details with the
 * code "YSK". Depending on the reply code, the handler fills the list and total, shows a no-data
 * toast, or shows a network-error toast, and then it dismisses the progress dialog.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummaryCollectDebtsAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 今日汇总预收款界面<br>
 */
public class TodaySummaryPrepareAmountActivity extends BaseActivity{
	
	View backUp;
	TextView tvAllAmount;
	ListView listView;
	
	TodaySummaryCollectDebtsAdaptor adaptor;
	
	List<HashMap<String, String>> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_todaysummary_returngoods_list);
		super.onCreate(savedInstanceState);
		initView();
		loadData();
	}
	
	private void initView() {
		setNavTitle(R.string.label_paid_advanced_modi);
		
		backUp = findViewById(R.id.navbar_back_btn);
		backUp.setVisibility(View.VISIBLE);
		backUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishThis();
			}
		});
		// rightBtn comes from BaseActivity and is only looked up here.
		rightBtn = (TextView) findViewById(R.id.navbar_right_btn);
		
		tvAllAmount = (TextView) findViewById(R.id.tvAllAmount);
		
		// An empty list gives the list view a valid adapter before any data arrives.
		dataList = new ArrayList<HashMap<String,String>>();
		listView = (ListView) findViewById(R.id.listView);
		adaptor = new TodaySummaryCollectDebtsAdaptor(this, dataList);
		listView.setAdapter(adaptor);
	}
	
	private void loadData(){
		showProgressDialog();
		CommonService.getInstance().getTodaySummaryDetails(new CommonHandler(7) {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 7 replaces the adapter's rows with the list in msg.obj and shows the total
				// stored under "totle".
				case 7:
					dataList = (List<HashMap<String, String>>) msg.obj;
					adaptor.setDataList(dataList);
					adaptor.notifyDataSetChanged();
					tvAllAmount.setText(msg.getData().getString("totle"));
					break;
				case 8:
					showToast(getNoDataTip());
					break;
				case Integer.MIN_VALUE:
					showToast(R.string.msg_net_iserr);
					break;
				default:
					break;
				}
				// Removes queued messages with the same code and payload; the progress dialog
				// closes for every code, including unhandled ones.
				this.removeMessages(msg.what, msg.obj);
				dismissProgressDialog();
			}
		}, "YSK");
	}
	
	private String getNoDataTip() {
		// The no-data caption uses label_paid_advanced, not the title string set in initView.
		String caption = getResources().getString(R.string.label_paid_advanced);
		String result = String.format(getResources().getString(R.string.lable_no_data), caption);
		return result;
	}
}
