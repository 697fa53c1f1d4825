/*
 * Shows the day's return-goods amount rows and their total, read only from a JSON string in the
 * launching intent's "json" extra. onCreate sets the layout, initView wires the back button, the
 * list adapter and a popup menu behind the more icon, and loadData then parses the JSON into the
 * adapter and the total view. The popup's print action hands the same raw JSON to PrintActivity,
 * so printed and shown data share one source.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummaryRtnGoodsAmountAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TodaySummaryRtnGoodsAmountActivity extends BaseActivity implements View.OnClickListener {
    ImageView navbarRightMore;
    ListView listView;
    TextView tvAllAmount;
    View backUp;
    TodaySummaryRtnGoodsAmountAdaptor adaptor;
    List<Map<String,String>> dataList;
    Gson gson = new Gson();

    private TitlePopup titlePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before initView, because setNavTitle and each findViewById there look
        // up views inside it.
        setContentView(R.layout.activity_todaysummary_returngoods_list);
        super.onCreate(savedInstanceState);
        initView();
        // loadData must follow initView: it writes to adaptor and tvAllAmount, which stay null
        // until initView assigns them.
        loadData();
    }

    /**
     * 初始化view
     */
    private void initView() {

        setNavTitle(R.string.label_returnmoney);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
        rightBtn = (TextView) findViewById(R.id.navbar_right_btn);
        navbarRightMore = (ImageView) findViewById(R.id.navbar_right_more);
        navbarRightMore.setOnClickListener(this);

        tvAllAmount = (TextView) findViewById(R.id.tvAllAmount);
        // The adapter starts on this empty list; doLoadData hands it the parsed list through
        // setDataList rather than filling this one.
        dataList = new ArrayList<Map<String,String>>();
        listView = (ListView) findViewById(R.id.listView);
        adaptor = new TodaySummaryRtnGoodsAmountAdaptor(this,dataList);
        listView.setAdapter(adaptor);


        //初始化popup menu
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_print),
                R.drawable.icon_item_print));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                print();
            }
        });
    }

    private void loadData(){
        doLoadData();
    }

    /**
     * 解析JSON加载到listview
     */
    private void doLoadData() {
        String jsonResult = getIntent().getStringExtra("json");
        if(StringUtils.isNotEmpty(jsonResult)){
            // Gson turns untyped JSON objects into maps and arrays into lists, so the cast below
            // is unchecked and a numeric field in a row would be a Double at runtime.
            Map<String ,Object > retData = gson.fromJson(jsonResult,new TypeToken<Map<String,Object>>(){}.getType());
            final List<Map<String,String>> dataMaps = (List<Map<String,String>>)retData.get("detailsForRtnGoodsAmount");
            // A total sent as a JSON number would parse as Double, and this cast would throw
            // ClassCastException.
            String totleForSaleCollect = (String) retData.get("totleForRtnGoodsAmount");
            if(dataMaps != null && !dataMaps.isEmpty()){
                adaptor.setDataList(dataMaps);
                adaptor.notifyDataSetChanged();
            }else{
                showToast(getNoDataTip());
            }
            // This runs even when rows are missing; an absent total key gives null, which leaves
            // the total text empty.
            tvAllAmount.setText(totleForSaleCollect);
        }else{
            showToast(getNoDataTip());
        }

    }


    private void print(){
        String jsonResult = getIntent().getStringExtra("json");
        Intent i = new Intent(this, PrintActivity.class);
        // billType 11 is also what the sale-collect summary sends; only billTypeForPrint differs
        // between the two screens.
        i.putExtra("billType", 11);
        i.putExtra("json", jsonResult);
        i.putExtra("billTypeForPrint", Constants.BillTypeForPrint.TODAY_SUMMARY_RTNGOODSAMOUNT.getValue());
        startActivity(i);
    }

    private String getNoDataTip() {
        String label = getResources().getString(R.string.label_returnmoney);
        String noDataTip = String.format(getResources().getString(R.string.lable_no_data),label);
        return noDataTip;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_right_more:
                // The more icon is the only view routed to this listener; the back button has its
                // own.
                titlePopup.show(v, 10);
                break;
        }
    }
}
