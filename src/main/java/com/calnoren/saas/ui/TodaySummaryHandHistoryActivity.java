/*
 * Lists daily settlement submissions for one salesperson, grouped by a date key with the newest
 * group first. It queries the server with the chosen period and salesperson and shows the paid
 * total. Each group or entry can be revoked or opened in a detail screen. initData loads once at
 * start, and any change of period or salesperson, a successful revoke, or an OK result from the
 * detail screen reloads the list. That list is mDatas, which holds the group keys in display
 * order; mapDatas holds the entries for each key and is shared with the adapter.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummaryHandHistoryAdapter;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.HistroyHand;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.view.ActionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * <pre>
 * 日结交款历史记录，可撤销提交或查看详情
 * </pre>
 *
 */
public class TodaySummaryHandHistoryActivity extends BaseReportActivity implements View.OnClickListener {
    private static final String TAG = "TodaySummaryHandHistoryActivity";
    /**
     * Request code that onActivityResult matches so that only the detail screen's result triggers
     * a reload.
     */
    private static final int REQUEST_CODE_HAND_DETAIL = 1001;
    @BindView(R.id.tv_customer)
    TextView tv_customer;
    @BindView(R.id.tv_all_delivery_amount)
    TextView tv_all_delivery_amount;
    @BindView(R.id.listView)
    ListView listView;

