/*
 * Shows the cost contract lines usable for one customer and cost type and returns the one the user
 * taps. onCreate reads customer, settlement customer and cost type ids from the launching intent,
 * sets up the list with a header row, and posts them together with the user's cid to the server.
 * The response is parsed into AgreementBean objects and passed to the adapter. An empty or
 * unparsable result shows the no-data text and a toast. Tapping a row puts its id, bill id, bill
 * number, amount and a built remark on the intent and finishes with result code 1004.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectAgreementAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.AgreementBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAgreementActivity extends BaseActivity {

	private final static String TAG = "SelectAgreementActivity";

	@BindView(R.id.navbar_back_btn)
	View backUp;
	
	@BindView(R.id.tv_no_data)
	TextView mNoDataText;

	@BindView(R.id.listView)
	ListView listView;
	private SelectAgreementAdaptor selectAgreementAdaptor;

	/**
	 * parseRusult replaces this list with a new object on every load. The click listener reads the
	 * field at click time, and the adapter is handed the new list through setDataList.
	 */
	List<AgreementBean> agreementBeanList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.msg_cost_agreement_selected));
		super.setContentView(R.layout.activity_select_agreement);
		super.onCreate(savedInstanceState);
		// Must follow setContentView so the views ButterKnife looks up exist before initView uses
		// them.
		ButterKnife.bind(this);
		
		// A missing extra becomes -1 and is still sent, so the server receives the string "-1" for
		// that parameter.
		long costTypeId = getIntent().getLongExtra("costTypeId", -1);
		long customerId = getIntent().getLongExtra("customerId", -1);
		long settleCustomerId = getIntent().getLongExtra("SETTLE_CUSTOMER_ID", -1);
		initView();
		getBrandServerData(customerId, settleCustomerId,costTypeId);
	}

	private void initView() {
		setNavTitle(R.string.msg_cost_agreement_selected);
		backUp.setVisibility(View.VISIBLE);
		// Because the header is added to the list, it takes list position 0, and every tapped
		// position is one more than its index in agreementBeanList.
		View header = LayoutInflater.from(this).inflate(R.layout.list_agreement_item_head, null);
		header.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
		listView.addHeaderView(header);
		
		agreementBeanList = new ArrayList<AgreementBean>();
		selectAgreementAdaptor = new SelectAgreementAdaptor(this, agreementBeanList);
		listView.setAdapter(selectAgreementAdaptor);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				// skip the header row
				index = index - 1;
				// A tap on the header gives index -1 and is ignored. Positions past the current
				// list are dropped too. Example: tapping position 3 reads
				// agreementBeanList.get(2).
				if(index < 0 || index >= agreementBeanList.size()){
					return;
				}
				
				AgreementBean bean = agreementBeanList.get(index);
				if(bean == null){
					return;
				}
				
				// The intent that started this activity is reused, so its original extras go back
				// to the caller along with the chosen values.
				Intent intent = getIntent();
				intent.putExtra("id", bean.getId());
				intent.putExtra("billId",bean.getBillId());
				intent.putExtra("billNo",bean.getBillNo());
				intent.putExtra("amount", bean.getAmount() );
				intent.putExtra("remark", getRemarkInfo(bean));
				// The caller must check for result code 1004 to read these extras.
				SelectAgreementActivity.this.setResult(1004, intent);
				SelectAgreementActivity.this.finishThis();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}



	@OnClick(R.id.navbar_back_btn)
	public void backup() {
		finish();
		// Plays the slide-right transition after finishing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 获取CID
	 */
	private Long getCid(){
		// The cid comes from the user object cached in AppCache.
		return AppCache.getInstance().getUser().getCid();
	}

	/**
	 * 获取合同服务器数据
	 * 
	 * @param consumerId      客户id
	 * @param settleConsumerId  结算客户id
	 * @param costTypeId      费用类型Id
	 */
	public void getBrandServerData(Long consumerId,Long settleConsumerId,Long costTypeId) {
		// The progress dialog stays up until onAfter dismisses it.
		showProgressDialog();

		// The TreeMap holds the parameters in key order: cid, consumerId, costTypeId,
		// settleConsumerId. Each Long is converted with toString, so a null argument throws before
		// any request is sent.
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("cid", getCid().toString());
		paramMap.put("consumerId", consumerId.toString());
		paramMap.put("settleConsumerId", settleConsumerId.toString());
		paramMap.put("costTypeId", costTypeId.toString());

		HttpUtils.post(Api.ACTION.GETCOSTCONTRACTUSABLEDETAIL,
				paramMap, new AbstractResult(this) {
					
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					public void onAfter() {
						dismissProgressDialog();
					}

					@Override
					public void onFailure(Call arg0, Exception arg1) {
						// A network failure empties the list and refreshes the view without a
						// toast.
						agreementBeanList.clear();
						selectAgreementAdaptor.notifyDataSetChanged();
					}

					@Override
					public void onResponse(ResultRsp respRspNotice) {

						try {
							// Any parse error is logged, the list is emptied and the no-data text
							// is shown.
							JSONObject jsonObject = (JSONObject) respRspNotice.getRetData();
							// A cast failure or a missing array in parseRusult throws into the
							// catch below.
							parseRusult(jsonObject);
							// setDataList is needed because parseRusult built a new list object
							// that the adapter did not hold yet.
							selectAgreementAdaptor.setDataList(agreementBeanList);
							selectAgreementAdaptor.notifyDataSetChanged();
						} catch (Exception e) {
							Log.e(TAG, "error = " + e.getMessage());
							agreementBeanList.clear();
							selectAgreementAdaptor.setDataList(agreementBeanList);
							selectAgreementAdaptor.notifyDataSetChanged();
							mNoDataText.setVisibility(View.VISIBLE);
							showToast(R.string.msg_costgreement_empty);
						}
					}
				});
	}

	/**
	 * 解析返回参数
	 * @param json
	 * @throws Exception
	 */
	private void parseRusult(JSONObject json) throws Exception {
		// org.json's getJSONArray throws a JSONException when the key is absent or is not an
		// array, and onResponse turns that into the empty state.
		JSONArray agreementArray = json.getJSONArray("costContractDetailList");
		// The new list is created before the length check, so an empty array still leaves an empty
		// list for the adapter.
		agreementBeanList = new ArrayList<AgreementBean>();
		if (agreementArray != null && agreementArray.length() > 0) {
			
			mNoDataText.setVisibility(View.GONE);
			AgreementBean agreementBean = null;
			int agreementLen = agreementArray.length();
			for (int i = 0; i < agreementLen; i++) {
				agreementBean = new AgreementBean();

				JSONObject jsonObject = (JSONObject) agreementArray.get(i);

				agreementBean.setId(JsonUtils.getLong(jsonObject, "id", 0L));
				agreementBean.setBillId(JsonUtils.getLong(jsonObject, "billId", 0L));
				agreementBean.setMonthNo(JsonUtils.getString(jsonObject, "month", ""));
				agreementBean.setBillNo(JsonUtils.getString(jsonObject, "billNo", ""));
				// The amount handed back to the caller is the leftAmount field passed through
				// NumberUtils.parseENotation, with 0.0 as the fallback value.
				agreementBean.setAmount(NumberUtils.parseENotation(JsonUtils.getDouble(jsonObject, "leftAmount", 0.0)));
				agreementBean.setRemark(JsonUtils.getString(jsonObject, "remark", ""));
				agreementBean.setYear(JsonUtils.getInt(jsonObject, "year", 0));
				agreementBean.setSaleRemark(JsonUtils.getString(jsonObject, "saleRemark", ""));
				agreementBean.setBillRemark(JsonUtils.getString(jsonObject, "billRemark", ""));

				agreementBeanList.add(agreementBean);
			}

		} else {
			// An empty array shows both the no-data text and the empty-agreement toast.
			mNoDataText.setVisibility(View.VISIBLE);
			showToast(R.string.msg_costgreement_empty);
		}
		
	}
	
	/**
	 * 解析选择备注信息
	 * @param agreementBean
	 * @return
	 */
	private String getRemarkInfo(AgreementBean agreementBean){
		if(agreementBean != null){
			StringBuilder remarkBuilder = new StringBuilder();
			// The year is added only when it is positive, and the month and sale remark only when
			// they are non-empty. Example: year 0, month "3" and sale remark "x" give "3月 x". With
			// no month, the result is " x" with a leading space.
			if(agreementBean.getYear() > 0){
				remarkBuilder.append(agreementBean.getYear());
				remarkBuilder.append("年");
			}
			if(StringUtils.isNotEmpty(agreementBean.getMonthNo())){
				remarkBuilder.append(agreementBean.getMonthNo());
				remarkBuilder.append("月");
			}
			if(StringUtils.isNotEmpty(agreementBean.getSaleRemark())){
				remarkBuilder.append(" ");
				remarkBuilder.append(agreementBean.getSaleRemark());
			}
			
			return remarkBuilder.toString();
		}
		
		// A null bean yields an empty remark.
		return "";
	}


}
