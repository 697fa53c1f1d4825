/*
 * Shows a sales-goods summary for a date range, optionally limited to one salesman, and lets the
 * user print it. A caller builds the launch Intent with getIntent, and onCreate reads those extras
 * back. initView sets up the list and the print popup, then loadDetailsForSaleGoods requests the
 * data; its handler passes the rows and totals to updateList. Printing reads back the adapter's
 * rows and the two total labels, packs them into JSON in print, and exposes the resulting Intent
 * to the base class through initCurrentObject.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummarySaleGoodsAdaptor;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TodaySummarySaleGoodsActivity extends BasePrintActivity implements View.OnClickListener {
	private static final String TAG = "TodaySummarySaleGoods";
	TextView tvAllAmount;
	TextView tvRemark;
	ListView listView;
	TodaySummarySaleGoodsAdaptor adaptor;
	List<Map<String, String>> dataList;
    private Intent mIntent;
    private TitlePopup titlePopup;
	Gson gson = new Gson();
	/** 业务开始日期 */
	private String mDateStart = "";
	/** 业务结束日期 */
	private String mDateEnd = "";
	/** 查询类型 */
	private String mDateType = "";

	/**
	 * Optional salesman filter that stays null when the launch Intent carries none; then no
	 * workOperId is sent and print adds no salesman name or phone.
	 */
	private Salesman mSalesman = null;

	/**
	 * Packs the query into extras under the same keys onCreate reads back, with the Salesman sent
	 * as a Serializable extra. setPackage limits resolution of the Intent to the app's own
	 * package.
	 */
	public static Intent getIntent(Context context,
								   String mDateStart,
								   String mDateEnd,
								   String mDateType,
								   Salesman mSalesman) {
		Intent intent = new Intent(context, TodaySummarySaleGoodsActivity.class);
		intent.setPackage("com.calnoren.saas");
		intent.putExtra("DATE_START", mDateStart);
		intent.putExtra("DATE_END", mDateEnd);
		intent.putExtra("DATE_TYPE", mDateType);
		intent.putExtra("WORK_SALESMAN", mSalesman);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.label_salegoods));
		setContentView(R.layout.activity_todaysummary_salegoods_list);
		super.onCreate(savedInstanceState);
		// Extras are read inside try, so a failed read such as a bad Salesman cast is only logged
		// and loading still goes ahead with whatever fields were set.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				mDateStart = intent.getStringExtra("DATE_START");
				mDateEnd = intent.getStringExtra("DATE_END");
				mDateType = intent.getStringExtra("DATE_TYPE");
				if(intent.getSerializableExtra("WORK_SALESMAN") != null) {
					mSalesman = (Salesman) intent.getSerializableExtra("WORK_SALESMAN");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate error e " + e.getMessage());
		}

		initView();
		loadDetailsForSaleGoods();
	}

	private void initView() {
		setNavTitle(R.string.label_salegoods);
		backUp.setVisibility(View.VISIBLE);

		backUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TodaySummarySaleGoodsActivity.this.finishThis();
			}
		});

		rightMore.setOnClickListener(this);
		rightMore.setVisibility(View.VISIBLE);

		tvAllAmount = (TextView) this.findViewById(R.id.tvAllAmount);
		tvRemark = (TextView) this.findViewById(R.id.tvRemark);

		// 列表头部
		View listHeaderView = LayoutInflater.from(this).inflate(R.layout.list_todaysummary_salegoods_header,null);
		// dataList starts empty and is handed to the adapter; loaded rows later replace it through
		// setDataList instead of being added to this list.
		dataList = new ArrayList<>();
		listView = (ListView) this.findViewById(R.id.listView);
		listView.addHeaderView(listHeaderView);

		adaptor = new TodaySummarySaleGoodsAdaptor(this, dataList);
		listView.setAdapter(adaptor);

        titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                print();
            }
        });
	}

	private void loadDetailsForSaleGoods() {
		showProgressDialog();
		// Only dateType is always sent; the salesman id and each date bound are added only when
		// non-empty, so omitted keys are not sent at all.
		Map<String, Object> param = new TreeMap<>();
		param.put("dateType", mDateType);

		if(mSalesman != null && StringUtils.isNotEmpty(mSalesman.getId())) {
			param.put("workOperId", mSalesman.getId());
		}

		if (StringUtils.isNotEmpty(mDateStart)) {
			param.put("dateStart", mDateStart);
		}
		if (StringUtils.isNotEmpty(mDateEnd)) {
			param.put("dateEnd", mDateEnd);
		}

		CommonService.getInstance().getTodaySummaryDetails(param, new CommonHandler(3) {
				@Override
				public void handleMessage(Message msg) {
					// Every reply ends by dismissing the progress dialog. Only what == 7 with a
					// non-null obj carries data: the rows come from obj and the total and summary
					// strings from the message Bundle under "totle" and "summary". The other
					// handled codes either show a network or no-data toast or do nothing.
					switch (msg.what) {
						case Integer.MIN_VALUE:
							TodaySummarySaleGoodsActivity.this.showToast(R.string.msg_net_iserr);
							break;
						case 8:
							TodaySummarySaleGoodsActivity.this.showToast(TodaySummarySaleGoodsActivity.this.getNoDataTip());
							break;
						case CommonService.GET_TODAYSUMMARY_DETAIL_FINISH:
							break;
						case 7:
							if(msg.obj == null) {
								TodaySummarySaleGoodsActivity.this.showToast(TodaySummarySaleGoodsActivity.this.getNoDataTip());
							} else {
								List<Map<String, String>> detailsForSaleGoods = (List<Map<String, String>>) msg.obj;
								String totleForSaleGoods = msg.getData().getString("totle");
								String summaryForSaleGoods = msg.getData().getString("summary");
								TodaySummarySaleGoodsActivity.this.updateList(detailsForSaleGoods, totleForSaleGoods, summaryForSaleGoods);
							}
					}
					// Drops any still-queued message with the same what and obj before the dialog
					// is dismissed.
					removeMessages(msg.what, msg.obj);
					TodaySummarySaleGoodsActivity.this.dismissProgressDialog();
				}
		}, "XSSP");
	}

	/**
	 * Rows pass through getSummaryDetailListByTypeName before reaching the adapter. A null or
	 * empty list only shows a toast and keeps the previous rows. The two labels are set in both
	 * cases, and getSaleGoodsJson later reads them back.
	 */
	private void updateList(List<Map<String, String>> detailsForSaleGoods, String totleForSaleGoods, String summaryForSaleGoods) {
		if(detailsForSaleGoods != null && !detailsForSaleGoods.isEmpty()) {
			List<Map<String, String>> data = CommonService.getInstance().getSummaryDetailListByTypeName(detailsForSaleGoods);
			adaptor.setDataList(data);
			adaptor.notifyDataSetChanged();
		} else {
			this.showToast(getNoDataTip());
		}

		tvAllAmount.setText(totleForSaleGoods);
		tvRemark.setText(summaryForSaleGoods);
	}
    @Override
    protected Object initCurrentObject() {
        return mIntent;
    }

    /**
     * 打印
     */
    private void print() {
        // Extras go on a fresh Intent each time, so salesman extras from a previous print never
        // carry over.
        billType = 111;
        mIntent = new Intent();
        mIntent.putExtra("billType", 111);
		if(mSalesman != null) {
			mIntent.putExtra("workOperName", mSalesman.getName());
			mIntent.putExtra("workOperPhone", mSalesman.getPhone());
		}

		mIntent.putExtra("json", getSaleGoodsJson());
        mIntent.putExtra("billTypeForPrint", Constants.BillTypeForPrint.TODAY_SUMMARY_SALEGOODS.getValue());
        startPrint();
    }

	/**
	 * 根据DataList生成json数据
	 * @return json
	 */
	private String getSaleGoodsJson() {
		if(adaptor == null) {
			return "";
		}
		List<Map<String,String>> dataMap = adaptor.getDataMap();
		String totleForSaleGoods = tvAllAmount.getText().toString();
		String summaryForSaleGoods = tvRemark.getText().toString();
		String dataJson = "";
		if(dataMap != null && !dataMap.isEmpty() && StringUtils.isNotEmpty(totleForSaleGoods)) {
			Map<String, Object> salegoodsMap = new HashMap<>();
			salegoodsMap.put("detailsForSaleGoods", dataMap);
			salegoodsMap.put("totleForSaleGoods", totleForSaleGoods);
			salegoodsMap.put("summaryForSaleGoods", summaryForSaleGoods);
			dataJson = gson.toJson(salegoodsMap);
		}
		return dataJson;
	}

	/**
	 * Fills the no-data message template with the sales-goods label.
	 */
	private String getNoDataTip() {
		String billName = getResources().getString(R.string.label_salegoods);
		return String.format(getResources().getString(R.string.lable_no_data), billName);
	}


	@Override
	public void onClick(View view) {
		// Only the nav bar's more button is routed here; it opens the popup whose single print
		// item calls print.
		switch (view.getId()) {
			// 打印
			case R.id.navbar_right_more:
				titlePopup.show(view, 10);
				break;
		}
	}


}
