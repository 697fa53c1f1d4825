/*
 * Shows the bills that make up one handed-in collection record and lets a user with the right
 * permission revoke a single bill. The record is identified by the operator id, work time and
 * collection sequence passed in the launch intent. onCreate builds the adapter over the shared
 * mDatas list, initViewData attaches it and starts the first load, and initListener sends row taps
 * to the matching bill screen. A revoke goes from the adapter callback through a confirmation
 * dialog to the server. On success it reloads the same record and sets hasRevoke, so leaving the
 * screen returns RESULT_OK to the caller.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummaryHandHistoryDetailAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.right.RightManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class TodaySummaryHandHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TodaySummaryHandHistoryDetailActivity";
    
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.tv_all_delivery_amount)
    TextView tv_all_delivery_amount;
    
    /**
     * Holds the rows of the current record. The adapter holds this same list, so each load clears
     * and refills it in place and then notifies the adapter instead of replacing the list.
     */
    private List<TreeMap<String, String>> mDatas;
    private TodaySummaryHandHistoryDetailAdapter historyDetailAdapter;
    /**
     * These come from the launch intent and identify the record. Both ints default to 0 when their
     * extra is absent, and all three values are sent again unchanged on every reload.
     */
    private int workOperId;
    private String workTime;
    private int collectSeq;
    /**
     * Set only after a successful revoke; onBackPressed reads it to choose the activity result.
     */
    private boolean hasRevoke = false; // 是否有撤销操作
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_todaysummary_detail));
        setContentView(R.layout.activity_todaysummary_detail_history);
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView so the bound ids exist in the inflated
        // layout. The three init calls then run in order because initViewData and initListener use
        // the adapter that initData creates.
        ButterKnife.bind(this);
        
        initData();
        initViewData();
        initListener();
    }
    
    private void initData() {
        mDatas = new ArrayList<>();
        workOperId = getIntent().getIntExtra("workOperId", 0);
        workTime = getIntent().getStringExtra("workTime");
        collectSeq = getIntent().getIntExtra("collectSeq", 0);
        
        RightManger mgr = RightManger.getInstance(this);
        // The flag is passed once to the adapter's constructor and is not checked again while the
        // screen is open.
        boolean hasCancelPermission = mgr.isUsedButton(417L, 121L); // 判断是否有撤销权限
        
        historyDetailAdapter = new TodaySummaryHandHistoryDetailAdapter(this, mDatas, hasCancelPermission);
        historyDetailAdapter.setListener(new TodaySummaryHandHistoryDetailAdapter.OnItemRevokeListener() {
            @Override
            public void onItemRevoke(int position, TreeMap<String, String> treeMap) {
                // Builds a billList with one element, so each request revokes only the tapped row;
                // billNo is sent as it is stored in the row.
                String billNo = treeMap.get("billNo");
                String billIdStr = treeMap.get("billId");
                // billId can arrive as a decimal string such as "1024.0", so it is parsed as a
                // double and truncated to 1024. A missing or empty billId is sent as 0.
                int billId = StringUtils.isEmpty(billIdStr) ? 0 : (int) Double.parseDouble(billIdStr);
                JsonArray billList = new JsonArray();
                JsonObject jo = new JsonObject();
                jo.addProperty("billNo", billNo);
                jo.addProperty("billId", billId);
                billList.add(jo);
                // Passes the activity's own workOperId and workTime, so the revoke applies to the
                // same operator and work time that were loaded.
                showTip(workOperId, workTime, billList);
            }
        });
    }
    
    /**
     * Asks for confirmation before revoking. Only the positive button reaches revokeSubmission;
     * the negative button or cancelling the dialog just closes it.
     */
    private void showTip(final int workOperId, final String workTime, final JsonArray billList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置提示信息
        builder.setMessage("确定要撤销相应的收款数据？");
        builder.setCancelable(true);
        // 设置确认按钮
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is asynchronous, so the dialog closes at once and the result arrives
                // later in the callback.
                revokeSubmission(workOperId, workTime, billList);
                dialog.dismiss();
            }
        });
        // 设置取消按钮
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    // 撤销收款
    private void revokeSubmission(int workOperId, String workTime, JsonArray billList) {
        // Without a network the request is skipped and hasRevoke stays unchanged.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            showToast("网络异常");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workOperId", workOperId);
        params.put("workTime", workTime);
        params.put("billList", billList);
        
        HttpUtils.postNew(Api.ACTION.REVOKESUBMISSION, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp resultRsp) {
                // On success the whole record is fetched again instead of removing the row
                // locally, so both the list and the total reflect the server's state after the
                // revoke.
                if (resultRsp.isResult()) {
                    hasRevoke = true;
                    loadHistoryCollectDetailData();
                } else {
                    showToast(resultRsp.getInfo());
                }
            }
        }, null, false, null);
    }
    
    private void initViewData() {
        setNavTitle("上交详情");
        // rightMore and backUp come from BaseActivity; this class sets only the icon and attaches
        // no click handler to rightMore.
        rightMore.setBackgroundResource(R.drawable.icon_item_print_topbar);
        backUp.setVisibility(View.VISIBLE);
        listView.setAdapter(historyDetailAdapter);
        // The first load starts after the adapter is attached, so the notifyDataSetChanged in its
        // callback updates the visible list.
        loadHistoryCollectDetailData();
    }
    
    private void initListener() {
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view type selects the target screen and bill type. A type outside the
                // six handled cases leaves intent null, so the tap does nothing.
                int type = historyDetailAdapter.getItemViewType(position);
                String billIdStr = mDatas.get(position).get("billId");
                // Without a billId no detail screen can be opened, so the tap ends with an error
                // toast.
                if (StringUtils.isEmpty(billIdStr)) {
                    showToast("数据错误");
                    return;
                }
                // A value such as "57.0" becomes 57L, which is passed as the "lid" extra.
                Long lid = Double.valueOf(billIdStr).longValue();
                Intent intent = null;
                switch (type) {
                case TodaySummaryHandHistoryDetailAdapter.XS:
                    intent = new Intent(TodaySummaryHandHistoryDetailActivity.this, SaleBillActivity.class);
                    intent.putExtra("billType", Constants.BillType.NORMAL.getValue());
                    break;
                case TodaySummaryHandHistoryDetailAdapter.TH:
                    intent = new Intent(TodaySummaryHandHistoryDetailActivity.this, SaleBillActivity.class);
                    intent.putExtra("billType", Constants.BillType.REJECTED.getValue());
                    break;
                case TodaySummaryHandHistoryDetailAdapter.SK:
                    intent = new Intent(TodaySummaryHandHistoryDetailActivity.this, PaidBillActivity.class);
                    intent.putExtra("billType", Constants.BillType.PAID.getValue());
                    break;
                case TodaySummaryHandHistoryDetailAdapter.YS:
                    intent = new Intent(TodaySummaryHandHistoryDetailActivity.this, PayAdvanceActivity.class);
                    intent.putExtra("fromType", 3);
                    intent.putExtra("billType", Constants.BillType.PAY_ADVANCE.getValue());
                    break;
                case TodaySummaryHandHistoryDetailAdapter.DH:
                    intent = new Intent(TodaySummaryHandHistoryDetailActivity.this, PreOrderBillActivity.class);
                    intent.putExtra("billType", Constants.BillType.PRE_ORDER.getValue());
                    break;
                case TodaySummaryHandHistoryDetailAdapter.FY:
                    intent = new Intent(TodaySummaryHandHistoryDetailActivity.this, CostPaySummaryActivity.class);
                    intent.putExtra("billType", Constants.BillType.COST.getValue());
                    break;
                default:
                    break;
                }
                if (intent != null) {
                    intent.putExtra("lid", lid);
                    // Every target screen receives the same bill id and the BillSummary intent
                    // type, in addition to its own bill type.
                    intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    @OnClick({R.id.navbar_back_btn})
    public void onClick(View view) {
        // The navbar back button takes the same path as the system back key, so both report the
        // revoke result.
        onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that at least one revoke succeeded during this visit;
        // otherwise the result is RESULT_CANCELED.
        setResult(hasRevoke ? RESULT_OK : RESULT_CANCELED);
        // super.onBackPressed is not called. Calling finish and then overridePendingTransition
        // plays the slide-right exit animation.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    private void loadHistoryCollectDetailData() {
        // With no network nothing is shown and the current list stays as it was.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            showToast("网络异常");
            return;
        }
        // Every path of the request has to close this dialog. onFailure only closes it and leaves
        // the list untouched, while onResponse closes it after rebuilding the list.
        showProgressDialog();
        
        Map<String, Object> params = new HashMap<>();
        params.put("workOperId", workOperId);
        params.put("workTime", workTime);
        params.put("collectSeq", collectSeq);
        
        HttpUtils.postNew(Api.ACTION.GETCOLLECTDETAIL, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgressDialog();
            }
            
            @Override
            public void onResponse(ResultRsp resultRsp) {
                // The list is cleared before the result is checked, so a server-side error leaves
                // an empty list and a total of zero.
                mDatas.clear();
                if (!resultRsp.isResult()) {
                    showToast(resultRsp.getInfo());
                    tv_all_delivery_amount.setText("\u00a50.00");
                } else {
                    try {
                        if (resultRsp.getRetData() != null) {
                            Gson gson = new Gson();
                            // retData is read as a map sorted by key. Every entry except
                            // totalPaidAmount is a list of rows, appended to mDatas in key order,
                            // so rows are grouped by section. For example, keys "a" with 2 rows
                            // and "b" with 1 row give 3 rows, with the two from "a" first.
                            TreeMap<String, Object> map = (TreeMap<String, Object>) Utils.jsonToObj(resultRsp.getRetData().toString(), new TypeToken<TreeMap<String, Object>>() {}.getType());
                            for(Map.Entry<String, Object> entry: map.entrySet()) {
                                String k = entry.getKey();
                                Object v = entry.getValue();
                                if (!k.equals("totalPaidAmount")) {
                                    // Each section value is turned back into JSON with Gson and
                                    // parsed again as a list of maps from string to string, the
                                    // form the adapter and the click handlers read.
                                    List<TreeMap<String, String>> detailList = (List<TreeMap<String, String>>)Utils.jsonToObj(gson.toJson(v).toString(), new TypeToken<List<TreeMap<String, String>>>() {}.getType());
                                    mDatas.addAll(detailList);
                                }else{
                                    // The total is cast to Double, so a non-numeric value throws
                                    // and is caught below, and rows already appended stay in the
                                    // list. If the key is missing, the label keeps its previous
                                    // text.
                                    tv_all_delivery_amount.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator((Double)v)));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is only logged, and the list then shows whatever rows were
                        // appended before it.
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }
                dismissProgressDialog();
                // Runs for both success and server error, so the adapter always reflects the
                // cleared or refilled mDatas.
                historyDetailAdapter.notifyDataSetChanged();
            }
        }, null, false, null);
    }
}
