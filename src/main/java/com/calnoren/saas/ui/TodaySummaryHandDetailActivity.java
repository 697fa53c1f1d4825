/*
 * Shows one worker's collection rows for one summary category, chosen by the intent's requestType,
 * and lets the user pick rows, hand them in, print them or open each bill. onCreate reads the
 * intent, builds the adapter and then triggers loadCollectDetailData, whose handler refills
 * mDatas. mDatas is the shared state: row taps and the select-all button change each row's
 * "selectState", and updateIsSelectAllState then rebuilds billNoList, the selected total and the
 * select-all icon. submitCollectMoney posts the selected bills and reloads on success. print
 * serializes the current rows into an intent that initCurrentObject hands back.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.TodaySummaryHandDetailAdapter;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.OnOrderItemClickListener;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TodaySummaryHandDetailActivity extends BasePrintActivity implements View.OnClickListener {

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.layout_btm_submit)
    View layout_btm_submit;

    @BindView(R.id.layout_top_consumer)
    View layout_top_consumer;

    @BindView(R.id.layout_select_all)
    View layout_select_all;
    @BindView(R.id.iv_select_all)
    ImageView iv_select_all;

    @BindView(R.id.tv_all_delivery_amount)
    TextView tv_all_delivery_amount;

    @BindView(R.id.btn_submit)
    TextView btn_submit;

    @BindView(R.id.tv_customer)
    TextView tv_customer;

    /**
     * Category code from the intent; it is compared with "XSTHSK", "SQK", "YSK", "SDHK" and "FYZC"
     * to pick layout, title, amount field, print type and target screen.
     */
    private String requestType;
    private String dateType;
    /**
     * Selected worker's id; the worker dialog replaces or clears it, and loads and submits send it
     * as a header only when it is not empty.
     */
    private String workOperId;
    private String workOperName;
    private String workOperPhone;
    /**
     * dateStart and dateEnd are sent only when dateType is "o".
     */
    private String dateStart;
    private String dateEnd;
    private String workTime;
    private String collectSeq;
    /**
     * 查询日期, only passed on to printing.
     */
    private String queryDate;       // 查询日期
    private int titleId;

    private TodaySummaryHandDetailAdapter detailAdapter;

    /**
     * Flipped only by the select-all button, so it can disagree with the rows after single-row
     * toggles.
     */
    private boolean isSelectAll = false;

    /**
     * Rebuilt by updateIsSelectAllState: bill numbers of selectable rows not marked "0";
     * submitCollectMoney refuses to post while it is empty.
     */
    private List<String> billNoList = new ArrayList<>();
    /**
     * Sum of the selected rows' amount field, rebuilt together with billNoList.
     */
    private Double selectCountAllAmount = 0D;

    /**
     * Rows as string maps; the adapter holds this same list, so it is cleared and refilled in
     * place, never replaced.
     */
    private List<HashMap<String, String>> mDatas = new ArrayList<>();

    /**
     * Null until print runs; initCurrentObject returns it.
     */
    private Intent mIntentPrint;
    /**
     * Total string from the last successful load, under the "totle" key of the handler message.
     */
    String totleForCollect = "";

    /**
     * True from the start of a load until its handler runs; print refuses to work meanwhile.
     */
    private boolean isRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_todaysummary_detail);
        super.onCreate(savedInstanceState);
        // Bind after setContentView so the annotated views exist; initData must run before
        // initViewData because it creates the adapter and titleId that initViewData uses.
        ButterKnife.bind(this);
        initData();
        initViewData();
        initListener();
    }

    /**
     * Reads every filter extra and picks title and row layout from requestType. requestType must
     * be present, because equals is called on it. An unknown code keeps the default detail title
     * and item layout.
     */
    private void initData() {
        requestType = getIntent().getStringExtra("requestType");
        workOperName = getIntent().getStringExtra("workOperName");
        workOperPhone = getIntent().getStringExtra("workOperPhone");
        dateType = getIntent().getStringExtra("dateType");
        workOperId = getIntent().getStringExtra("workOperId");
        dateStart = getIntent().getStringExtra("dateStart");
        dateEnd = getIntent().getStringExtra("dateEnd");
        workTime = getIntent().getStringExtra("workTime");
        collectSeq = getIntent().getStringExtra("collectSeq");
        queryDate = getIntent().getStringExtra("queryDate");

        titleId = R.string.text_todaysummary_detail;
        int layoutId = R.layout.item_todaysummary_detail;
        if (requestType.equals("XSTHSK")) {
            titleId = R.string.text_todaysummary_sale_returen_detail;
            layoutId = R.layout.item_todaysummary_detail;
        } else if (requestType.equals("SQK")) {
            layoutId = R.layout.list_todaysummary_collectdebts_item;
            titleId = R.string.text_todaysummary05;
        } else if (requestType.equals("YSK")) {
            layoutId = R.layout.list_todaysummary_pay_advance_item;
            titleId = R.string.label_paid_advanced_modi;
        } else if (requestType.equals("SDHK")) {
            layoutId = R.layout.list_todaysummary_orderpay_item;
            titleId = R.string.label_preoder;
        } else if (requestType.equals("FYZC")) {
            layoutId = R.layout.list_todaysummary_costpay_item;
            titleId = R.string.array_billsummary_title_cost;
        }
        // Names the screen for analytics after the chosen title.
        setmNameForMobclickAgent(getString(titleId));
        detailAdapter = new TodaySummaryHandDetailAdapter(TodaySummaryHandDetailActivity.this, mDatas, layoutId);
        detailAdapter.setRequestType(requestType);
    }

    @Override
    protected Object initCurrentObject() {
        return mIntentPrint;
    }

    /**
     * Sets title and nav buttons and attaches the adapter, then starts the first load.
     */
    private void initViewData() {
        setNavTitle(titleId);
        // The print icon appears only for the five known categories; for any other code the print
        // entry stays hidden.
        if (requestType.equals("XSTHSK") || requestType.equals("SQK") || requestType
                .equals("YSK") || requestType.equals("SDHK") || requestType
                .equals("FYZC")) {
            rightMore.setBackgroundResource(R.drawable.icon_item_print_topbar);
            rightMore.setVisibility(View.VISIBLE);
        } else {
            rightMore.setVisibility(View.GONE);
        }

        // The submit bar appears only when the permission manager allows this button pair; without
        // it the user can still view and select rows.
        if (RightManger.getInstance(this).isUsedButton(45L, 121L)) {
            layout_btm_submit.setVisibility(View.VISIBLE);
        } else {
            layout_btm_submit.setVisibility(View.GONE);
        }

        backUp.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);

        listView.setAdapter(detailAdapter);

        tv_customer.setText(workOperName);
        // The tag holds the worker id beside the shown name, and the worker dialog keeps the two
        // in step.
        tv_customer.setTag(workOperId);

        loadCollectDetailData();
    }

    private void initListener() {
        // Opens the bill behind a row. The screen chosen depends on requestType. Nothing opens for
        // an unknown code, since intent stays null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = mDatas.get(position);
                String billId = map.get("billId");
                String billNo = map.get("billNo");

                if (StringUtils.isEmpty(billId)) {
                    showToast("数据错误");
                    return;
                }

                // Ids may arrive in decimal form: "1024.0" splits to "1024" before parseLong.
                if (billId.contains(".")) {
                    billId = billId.split("\\.")[0];
                }

                Long lid = Long.parseLong(billId);
                Intent intent = null;
                // For sale and return rows the bill number prefix decides the bill type, e.g.
                // "XS0012" opens as normal and "TH0012" as rejected; billNo needs at least two
                // characters.
                if (requestType.equals("XSTHSK")) {
                    String pre = billNo.substring(0, 2);
                    intent = new Intent(TodaySummaryHandDetailActivity.this, SaleBillActivity.class);
                    if (pre.equals("XS")) {
                        intent.putExtra("billType", Constants.BillType.NORMAL.getValue());
                    } else {
                        intent.putExtra("billType", Constants.BillType.REJECTED.getValue());
                    }
                } else if (requestType.equals("SQK")) {
                    intent = new Intent(TodaySummaryHandDetailActivity.this, PaidBillActivity.class);
                    intent.putExtra("billType", Constants.BillType.PAID.getValue());
                } else if (requestType.equals("YSK")) {
                    intent = new Intent(TodaySummaryHandDetailActivity.this, PayAdvanceActivity.class);
                    intent.putExtra("fromType", 3);
                    intent.putExtra("billType", Constants.BillType.PAY_ADVANCE.getValue());
                } else if (requestType.equals("SDHK")) {
                    intent = new Intent(TodaySummaryHandDetailActivity.this, PreOrderBillActivity.class);
                    intent.putExtra("billType", Constants.BillType.PRE_ORDER.getValue());
                } else if (requestType.equals("FYZC")) {
                    intent = new Intent(TodaySummaryHandDetailActivity.this, CostPaySummaryActivity.class);
                    intent.putExtra("billType", Constants.BillType.COST.getValue());
                }
                if (intent != null) {
                    intent.putExtra("lid", lid);
                    intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                    startActivity(intent);
                }
            }
        });

        // The adapter reports two kinds of taps: the row checkbox and a linked order number.
        detailAdapter.setOnIViewClickListener(new OnOrderItemClickListener() {
            @Override
            public void onOrderItemClick(View view, int position) {
                HashMap<String, String> map = mDatas.get(position);
                String selectState = map.get("selectState");
                // Toggle rule: only an exact "1" becomes "0"; "0", empty or missing becomes "1".
                if (StringUtils.isNotEmpty(selectState) && selectState.equals("1")) {
                    map.put("selectState", "0");
                } else {
                    map.put("selectState", "1");
                }
                detailAdapter.notifyDataSetChanged();

                // 更新是否全选状态
                updateIsSelectAllState();
            }

            @Override
            public void onAboutOrderNoClick(View view, String id, String orderType) {
                if (orderType.equalsIgnoreCase("XS")) {
                    if (!RightManger.getInstance(TodaySummaryHandDetailActivity.this).hasViewRight(Constants.BillType.ORDER.getValue())) {
                        showToast(R.string.no_permission_check_sale_order);
                        return;
                    }
                    Intent activityIntent = new Intent(mContext, SaleBillActivity.class);
                    activityIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                    activityIntent.putExtra("lid", Long.parseLong(id));
                    activityIntent.putExtra("billType", Constants.BillType.ORDER.getValue());
                    startActivity(activityIntent);
                } else if (orderType.equalsIgnoreCase("TH")) {
                    if (!RightManger.getInstance(TodaySummaryHandDetailActivity.this).hasViewRight(Constants.BillType.REJECTED_ORDER.getValue())) {
                        showToast(R.string.no_permission_check_reject_order);
                        return;
                    }
                    Intent activityIntent = new Intent(mContext, RejectedOrderBillActivity.class);
                    activityIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                    activityIntent.putExtra("lid", Long.parseLong(id));
                    activityIntent.putExtra("billType", Constants.BillType.REJECTED_ORDER.getValue());
                    startActivity(activityIntent);
                } else {
                    Log.e("Unknown order type=" + orderType);
                }
            }
        });

    }

    /**
     * Builds the print intent from the rows and total as last loaded and hands off to the
     * inherited startPrint.
     */
    private void print() {
        // While a load is running the rows may be cleared or half replaced, so printing waits.
        if (isRequest) {
            showToast("请稍等...");
            return;
        }
        // Sets the inherited billType field to the same value as the intent's billType extra.
        billType = 111;
        // The print payload is the whole row list, selected or not, plus the total string, as one
        // JSON object.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("detailsCollect", mDatas);
        map.put("totleCollect", totleForCollect);
        String json = gson.toJson(map);

        mIntentPrint = new Intent();
        mIntentPrint.putExtra("billType", 111);
        mIntentPrint.putExtra("json", json);
        mIntentPrint.putExtra("totleForCollect", totleForCollect);
        mIntentPrint.putExtra("workOperName", workOperName);
        mIntentPrint.putExtra("workOperPhone", workOperPhone);
        mIntentPrint.putExtra("queryDate", queryDate);
        // Maps the category to its print template; an unknown code leaves billTypeForPrint unset.
        if (requestType.equals("SQK")) {
            mIntentPrint.putExtra("billTypeForPrint", Constants.BillTypeForPrint.GATHERING_AND_DEBT.getValue());
        } else if (requestType.equals("XSTHSK")) {
            mIntentPrint.putExtra("billTypeForPrint", Constants.BillTypeForPrint.TODAY_SUMMARY_SALERTNCOLLECT.getValue());
        } else if (requestType.equals("YSK")) {
            mIntentPrint.putExtra("billTypeForPrint", Constants.BillTypeForPrint.GATHERING_PREPAY.getValue());
        } else if (requestType.equals("SDHK")) {
            mIntentPrint.putExtra("billTypeForPrint", Constants.BillTypeForPrint.GATHERING_RESERVE.getValue());
        } else if (requestType.equals("FYZC")) {
            mIntentPrint.putExtra("billTypeForPrint", Constants.BillTypeForPrint.GATHERING_COST_PAY.getValue());
        }
        startPrint();
    }

    /**
     * 更新是否全选状态
     */
    private void updateIsSelectAllState() {
        // 更新选择的订单号列表
        billNoList.clear();
        // Totals restart from zero on every call, so the result always matches the rows as they
        // stand now.
        selectCountAllAmount = 0D;
        boolean isAllSelect = true;
        boolean isSelectableData = false;
        // With no rows the icon is left as it was, and the button shows 0 and the amount 0.
        if (mDatas != null && !mDatas.isEmpty()) {
            for (HashMap<String, String> map : mDatas) {
                String collectState = map.get("collectState");
                // collectState 为 1 的数据跳过: such rows count neither for the total nor for the
                // all-selected check.
                if (StringUtils.isNotEmpty(collectState) && collectState.equals("1")) {// collectState 为 1 的数据跳过,不参与勾选
                    continue;
                }
                isSelectableData = true;
                String selectState = map.get("selectState");
                // Only an explicit "0" means unselected, so freshly loaded rows without
                // selectState count as selected.
                if (StringUtils.isNotEmpty(selectState) && selectState.equals("0")) {
                    isAllSelect = false;
                } else {
                    billNoList.add(map.get("billNo"));
                    // Each category sums a different field. Example for XSTHSK: two selected rows
                    // with nowPaidAmount "10.5" and "4.5" give 15.0, billNoList holds two numbers,
                    // and the button reads "确认上交 (2)".
                    if (requestType.equals("XSTHSK")) {
                        // The sum goes through Utils.toBigDecimal and BigDecimal.add and is stored
                        // back as a double; an unknown code adds nothing but still lists the bill
                        // number.
                        selectCountAllAmount = Utils.toBigDecimal(selectCountAllAmount).add(Utils.toBigDecimal(Double.parseDouble(Utils.formatDouble(map.get("nowPaidAmount"))))).doubleValue();
                    } else if (requestType.equals("SQK")) {
                        selectCountAllAmount = Utils.toBigDecimal(selectCountAllAmount).add(Utils.toBigDecimal(Double.parseDouble(Utils.formatDouble(map.get("leftAmount"))))).doubleValue();
                    } else if (requestType.equals("YSK")) {
                        selectCountAllAmount = Utils.toBigDecimal(selectCountAllAmount).add(Utils.toBigDecimal(Double.parseDouble(Utils.formatDouble(map.get("paidAmount"))))).doubleValue();
                    } else if (requestType.equals("SDHK")) {
                        selectCountAllAmount = Utils.toBigDecimal(selectCountAllAmount).add(Utils.toBigDecimal(Double.parseDouble(Utils.formatDouble(map.get("afterDiscountAmount"))))).doubleValue();
                    }else if (requestType.equals("FYZC")) {
                        selectCountAllAmount = Utils.toBigDecimal(selectCountAllAmount).add(Utils.toBigDecimal(Double.parseDouble(Utils.formatDouble(map.get("payAmount"))))).doubleValue();
                    }
                }
            }
            if (!isAllSelect) {
                iv_select_all.setImageResource(R.drawable.ic_select_normal);
            } else {
                iv_select_all.setImageResource(R.drawable.check_box_select);
            }
            // When every row is already collected, the unpressed icon overrides both icons above.
            if (!isSelectableData) {
                iv_select_all.setImageResource(R.drawable.ic_select_unpress);
            }
        }

        btn_submit.setText("确认上交 (" + billNoList.size() + ")");
        tv_all_delivery_amount.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(selectCountAllAmount)));
    }

    @Override
    @OnClick({R.id.btn_submit, R.id.layout_select_all, R.id.ll_sele_saleman, R.id.navbar_back_btn, R.id.navbar_right_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_more:
                print();
                break;
            case R.id.layout_select_all:
                // Applies the flipped flag to every row, collected ones included; those rows still
                // stay out of the totals.
                isSelectAll = !isSelectAll;
                updateSelectState(isSelectAll);
                break;
            case R.id.btn_submit:
                submitCollectMoney();
                break;
            case R.id.ll_sele_saleman:
                goToQueryOtherUser();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the selected bills for the current worker and date filter, then reloads so handed-in
     * rows show their new state.
     */
    private void submitCollectMoney() {
        // billNoList reflects the last updateIsSelectAllState call, which every selection change
        // triggers.
        if (billNoList.size() == 0) {
            showToast("请选择上交数据 ");
            return;
        }

        Map<String, Object> headerParams = new HashMap<>();
        // A worker is required; with an empty id only the "请选择员工" toast shows.
        if (StringUtils.isNotEmpty(workOperId)) {
            headerParams.put("workOperId", workOperId);
            if (StringUtils.isNotEmpty(dateType)) {
                headerParams.put("dateType", dateType);
            }

            if (StringUtils.isNotEmpty(dateType) && dateType.equals("o")) {
                headerParams.put("dateStart", dateStart);
                headerParams.put("dateEnd", dateEnd);
            }

            // Sent as a fixed value of 2.
            headerParams.put("level", 2);

            List<HashMap<String, String>> bills = new ArrayList<>();
            for (HashMap<String, String> map : mDatas) {
                String selectState = map.get("selectState");
                // Only rows marked exactly "1" that are also in billNoList are sent, each as its
                // bill number plus the row's "workTime1" value.
                if (selectState.equals("1")) {
                    String billNo = map.get("billNo");
                    HashMap<String, String> tempMap = new HashMap<>();
                    if (billNoList.contains(billNo)) {
                        tempMap.put("billNo", billNo);
                        tempMap.put("workTime", map.get("workTime1"));
                        bills.add(tempMap);
                    }
                }
            }
            headerParams.put("bills", bills);

            // Checked after the parameters are built, so a missing network costs nothing but the
            // toast.
            if (!Utils.checkNetWork(MainApplication.getContext())) {
                showToast("网络异常");
                return;
            }

            // The parameters travel as headers; a failed result shows the server's info text and
            // keeps the current rows.
            HttpUtils.postNew(Api.ACTION.COLLECTMONEY, null, new AbstractResult(MainApplication.getContext()) {

                @Override
                public void onFailure(Call call, Exception e) {
                    showToast("数据异常");
                }

                @Override
                public void onResponse(ResultRsp resultRsp) {
                    if (!resultRsp.isResult()) {
                        showToast(resultRsp.getInfo());
                        return;
                    }
                    showToast("已成功上交");
                    loadCollectDetailData();
                }
            }, null, false, headerParams);

        } else {
            showToast("请选择员工");
        }
    }

    /**
     * Opens the worker picker; picking reloads the list for that worker, and the NONE result
     * clears the worker and reloads with no worker filter.
     */
    private void goToQueryOtherUser() {
        if (isFinishing()) {
            return;
        }
        SalesmanSelectDialog selectDialog = SalesmanSelectDialog.getInstance();
        selectDialog.show(this, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                case Constants.HandlerMessageCode.OK:
                    List<Salesman> dataList = (List<Salesman>) msg.obj;
                    // Only the first returned worker is used; an empty result changes nothing.
                    if (dataList == null || dataList.isEmpty()) {
                        return;
                    }
                    Salesman salesman = dataList.get(0);
                    tv_customer.setText(salesman.getName());
                    tv_customer.setTag(salesman.getId());
                    workOperId = salesman.getId();
                    workOperName = salesman.getName();
                    workOperPhone = salesman.getPhone();
                    loadCollectDetailData();
                    break;
                case Constants.HandlerMessageCode.NONE:
                    tv_customer.setText("");
                    tv_customer.setTag("");
                    workOperId = "";
                    workOperName = "";
                    workOperPhone = "";
                    loadCollectDetailData();
                    break;
                default:
                    break;
                }
            }
        });
        // Called after show, so it acts on the dialog already displayed.
        selectDialog.setNoSubmitButton();
    }

    /**
     * Writes the same selectState to every row, then recomputes totals so the button and amount
     * follow.
     */
    private void updateSelectState(boolean isSelect) {
        for (HashMap<String, String> map : mDatas) {
            if (isSelect) {
                map.put("selectState", "1");
            } else {
                map.put("selectState", "0");
            }
        }
        detailAdapter.notifyDataSetChanged();

        // 更新是否全选状态
        updateIsSelectAllState();
    }

    /**
     * 加载收款明细
     */
    private void loadCollectDetailData() {
        // Sets the busy flag and progress dialog before the request; the handler clears both for
        // any message code.
        isRequest = true;
        showProgressDialog();
        Map<String, Object> headerParams = new HashMap<>();

        // The filter headers match the ones submitCollectMoney sends, except level and bills.
        if (StringUtils.isNotEmpty(workOperId)) {
            headerParams.put("workOperId", workOperId);
        }
        if (StringUtils.isNotEmpty(dateType)) {
            headerParams.put("dateType", dateType);
        }

        if (StringUtils.isNotEmpty(dateType) && dateType.equals("o")) {
            headerParams.put("dateStart", dateStart);
            headerParams.put("dateEnd", dateEnd);
        }

        // The handler is keyed by the category's summary type id from CommonService.
        CommonHandler commonHandler = new CommonHandler(CommonService.getTodaySummaryTypeId(requestType)) {

            @Override
            public void handleMessage(Message msg) {
                isRequest = false;
                switch (msg.what) {
                // Code 7 carries the row list in obj and the total in the message bundle; mDatas
                // is cleared before the rows are added so a reload never doubles rows.
                case 7:
                    mDatas.clear();
                    List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
                    if (list != null && !list.isEmpty()) {
                        mDatas.addAll(list);
                    }
                    // Totals must be recomputed before notify so the footer and icon match the new
                    // rows.
                    totleForCollect = msg.getData().getString("totle");
                    // 更新是否全选状态
                    updateIsSelectAllState();
                    detailAdapter.notifyDataSetChanged();
                    break;
                // Code 8 means no data: the list empties and the footer resets to 0.
                case 8:
                    mDatas.clear();
                    showToast("暂无数据");
                    // 更新是否全选状态
                    updateIsSelectAllState();
                    detailAdapter.notifyDataSetChanged();
                    break;

                // Network failure also empties the list, so stale rows cannot be submitted or
                // printed.
                case Integer.MIN_VALUE:
                    mDatas.clear();
                    showToast(R.string.msg_net_iserr);
                    // 更新是否全选状态
                    updateIsSelectAllState();
                    detailAdapter.notifyDataSetChanged();
                    break;

                // Other codes leave the rows untouched but still clear the busy flag and dismiss
                // the progress dialog.
                default:
                    break;
                }
                dismissProgressDialog();
            }
        };
        // Runs the request for this category; the results come back through the handler above.
        CommonService.getInstance().getTodaySummaryDetails(headerParams, commonHandler, requestType);
    }

}
