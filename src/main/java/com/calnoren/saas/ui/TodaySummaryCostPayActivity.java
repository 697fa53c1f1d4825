/*
 * Shows a list of cost-payment bills for the today summary, with a total amount, and opens a
 * bill's detail screen when a row is tapped. onCreate builds the views, then loadData parses
 * request parameters from the "json" intent extra and asks CommonService for the details. The
 * handler swaps the returned rows into the adapter and sets the total label. Row taps read the
 * same dataList the adapter was last given.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummaryCostPayAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class TodaySummaryCostPayActivity extends BaseActivity {
  // 保存数据
  List<HashMap<String, String>> dataList;

  ListView listView;
  TodaySummaryCostPayAdaptor adaptor;
  TextView tvAllAmount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, so the base class's onCreate already runs with this
    // content in place.
    setmNameForMobclickAgent(getString(R.string.text_cost_pay));
    setContentView(R.layout.activity_todaysummary_returngoods_list);
    super.onCreate(savedInstanceState);
    initView();
    loadData();
  }

  private void initView() {
    setNavTitle(R.string.text_cost_pay);
    // 后退
    backUp.setVisibility(View.VISIBLE);
    backUp.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finishThis();
          }
        });
    tvAllAmount = (TextView) findViewById(R.id.tvAllAmount);
    // The list starts empty and is shared with the adapter; loadData later replaces both the field
    // and the adapter's list with the fetched rows.
    dataList = new ArrayList<HashMap<String, String>>();
    listView = (ListView) findViewById(R.id.listView);
    adaptor = new TodaySummaryCostPayAdaptor(this, dataList);
    listView.setAdapter(adaptor);

    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes dataList directly, which holds only because this ListView has
            // no header view.
            HashMap<String, String> item = dataList.get(position);
            if (item != null && !item.isEmpty()) {
              // The billId value must be a numeric string; a missing or non-numeric value makes
              // Long.valueOf throw.
              Long billId = Long.valueOf(item.get("billId"));
              Intent intent = new Intent(TodaySummaryCostPayActivity.this, CostPaySummaryActivity.class);
              intent.putExtra("lid", billId);
              intent.putExtra("billType", Constants.BillType.COST.getValue());
              intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
              startActivityForResult(intent, 22);
            }
          }
        });
  }

  // 数据加载
  private void loadData() {
    showProgressDialog();
    // The request parameters arrive as a JSON object in the "json" extra and are parsed into a raw
    // TreeMap, which keeps the keys sorted.
    TreeMap treeMap =
        (TreeMap) Utils.jsonToObj(
            getIntent().getStringExtra("json"), new TypeToken<TreeMap>() {
            }.getType());
    CommonService.getInstance()
        .getTodaySummaryDetails(
            treeMap,
            new CommonHandler(8) {
              @Override
              public void handleMessage(Message msg) {
                // A what of 7 carries the rows in obj and the total under "totle",
                // Integer.MIN_VALUE reports a network error, and 8 means no data.
                switch (msg.what) {
                  case 7:
                    dataList = (List<HashMap<String, String>>) msg.obj;
                    adaptor.setDataList(dataList);
                    adaptor.notifyDataSetChanged();
                    tvAllAmount.setText(msg.getData().getString("totle"));
                    break;
                  case Integer.MIN_VALUE:
                    showToast(R.string.msg_net_iserr);
                    break;
                  case 8:
                    showToast(getNoDataTip());
                    break;
                }
                // This runs for every message, including unmatched what values, so the progress
                // dialog shown in loadData is always dismissed.
                removeMessages(msg.what, msg.obj);
                dismissProgressDialog();
              }
            },
            "FYZC");
  }

  private String getNoDataTip() {
    // Builds the empty-result message by inserting the localized cost-pay title into the
    // lable_no_data format string.
    String strType = getResources().getString(R.string.text_cost_pay);
    return String.format(getResources().getString(R.string.lable_no_data), strType);
  }
}
