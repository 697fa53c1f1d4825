/*
 * Shows the given-goods detail list for a date range and an optional salesman, and can send that
 * list to printing. The static getIntent packs the date range, date type and salesman into extras.
 * onCreate reads those extras back into fields, then builds the list and popup menu and starts the
 * load. The service handler passes rows, total and summary to updateList, which fills the adapter
 * and two labels. Printing reads back the same adapter rows and label texts, serializes them to
 * JSON in mIntent, and hands over through initCurrentObject and startPrint.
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
import com.calnoren.saas.adaptor.TodaySummaryGivenGoodsAdaptor;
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

public class TodaySummaryGivenGoodsActivity extends BasePrintActivity implements View.OnClickListener {
    //The Constant TAG.
    private static final String TAG = "TodaySummaryGivenGoods";

    // Json解析类
    Gson gson = new Gson();

    // 保存数据
    List<Map<String, String>> dataList;
    // 列表
    ListView listView;
    // 赠品清单适配器
    TodaySummaryGivenGoodsAdaptor adaptor;

    TextView tvAllAmount;
    TextView tvRemark;

    //日期
    private String mDateStart = "";
    private String mDateEnd = "";
    private String mDateType = "";//日  周  月
    private Salesman mSalesman = null;

    // 标题按钮
    private TitlePopup titlePopup;

    // 打印参数
    private Intent mIntent;

    /**
     * 取得意图
     *
     * @param context context
     * @param statDate statDate
     * @param endDate endDate
     * @param dateType dateType 日 周 月
     * @return Intent intent
     */
    public static Intent getIntent(Context context, String statDate, String endDate, String dateType, Salesman working_Salesman) {
        // The intent is limited to this app's package, and the salesman must be Serializable
        // because onCreate reads it back with getSerializableExtra.
        Intent intent = new Intent(context, TodaySummaryGivenGoodsActivity.class);
        intent.setPackage("com.calnoren.saas");
        intent.putExtra("DATE_START", statDate);
        intent.putExtra("DATE_END", endDate);
        intent.putExtra("DATE_TYPE", dateType);
        intent.putExtra("WORK_SALESMAN", working_Salesman);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.label_givengoods));
        // The layout is set before super.onCreate, matching the order the base class receives.
        setContentView(R.layout.activity_todaysummary_salegoods_list);
        super.onCreate(savedInstanceState);

        //获取日期
        try {
            Intent it = getIntent();
            if (it != null) {
                this.mDateStart = it.getStringExtra("DATE_START");
                this.mDateEnd = it.getStringExtra("DATE_END");
                this.mDateType = it.getStringExtra("DATE_TYPE");
                if (it.getSerializableExtra("WORK_SALESMAN") != null) {
                    mSalesman = (Salesman) it.getSerializableExtra("WORK_SALESMAN");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate error e " + e.getMessage());
        }
        initView();
        loadDetailsForGivenGoods();
    }

    private void initView() {
        setNavTitle(R.string.label_givengoods);
        // 后退
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishThis();
                }
            });

        // The right-hand "more" button is routed to this activity's onClick, which opens the print
        // popup.
        rightMore.setOnClickListener(this);
        rightMore.setVisibility(View.VISIBLE);

        tvAllAmount = findViewById(R.id.tvAllAmount);
        tvRemark = findViewById(R.id.tvRemark);

        // The header is inflated without a parent and added before setAdapter, which older Android
        // versions require for header views.
        View headView = LayoutInflater.from(this).inflate(R.layout.list_todaysummary_givengoods_header, null);

        dataList = new ArrayList<>();
        listView = findViewById(R.id.listView);
        listView.addHeaderView(headView);
        adaptor = new TodaySummaryGivenGoodsAdaptor(this, dataList);
        listView.setAdapter(adaptor);

        // The popup has a single action, and the item handler ignores which item was tapped, so
        // any selection starts printing.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 给标题栏弹窗增加选项动作
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
        titlePopup.setItemOnClickListener(
            new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    print();
                }
            });
    }

    /**
     * 获取赠品明细
     */
    private void loadDetailsForGivenGoods() {
        showProgressDialog();
        // dateType is always sent even when null, while the salesman id and both dates are added
        // only when non-empty.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("dateType", mDateType);
        if (mSalesman != null && StringUtils.isNotEmpty(mSalesman.getId())) {
            paramsMap.put("workOperId", mSalesman.getId());
        }
        if (StringUtils.isNotEmpty(mDateStart)) {
            paramsMap.put("dateStart", mDateStart);
        }
        if (StringUtils.isNotEmpty(mDateEnd)) {
            paramsMap.put("dateEnd", mDateEnd);
        }
        CommonService.getInstance()
            .getTodaySummaryDetails(
                paramsMap,
                new CommonHandler(5) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 7:
                                // A success message with null obj is shown as no data, and the
                                // total and summary labels are left as they were.
                                if (msg.obj == null) {
                                    //无
                                    showToast(getNoDataTip());
                                } else {
                                    List<Map<String, String>> mapList = (List<Map<String, String>>) msg.obj;
                                    String totle = msg.getData().getString("totle");
                                    String summary = msg.getData().getString("summary");
                                    updateList(mapList, totle, summary);
                                }
                                break;
                            case Integer.MIN_VALUE:
                                showToast(R.string.msg_net_iserr);
                                break;
                            case 8:
                                showToast(getNoDataTip());
                                break;
                        }
                        removeMessages(msg.what, msg.obj);
                        dismissProgressDialog();
                    }
                },
                "ZSSP");
    }

    private void updateList(List<Map<String, String>> mapList, String totle, String summary) {
        // Even for an empty row list the total and summary texts below are still written, so the
        // labels reflect the latest response.
        if (mapList == null || mapList.isEmpty()) {
            //无
            showToast(getNoDataTip());
        } else {
            // The raw rows are regrouped through getSummaryDetailListByTypeName, and
            // getGivenGoodsJson later reads that regrouped list back from the adapter.
            List<Map<String, String>> dataMap = CommonService.getInstance().getSummaryDetailListByTypeName(mapList);
            adaptor.setDataList(dataMap);
            adaptor.notifyDataSetChanged();
        }
        tvAllAmount.setText(totle);
        tvRemark.setText(summary);
    }

    @Override
    protected Object initCurrentObject() {
        return mIntent;
    }
    
    // 调用打印
    private void print() {
        // The base-class billType and the intent extra are set to the same value 111.
        billType = 111;
        mIntent = new Intent();
        mIntent.putExtra("billType", 111);
        if (mSalesman != null) {
            mIntent.putExtra("workOperName", mSalesman.getName());
            mIntent.putExtra("workOperPhone", mSalesman.getPhone());
        }
        // JSON
        String json = getGivenGoodsJson();
        mIntent.putExtra("json", json);
        mIntent.putExtra("billTypeForPrint", Constants.BillTypeForPrint.TODAY_SUMMARY_GIVENGOODS.getValue());

        // mIntent must be fully built before startPrint, because the print path reaches it through
        // initCurrentObject.
        startPrint();
    }

    private String getGivenGoodsJson() {
        // The print data is taken from what is on screen (adapter rows plus label texts), not from
        // a fresh request.
        List<Map<String, String>> mapList = adaptor.getDataMap();
        String totle = tvAllAmount.getText().toString();
        String summary = tvRemark.getText().toString();

        String json = "";
        // JSON is produced only when there is at least one row and a non-empty total; for example,
        // after a no-data response the rows are empty, so an empty string is returned.
        if (mapList != null && !mapList.isEmpty() && StringUtils.isNotEmpty(totle)) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("detailsForGivenGoods", mapList);
            hashMap.put("totleForGivenGoods", totle);
            hashMap.put("summaryForGivenGoods", summary);
            json = gson.toJson(hashMap);
        }
        return json;
    }

    private String getNoDataTip() {
        String strType = getResources().getString(R.string.label_givengoods);
        return String.format(getResources().getString(R.string.lable_no_data), strType);
    }

    @Override
    public void onClick(View v) {
        // Only the "more" button is handled here; clicks from any other id fall through the switch
        // without effect.
        int id = v.getId();
        switch (id) {
            case R.id.navbar_right_more:
                titlePopup.show(v, 10);
                break;
        }
    }
}