    private TodaySummaryHandHistoryAdapter historyAdapter;
    /**
     * Refilled on each load in reverse key order; the adapter was built over this same list
     * instance, so it is cleared and refilled, never replaced.
     */
    private List<String> mDatas;// 存放的是历史日期
    /**
     * 存放的是历史日期对应的日结定单子信息
     */
    private Map<String, List<HistroyHand>> mapDatas;
    private Gson gson;
    private String workOperName;
    private String workOperId;
    /**
     * Bill lists keyed by operator name, taken from the last successful query; only a whole-group
     * revoke reads it.
     */
    private JsonObject billListMap;
    /**
     * Period code sent as "type": "t" for today, "y" for yesterday, "o" for a picked range, which
     * also sends dateStart and dateEnd.
     */
    private String dateType = "t";
    /**
     * Permission result passed to the adapter, which decides from it whether revoke is offered.
     */
    private boolean canRevoke;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_todaysummary_history));
        setContentView(R.layout.activity_todaysummary_history);
        super.onCreate(savedInstanceState);
        // Binding has to follow setContentView, because the binding looks the ids up in the decor
        // view.
        ButterKnife.bind(this);
        initData();
        initViewData();
        initListener();
    }

    private void initData() {
        gson = new Gson();
        workOperName = getIntent().getStringExtra("workOperName");
        workOperId = getIntent().getStringExtra("workOperId");
        mDatas = new ArrayList<>();
        // The permission is read once here, so a change in rights takes effect only when the
        // screen is opened again.
        canRevoke = RightManger.getInstance(this).isUsedButton(417L, 121L);
        historyAdapter = new TodaySummaryHandHistoryAdapter(this, mDatas, R.layout.item_todaysummary_history, canRevoke);

        // 查询日期
        gson = new Gson();
        rightBtn.setText(R.string.text_chart_today);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setTag(ViewAllBillActivity.DateType.TODAY.getType());
        rightBtn.setOnClickListener(this);
        // Menu order is today, yesterday, other; the first two are matched by title in
        // handleOnDateItemClick, and the third goes through handleOnOtherDatePick.
        addDateMenu(getString(R.string.text_chart_today));
        addDateMenu(getString(R.string.text_yestoday));
        addDateMenu(getString(R.string.text_other));
        // The first query uses the default period "t" and the operator id from the intent.
        loadReportData();
    }

    private void initViewData() {
        setNavTitle(R.string.text_todaysummary_history);
        backUp.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        listView.setAdapter(historyAdapter);
        tv_customer.setText(workOperName);
        tv_customer.setTag(workOperId);
    }

    private void initListener() {
        addDateMenuListener(getDatePopItemListener());
        historyAdapter.setOnParentItemClickListener(new TodaySummaryHandHistoryAdapter.OnParentItemClickListener() {

            @Override
            public void onItemClick(Object... objects) {
                // objects[1] is expected to be the group's entry list; tapping the group asks to
                // revoke the whole group.
                showTipAll((List<HistroyHand>) objects[1]);
            }

            @Override
            public void onSubItemClick(int parentPosition, HistroyHand info, int position) {
                // 1 means revoke one entry and 2 means open its details; any other value is
                // ignored.
                switch (parentPosition) {
                case 1: // 撤销
                    showTip(info);
                    break;
                case 2:// 查看历史日结详情
                    startSummaryDetail(info);
                    break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that returns anything other than RESULT_OK leaves the list as it is.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_HAND_DETAIL) {
            loadReportData();
        }
    }

    private void startSummaryDetail(HistroyHand info) {
        Intent intent = new Intent(this, TodaySummaryHandHistoryDetailActivity.class);
        intent.putExtra("workOperId", info.getWorkOperId());
        intent.putExtra("workTime", info.getWorkTime());
        intent.putExtra("collectSeq", info.getCollectSeq());
        startActivityForResult(intent, REQUEST_CODE_HAND_DETAIL);

    }

    private void showTipAll(final List<HistroyHand> info) {
        if (info == null)
            return;
        if (info.size() == 0)
            return;
        // The first entry only supplies the operator. Passing an empty workTime and a collectSeq
        // of 0 makes revokeSubmission leave out collectSeq and send the operator's billList
        // instead.
        final HistroyHand histroyHand = info.get(0);
        new AlertDialog.Builder(this).setMessage("确定要撤销相应的收款数据？").setCancelable(true).setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                revokeSubmission(histroyHand.getWorkOperId(), histroyHand.getWorkOperName(), "", 0);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showTip(final HistroyHand info) {
        new AlertDialog.Builder(this).setMessage("确定要撤销相应的收款数据？").setCancelable(true).setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A single-entry revoke sends that entry's own workTime and collectSeq, so
                // billList is not attached.
                revokeSubmission(info.getWorkOperId(), info.getWorkOperName(), info.getWorkTime(), info.getCollectSeq());
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void handleOnDateItemClick(ActionItem actionItem, int position) {
        // Titles are compared with the localized strings, so a menu item whose text differs from
        // these resources changes nothing.
        if (actionItem.mTitle.equals(getString(R.string.text_chart_today))) {
            rightBtn.setText(R.string.text_chart_today);
            rightBtn.setTag(Constants.DateType.TODAY.getType());
            dateType = "t";
            loadReportData();

        } else if (actionItem.mTitle.equals(getString(R.string.text_yestoday))) {
            rightBtn.setText(R.string.text_yestoday);
            rightBtn.setTag(Constants.DateType.YESTODAY.getType());
            dateType = "y";
            loadReportData();
        }
    }

    @Override
    protected Object initCurrentObject() {
        return null;
    }

    @Override
    protected void handleOnOtherDatePick() {
        // This only switches the type to "o" and the label; the picked range is read later through
        // getDateStart and getDateEnd when the request is built.
        dateType = "o";
        rightBtn.setText(getString(R.string.text_other));
    }

    /**
     * 撤销提交
     */
    private void revokeSubmission(final int workOperId, final String workOperName, String workTime, int collectSeq) {

        // Without a network connection, a toast is shown and no request is made.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            showToast("网络异常");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("workOperId", workOperId);
        map.put("workTime", workTime);
        // collectSeq is sent only when it is positive; the whole-group path passes 0, so the key
        // is absent.
        if (collectSeq > 0)
            map.put("collectSeq", collectSeq);

        map.put("type", dateType);
        // The period travels with the revoke as well, so the server receives the same range that
        // the list was loaded with.
        if (dateType.equals("o")) {
            map.put("dateStart", getDateStart());
            map.put("dateEnd", getDateEnd());
        }
        // For a group revoke (workTime "a" empty), billList is taken from billListMap under the
        // operator's name, and it is left out when that name is absent.
        if (StringUtils.isEmpty(workTime)) {
            if (billListMap != null && billListMap.has(workOperName)) {
                map.put("billList", billListMap.getAsJsonArray(workOperName));
            }
        }

        HttpUtils.postNew(Api.ACTION.REVOKESUBMISSION, map, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp rsp) {
                // Success reloads the list to show the revoked state; failure only shows the
                // server's message and leaves the list unchanged.
                if (rsp.isResult()) {
                    // 再次刷新界面
                    loadReportData();
                } else {
                    showToast(rsp.getInfo());
                }
            }
        }, null, false, null);
    }

    @Override
    protected void loadReportData() {
        // This check runs before the progress dialog is shown, so no dialog is left open when the
        // network is down.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            showToast("网络异常");
            return;
        }

        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // An empty operator id, for example after the selection is cleared, leaves workOperId out
        // of the request.
        if (StringUtils.isNotEmpty(workOperId))
            map.put("workOperId", workOperId);
        map.put("type", dateType);
        if (dateType.equals("o")) {
            map.put("dateStart", getDateStart());
            map.put("dateEnd", getDateEnd());
        }
        HttpUtils.postNew(Api.ACTION.GETCOLLECTMOBEYHISTORY, map, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                // A transport failure only closes the dialog; the previous list stays on screen.
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // Clearing comes before the result check, so a rejected response also empties the
                // list when notifyDataSetChanged runs.
                mDatas.clear();
                if (rsp.isResult()) {
                    try {
                        if (rsp.getRetData() != null) {
                            // A TreeMap iterates its keys in ascending order, so after the reverse
                            // below, keys A < B < C are shown as C, B, A.
                            TreeMap<String, Object> map = Utils.jsonToObj(rsp.getRetData().toString(), new TypeToken<TreeMap<String, Object>>() {
                            }.getType());
                            // 格式化数据
                            mapDatas = new HashMap<>();
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                String key = entry.getKey();
                                Object value = entry.getValue();
                                if (key.equals("billListMap")) {
                                    // billListMap is read again as a string from the raw
                                    // JSONObject and parsed into a Gson JsonObject, so that revoke
                                    // can call getAsJsonArray on it.
                                    String strBill = ((JSONObject) rsp.getRetData()).optString("billListMap");
                                    billListMap = new JsonParser().parse(strBill).getAsJsonObject();
                                } else if (!key.equals("totalPaidAmount")) {
                                    // Each group's value is serialized back to JSON and then read
                                    // as a list of HistroyHand.
                                    List<HistroyHand> list = Utils.jsonToObj(gson.toJson(value).toString(), new TypeToken<List<HistroyHand>>() {
                                    }.getType());
                                    mapDatas.put(key, list);
                                    mDatas.add(key);
                                } else if (key.equals("totalPaidAmount")) {
                                    if (value == null) {
                                        tv_all_delivery_amount.setText(getString(R.string.money_str, "0.00"));
                                    } else {
                                        // The total is cast to Double and shown with two decimals
                                        // and separators; a null total shows 0.00.
                                        tv_all_delivery_amount.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator((Double) value)));
                                    }
                                }
                            }
                            // 日期按倒序显示
                            Collections.reverse(mDatas);
                            historyAdapter.setMapDatas(mapDatas);
                        }
                    } catch (Exception e) {
                        // A parse error is only logged; any keys added before the error stay in
                        // mDatas, and the empty check below still runs.
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                    // mapDatas is null only before the first successful parse; an empty map means
                    // the period had no groups.
                    if (mapDatas == null || mapDatas.isEmpty()) {
                        showToast("暂无数据");
                    }
                } else {
                    showToast(rsp.getInfo());
                }
                // The adapter is notified on both success and rejection, so the cleared or
                // refilled list is always redrawn.
                historyAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
        }, null, false, null);
    }

    @Override
    @OnClick({R.id.navbar_right_btn, R.id.ll_sele_saleman, R.id.navbar_back_btn})
    public void onClick(View v) {
        // Handles the three ids that the binding wires to this method.
        switch (v.getId()) {
        case R.id.navbar_back_btn:
            finish();
            overridePendingTransition(com.calnoren.saas.R.anim.push_right_in, com.calnoren.saas.R.anim.push_right_out);
            break;
        case R.id.navbar_right_btn:
            // 显示日期菜单
            showDateMenu(v, -100, 20);
            break;
        case R.id.ll_sele_saleman:
            goToQueryOtherUser();
            break;
        }
    }

    @SuppressLint("HandlerLeak")
    private void goToQueryOtherUser() {
        // No dialog is shown on a window that is being finished.
        if (this.isFinishing())
            return;
        SalesmanSelectDialog salesmanDialog = SalesmanSelectDialog.getInstance();
        salesmanDialog.show(this, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                // Only the first selected salesperson is used; the label, tag and query fields are
                // updated before reloading.
                case Constants.HandlerMessageCode.OK: // 选择完成
                    @SuppressWarnings("unchecked")
                    List<Salesman> sales = (List<Salesman>) msg.obj;
                    if (sales != null && !sales.isEmpty()) {
                        Salesman sale = sales.get(0);
                        tv_customer.setText(sale.getName());
                        tv_customer.setTag(sale.getId());
                        workOperId = sale.getId();
                        workOperName = sale.getName();
                        loadReportData();
                    }
                    break;
                // Clearing the selection empties the operator fields, so the reload sends no
                // workOperId.
                case Constants.HandlerMessageCode.NONE: // 清除选择
                    tv_customer.setText("");
                    tv_customer.setTag("");
                    workOperId = "";
                    workOperName = "";
                    loadReportData();
                    break;
                }
            }
        });
        salesmanDialog.setNoSubmitButton();
    }

}
