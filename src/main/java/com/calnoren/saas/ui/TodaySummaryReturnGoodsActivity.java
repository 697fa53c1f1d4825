/*
 * Shows the returned-goods part of a sales summary for a date range, optionally for one salesman,
 * and lets the user print it. getIntent packs the range, date type and salesman into extras, and
 * onCreate reads them back. initView sets up the list with its header and the print menu, and
 * loadDetailsForReturnGoods fetches the rows through CommonService. The handler passes the results
 * to updateList, which puts sorted rows into the adapter and fills the total and remark labels.
 * Printing serializes the adapter rows and those two labels into the intent that initCurrentObject
 * returns.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummaryReturnGoodsAdaptor;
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

public class TodaySummaryReturnGoodsActivity extends BasePrintActivity implements View.OnClickListener {
    private final static String TAG = "TodaySummaryReturnGoods";
    ListView listView;
    List<Map<String,String>> dataList;
    
    TextView tvAllAmount;
    TextView tvRemark;
    
    TodaySummaryReturnGoodsAdaptor adaptor;
    
    Gson gson = new Gson();
    private TitlePopup titlePopup;
    private Intent mIntent;
    
    private String mDateStart = "";
    private String mDateEnd = "";
    private String mDateType = "";
    private Salesman mSalesman = null;
    
    /**
     * Builds the launch intent. It is limited to the app's own package, and the salesman goes in
     * as a Serializable extra that onCreate reads back.
     */
    public static Intent getIntent(Context context, String dateStart, String dateEnd,
                                   String dateType, Salesman mSalesman) {
        Intent intent = new Intent(context, TodaySummaryReturnGoodsActivity.class);
        intent.setPackage("com.calnoren.saas");
        intent.putExtra("DATE_START", dateStart);
        intent.putExtra("DATE_END", dateEnd);
        intent.putExtra("DATE_TYPE", dateType);
        intent.putExtra("WORK_SALESMAN", mSalesman);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(this.getString(R.string.label_rejectgoods));
        setContentView(R.layout.activity_todaysummary_salegoods_list);
        super.onCreate(savedInstanceState);
        // A missing string extra leaves its field null rather than "". An exception here is only
        // logged, and the screen still initializes and loads.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                mDateStart = intent.getStringExtra("DATE_START");
                mDateEnd = intent.getStringExtra("DATE_END");
                mDateType = intent.getStringExtra("DATE_TYPE");
                // When no salesman extra is present, mSalesman stays null and no workOperId is
                // sent with the request.
                if (intent.getSerializableExtra("WORK_SALESMAN") != null) {
                    mSalesman = (Salesman) intent.getSerializableExtra("WORK_SALESMAN");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate error e " + e.getMessage());
        }
        initView();
        loadDetailsForReturnGoods();
    }
    
    private void initView() {
        setNavTitle(R.string.label_rejectgoods);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
        
        rightMore.setOnClickListener(this);
        rightMore.setVisibility(View.VISIBLE);
        tvAllAmount = (TextView)findViewById(R.id.tvAllAmount);
        tvRemark = (TextView)findViewById(R.id.tvRemark);
        
        // Inflated without a parent. As a header it takes list position 0, so adapter rows start
        // at list position 1.
        View headview = LayoutInflater.from(this).inflate(R.layout.list_todaysummary_returngoods_header, null);
        dataList = new ArrayList<>();
        
        listView = (ListView)findViewById(R.id.listView);
        listView.addHeaderView(headview);
        adaptor = new TodaySummaryReturnGoodsAdaptor(this, dataList);
        listView.setAdapter(adaptor);
    
        //弹出菜单
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                print();
            }
        });
    }
    
    private void loadDetailsForReturnGoods() {
        showProgressDialog();
        Map<String, Object> params = new TreeMap<>();//按key排序
        params.put("dateType", mDateType);
        // dateType is always sent, even when null. workOperId, dateStart and dateEnd are sent only
        // when they are non-empty.
        if (mSalesman != null && StringUtils.isNotEmpty(mSalesman.getId())) {
            params.put("workOperId", mSalesman.getId());
        }
        if (StringUtils.isNotEmpty(mDateStart)) {
            params.put("dateStart", mDateStart);
        }
        if (StringUtils.isNotEmpty(mDateEnd)) {
            params.put("dateEnd", mDateEnd);
        }
        
        // The handler reacts to message codes. Integer.MIN_VALUE reports a network error, 7
        // carries the rows in obj with the total and remark in its data bundle, and 8 means no
        // data; any other code gets only the cleanup after the switch.
        CommonService.getInstance().getTodaySummaryDetails(params, new CommonHandler(4) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Integer.MIN_VALUE:
                        showToast(R.string.msg_net_iserr);
                        break;
                    
                    case 7: {
                        if (msg.obj == null) {
                            showToast(getNoDataTip());
                            return;
                        }
                        @SuppressWarnings("unchecked")
                        List<Map<String,String>> detailList = (List<Map<String, String>>)msg.obj;
                        String allAmount = msg.getData().getString("totle");
                        String remark = msg.getData().getString("summary");
                        updateList(detailList, allAmount, remark);
                    }
                        break;
                    
                    case 8:
                        showToast(getNoDataTip());
                        break;
                    
                    default:
                        break;
                }
                // After the switch, pending copies of this message are removed and the progress
                // dialog is closed.
                removeMessages(msg.what, msg.obj);
                dismissProgressDialog();
            }
        }, "THSP");
    }
    
    private void updateList(List<Map<String,String>> list, String allAmount, String remark) {
        // A null or empty list shows the no-data tip and leaves the adapter's earlier rows in
        // place, but the two labels are still set from the values passed in.
        if (list == null || list.isEmpty()) {
            showToast(getNoDataTip());
        } else {
            //将list排序一下
            List<Map<String,String>> sortedlist = CommonService.getInstance().getSummaryDetailListByTypeName(list);
            adaptor.setDataList(sortedlist);
            adaptor.notifyDataSetChanged();
        }
        tvAllAmount.setText(allAmount);
        tvRemark.setText(remark);
    }
    
    @Override
    protected Object initCurrentObject() {
        // Returns null until print has built the intent.
        return mIntent;
    }
    
    private void print() {
        // The billType field and the "billType" extra get the same value, and the rows and totals
        // go in as one JSON string under "json".
        billType = 111;
        mIntent = new Intent();
        mIntent.putExtra("billType", 111);
        if (mSalesman != null) {
            mIntent.putExtra("workOperName", mSalesman.getName()); // 统计的业务员名称
            mIntent.putExtra("workOperPhone", mSalesman.getPhone()); // 统计的业务员手机号码
        }
        mIntent.putExtra("json", getReturnGoodsJson());
        mIntent.putExtra("billTypeForPrint", Constants.BillTypeForPrint.TODAY_SUMMARY_RETURNGOODS.getValue());
        startPrint();
    }
    
    private String getReturnGoodsJson() {
        // Builds the JSON from what is on screen, the adapter rows and the label texts, so it
        // matches the last displayed load.
        List<Map<String,String>> detailList = adaptor.getDataMap();
        String allAmount = tvAllAmount.getText().toString();
        String remark = tvRemark.getText().toString();
        
        String json = "";
        // The result is an empty string unless there is at least one row and the total label is
        // non-empty.
        if (detailList != null && !detailList.isEmpty() && StringUtils.isNotEmpty(allAmount)) {
            Map<String, Object> map = new HashMap<>();
            map.put("detailsForReturnGoods", detailList);
            map.put("totleForReturnGoods", allAmount);
            map.put("summaryForReturnGoods", remark);
            json = gson.toJson(map);
        }
        return json;
    }
    
    /**
     * Fills the lable_no_data template with the returned-goods label as its argument.
     */
    private String getNoDataTip() {
        String typeName = getResources().getString(R.string.label_rejectgoods);
        return String.format(getResources().getString(R.string.lable_no_data), typeName);
    }
    
    @Override
    public void onClick(View v) {
        // Only the right-more button is handled here, and it opens the print popup anchored to
        // that button.
        if (v.getId() == R.id.navbar_right_more) {
            titlePopup.show(v, 10);
        }
    }
}
