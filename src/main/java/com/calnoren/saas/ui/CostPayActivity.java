/*
 * Manages a draft expense-payment bill: a list of cost lines stored through CostPayService, an
 * optional customer and settlement customer, a pay account, and a split of the total into paid and
 * owed amounts. The bill is then submitted and can be printed afterwards. updateDisplayList
 * reloads the stored lines and takes the bill number, work time, uuid, customer and debt from the
 * first line. updateTotalAmount recomputes the totals from the in-memory list instead. The
 * add/edit screen, customer picker and account picker report back through onActivityResult, which
 * writes changes through the service before totals are refreshed. After a successful submit,
 * receiveResult clears the draft and, when auto print is on, MyHandler receives the fetched bill
 * and starts CostPrintManager.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.CostPayAdaptor;
import com.calnoren.saas.commons.AbsPrintManager;
import com.calnoren.saas.commons.AmountInputFilter;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.mvp.bill.cost.model.CostPrintManager;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.ExpenditureBill;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CostPayService;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Money values are held as Double, but every sum and difference goes through BigDecimal.valueOf.
 * For example, 100.1 minus 30.05 gives exactly 70.05, without the binary rounding residue that
 * plain double arithmetic can leave.
 */
public class CostPayActivity extends BasePrintActivity implements View.OnClickListener {
    /**
     * Created in initView and passed to CommonService when the printed bill is fetched; its
     * pending messages are dropped in onDestroy.
     */
    private MyHandler mHandler = null;
    private ListView listView;// 费用明细列表
    private CostPayAdaptor adaptor;
    // 总金额
    private Double totleAmout = new Double(0.0);
    // 支付金额 = 总金额 - 欠款金额--> 表示本次实际付款额，合计金额
    private Double payAmount = new Double(0.0);
    // 欠款金额
    private Double debtAmount = new Double(0.0);
    // 费用明细列表
    private List<CostPay> costPaysList = new ArrayList<>();
    private TextView tvWorkId, tvWorkTime, tvTotle, tvrealtag, tvRealTotle;
    private TextView mSettleCustomerTv;
    /**
     * Null means the add button was used, so the next screen opens for a new line. A row click
     * sets it to that line's id, which is sent as COSTPAYID.
     */
    private Long seleCostPayId;// 当前点击的行id
    private TextView tvMorePay;
    private Long mCustomerId;
    private ImageView clearImg;
    private TextView mCustomerTv;
    private LinearLayout mCustomerLayout;
    private CostPayService service;

    /**
     * The bill number, work time and uuid come from the first stored line when one exists, and are
     * generated otherwise. All three survive a state save and restore.
     */
    private String billNo;
    private String workTime;
    private String uuid;
    /**
     * The settlement customer comes from the first line, from the Consumer record of the chosen
     * customer, or from the customer picker's result.
     */
    private Long settleCustomerId;
    private String settleCustomerName;

    /**
     * The pay account applied to the lines. While it is null, submitting and opening the pay
     * dialog fall back to the first account returned by getPayAccounts("c").
     */
    private Account selectAccount = null;
    private AccountDao accountDao;

    /**
     * Set by MyHandler from the server reply, then read by print and by initCurrentObject.
     */
    private ExpenditureBill mExpenditureBill;

    // 欠款金额
    private View mDebtLayoutView;
    private TextView mDebtLabelTv;
    private TextView mDebtTv;
    private EditText mDebtEdit;
    // 实付金额
    private View mPayMethodLayoutView;
    private TextView mPayMethodLabelTv;
    private EditText mPayAmountEdit;
    CommonPayMethodDialog payDialog;
    private CostPrintManager mCostPrintManager;

    /**
     * Turns a typed debt into the paid amount. With a total of 100 and a debt of 30, the pay field
     * shows 70; with a debt of 120 the result is -20, so the pay field is left blank.
     */
    TextWatcher mDebtWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // The pay watcher is detached while its field is rewritten. Otherwise its
            // afterTextChanged would fire and rewrite this debt field, and the two watchers would
            // keep triggering each other.
            if (mPayAmountEdit != null)
                mPayAmountEdit.removeTextChangedListener(mPayWatcher);
            Double debt = Utils.parseDouble(s.toString());
            Double pay = BigDecimal.valueOf(totleAmout).subtract(BigDecimal.valueOf(debt)).doubleValue();
            if (mPayAmountEdit != null) {
                if (pay > 0) {
                    mPayAmountEdit.setText(NumberUtils.formatMax2(pay));
                } else {
                    mPayAmountEdit.setText("");
                }
                // Reattached only inside the null check, so the watcher is never added to a
                // missing field.
                mPayAmountEdit.addTextChangedListener(mPayWatcher);
            }
            mDebtEdit.setSelection(mDebtEdit.getText().length());
        }
    };

    /**
     * Mirror of mDebtWatcher: a typed pay amount is turned into the debt. With a total of 100 and
     * a payment of 100 or more, the debt is zero or negative, so the debt field is cleared.
     */
    TextWatcher mPayWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Detaching mDebtWatcher before setText stops the two fields from updating each other
            // in a loop.
            if (mDebtEdit != null)
                mDebtEdit.removeTextChangedListener(mDebtWatcher);
            Double pay = Utils.parseDouble(s.toString());
            Double debt = BigDecimal.valueOf(totleAmout).subtract(BigDecimal.valueOf(pay)).doubleValue();
            if (mDebtEdit != null) {
                if (debt > 0) {
                    mDebtEdit.setText(NumberUtils.formatMax2(debt));
                } else {
                    mDebtEdit.setText("");
                }
                mDebtEdit.addTextChangedListener(mDebtWatcher);
            }
            mPayAmountEdit.setSelection(mPayAmountEdit.getText().length());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base activity's setup already runs with
        // this content view in place.
        setmNameForMobclickAgent(getString(R.string.label_expendmoney));
        this.setContentView(R.layout.activity_costpay_list);
        super.onCreate(savedInstanceState);
        initDao();
        initView();
        //判断是否有权限
        RightManger.getInstance(this).loadRight(this);
    }

    private void initDao() {
        accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
    }

    /**
     * Wires the header, totals and list, then loads the draft. When no logged-in user id is
     * cached, it returns right after creating the service and handler, leaving the list, adapter
     * and click listeners unset.
     */
    private void initView() {
        setNavTitle(R.string.label_expendmoney);
        service = new CostPayService(this);
        mHandler = new MyHandler(this);
        if (AppCache.getInstance().getUser() == null || AppCache.getInstance().getUser().getId() == null) {
            return;
        }
        backUp.setOnClickListener(this);
        btnAdd = findViewById(R.id.button_add);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this);
        tvMorePay = findViewById(R.id.tv_morePay);
        tvMorePay.setOnClickListener(this);

        rightBtn.setText(R.string.text_submit);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        rightMore.setVisibility(View.INVISIBLE);

        listView = findViewById(R.id.cost_infos);
        // The header carries the customer, bill number and work time, and takes list position 0.
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_costpay_item_header, null);
        mSettleCustomerTv = headerView.findViewById(R.id.settle_consumer_info);
        mCustomerLayout = headerView.findViewById(R.id.choose_customer_layout);
        mCustomerLayout.setOnClickListener(this);
        mCustomerTv = headerView.findViewById(R.id.customer_tv);
        clearImg = headerView.findViewById(R.id.search_clear_btn);
        clearImg.setOnClickListener(this);
        tvWorkId = headerView.findViewById(R.id.tv_workid);
        tvWorkTime = headerView.findViewById(R.id.tv_worktime);
        tvTotle = findViewById(R.id.tv_heji);
        tvrealtag = findViewById(R.id.tvrealtag);
        tvRealTotle = findViewById(R.id.tv_sbheji);// 实付合计
        mDebtLabelTv = findViewById(R.id.debt_tv);
        mDebtTv = findViewById(R.id.debt_amount_tv);

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);

        adaptor = new CostPayAdaptor(this, costPaysList);
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position 1 maps to costPaysList index 0. Only
                // lines that already have a stored id open for editing.
                if (position > 0) {
                    CostPay cPay = costPaysList.get(position - 1);
                    if (cPay != null && cPay.getId() != null) {
                        seleCostPayId = cPay.getId();
                        goActivity(AddCostActivity.class);
                    }
                }
            }
        });
        // Order matters. Stored lines supply the bill identifiers first, generateBillNoAndWorkTime
        // fills only what is still blank, and visitCustomerIn may then override the customer.
        updateDisplayList();
        generateBillNoAndWorkTime();
        visitCustomerIn();
    }

    /**
     * Applies the customer cached as currently signed in, when both an id and a name are present.
     * The settlement customer is read from the local Consumer record. refreshAfterCustomerChange
     * then writes the customer onto every line and removes lines tied to a contract detail.
     */
    private void visitCustomerIn() {
        String name = AppCache.getInstance().getCurSignedCustomerName();
        Long id = AppCache.getInstance().getCurSignedCustomerId();
        if (id != null && StringUtils.isNotEmpty(name)) {
            Consumer c = DaoSessionUtil.getDaoSession().getConsumerDao().load(id);
            if (c != null) {
                settleCustomerId = c.getSettleConsumerId();
                settleCustomerName = c.getSettleConsumerName();
            }
            mCustomerId = id;
            mCustomerTv.setText(name);
            refreshSettleInfo();
            clearImg.setImageResource(R.drawable.search_clear_normal);
            clearImg.setClickable(true);
            refreshAfterCustomerChange();
        }
    }

    /**
     * Annotated getter that hands the submit button to the right check loaded in onCreate.
     */
    @ButtonRight(id = "208", rightId = "126")
    public View getRight_save() {
        return rightBtn;
    }

    // 刷新列表
    private void updateDisplayList() {
        // The list object is replaced by whatever the service returns, and the adaptor is given
        // the new reference further down.
        costPaysList = service.getCostPays();
        if (costPaysList != null && costPaysList.size() > 0) {
            // The pay account is seeded from the first line's pay account id only while none is
            // selected, so a choice made in this session is not overwritten by a reload.
            if (selectAccount == null) {
                Long id = costPaysList.get(0).getPayAmountId();
                if (id != null)
                    selectAccount = accountDao.getPayAccounts(id);
            }

            // A zero consumer, contract or contract-detail id is stored as null on each in-memory
            // line, so 0 and null are treated alike from here on.
            for (CostPay costPay : costPaysList) {
                if (costPay.getConsumerId() == null || costPay.getConsumerId() == 0)
                    costPay.setConsumerId(null);
                if (costPay.getCostcontractId() == null || costPay.getCostcontractId() == 0)
                    costPay.setCostcontractId(null);
                if (costPay.getCostcontractDetailId() == null || costPay.getCostcontractDetailId() == 0)
                    costPay.setCostcontractDetailId(null);
            }
            // The first line supplies the bill number, work time, uuid, customer, settlement
            // customer and debt for the whole bill.
            billNo = costPaysList.get(0).getBillNo();
            workTime = costPaysList.get(0).getWorkTime();
            uuid = costPaysList.get(0).getUuid();
            tvWorkId.setText(billNo);
            tvWorkTime.setText(workTime);

            if (selectAccount != null)
                tvrealtag.setText(selectAccount.getName() + "：");

            mCustomerId = costPaysList.get(0).getConsumerId();
            String consumerName = costPaysList.get(0).getConsumerName();
            mCustomerTv.setText(consumerName);

            settleCustomerId = costPaysList.get(0).getSettleConsumerId();
            settleCustomerName = costPaysList.get(0).getSettleConsumerName();
            // When the stored line has no settlement customer, or one with id 0, the local
            // Consumer record of the line's customer is used instead.
            if (settleCustomerId == null || settleCustomerId.longValue() == 0L) {
                //结算客户id缺失时从本地数据库读取
                loadSettleInfoFromDb();
            }
            refreshSettleInfo();
            // The clear button is disabled unless there is both a customer id and a non-empty
            // name.
            if (mCustomerId == null || !StringUtils.isNotEmpty(consumerName)) {
                clearImg.setClickable(false);
            } else {
                clearImg.setImageResource(R.drawable.search_clear_normal);
                clearImg.setClickable(true);
            }

            // Read only when lines exist. For an empty list, debtAmount keeps its previous value,
            // which is why callers reset it beforehand.
            debtAmount = costPaysList.get(0).getNowLeftAmount();
        }

        adaptor.setDataList(costPaysList);
        adaptor.notifyDataSetChanged();
        // The total is taken from the service rather than summed here. With a total of 200 and a
        // debt of 50, the paid total shows 150.
        totleAmout = service.getTotleAmount();
        payAmount = BigDecimal.valueOf(totleAmout).subtract(BigDecimal.valueOf(debtAmount)).doubleValue();
        tvTotle.setText(String.valueOf(Utils.formatMoney(totleAmout)));
        tvRealTotle.setText(String.valueOf(Utils.formatMoney(payAmount)));
        updateDebtInfos();
    }

    @Override
    public void goActivity(Class<?> cla) {
        Intent intent = new Intent();
        intent.setClass(CostPayActivity.this, cla);

        if (billNo != null && !"".equals(billNo)) {
            intent.putExtra("BILLNO", billNo);
            intent.putExtra("WORKTIME", workTime);
        }

        if (mCustomerId != null && mCustomerId > 0) {
            intent.putExtra("CUSTOMER_ID", mCustomerId);
            // Sends the displayed CharSequence, not a String.
            intent.putExtra("CUSTOMER_NAME", mCustomerTv.getText());
            intent.putExtra("SETTLE_CUSTOMER_ID", settleCustomerId);
            intent.putExtra("SETTLE_CUSTOMER_NAME", settleCustomerName);
        }

        if (seleCostPayId != null) {
            intent.putExtra("COSTPAYID", seleCostPayId);
        }

        if (StringUtils.isNotEmpty(uuid)) {
            intent.putExtra("UUID", uuid);
        }

        intent.putExtra("OPENPAGE_TYPE", 0);
        startActivityForResult(intent, Constants.COSTADD_REQUESTCODE);
    }

    // 提交到服务器
    private void submitToServer() {
        if (costPaysList == null || costPaysList.size() == 0) {
            showToast(R.string.msg_costpay_submit_fail);
            return;
        }
        if (selectAccount == null) {
            // No account was chosen, so the first account from this lookup is used. If the lookup
            // is empty, the first line keeps whatever pay account it had.
            List<Account> listA = accountDao.getPayAccounts("c");
            if (listA != null && listA.size() != 0) {
                costPaysList.get(0).setPayAmountId(listA.get(0).getId());
                costPaysList.get(0).setPaymentAccountName(listA.get(0).getName());
            }
        } else {// 保存第一条的
            costPaysList.get(0).setPayAmountId(selectAccount.getId());
            costPaysList.get(0).setPaymentAccountName(selectAccount.getName());
        }

        // 判断欠款
        if (!AppCache.getRole().isAllowExpenditureBillDebt() && debtAmount != null && debtAmount > 0) {
            showToast(R.string.tip_for_no_debt_right_to_approve);
            return;
        }

        requestLocation();

        // The customer name sent is the text currently shown, not a stored field.
        String settleCustomerNameSelected = mCustomerTv.getText().toString();
        service.submitServerData(costPaysList, mCustomerId, settleCustomerNameSelected, settleCustomerId,
                totleAmout, debtAmount);
    }

    /**
     * 处理提交结果
     */
    public void receiveResult(ResultRsp resObj) {
        String msg = resObj.getInfo();
        if (!resObj.isResult()) {
            //如果失败了。
            showToast(msg);
            dismissProgressDialog();
            return;
        }

        showToast(R.string.msg_upload_success);
        boolean succFlag = service.deleteByWorkId();
        if (succFlag) {
            // 删除列表
            debtAmount = 0.0;
            updateDisplayList();
        }
        // 打印
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.isAutoPrint(Constants.BillType.COST.getValue())) {
            try {
                // The saved bill's id is read from the reply's "id" field, with -1 as the default.
                // A reply that is not a JSONObject makes the cast fail, and the catch below
                // finishes the activity.
                Long id = JsonUtils.getLong((JSONObject) resObj.getRetData(), "id", -1l);
                // Without an id, no bill can be fetched. The progress dialog is closed and the
                // activity stays open.
                if (id == -1) {
                    dismissProgressDialog();
                    return;
                }
                // The reply arrives in MyHandler, which stores the bill and calls print.
                CommonService.getInstance().getBillInfoFromServer(id, Constants.BillSummaryType.COST.getValue(), mHandler);
            } catch (Exception e) {
                dismissProgressDialog();
                finish();
            }
        } else {
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    protected Object initCurrentObject() {
        return mExpenditureBill;
    }

    /**
     * A new print manager is built for each print. The activity closes through finishThis once
     * printing reports completion.
     */
    private void print() {
        CostPrintManager manager = new CostPrintManager(this, mExpenditureBill);
        manager.setOnPrintFinishedListener(new AbsPrintManager.OnPrintFinishedListener() {
            @Override
            public void onPrintFinished() {
                finishThis();
            }
        });
        manager.startPrint();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                UMonEventValue("costOut_bill_commit", 15);
                submitToServer();
                break;
            case R.id.button_add:
                UMonEventValue("costOut_bill_add", 14);
                seleCostPayId = null;
                goActivity(AddCostActivity.class);
                break;
            case R.id.choose_customer_layout:
                // When any line is tied to a contract detail, a warning is shown first, because
                // changing the customer removes those lines.
                if (checkNeedShowDelContractTip()) {
                    showDelContractTipDialog(false);
                } else {
                    selectCustomer();
                }
                break;
            case R.id.tv_morePay:
                if (costPaysList == null || costPaysList.size() == 0) {
                    showToast(R.string.tip_add_cost_pay_first);
                    return;
                }
                // The debt/pay dialog appears only when a customer is set and the role allows
                // debt. Otherwise the account picker opens directly.
                if (isDebtInfoNeedShow()) {
                    showPayMethodDialog();
                } else {
                    Intent intent = SelectPayAccountsActivity.getSelectaPayAccountIntent(this, "TYPE_SELECT_PAID", true);
                    startActivityForResult(intent, Constants.PAY_ACCOUNT_SELECT);
                }
                break;
            case R.id.search_clear_btn:
                //如有有签约合同，提示用户.
                if (checkNeedShowDelContractTip()) {
                    showDelContractTipDialog(true);
                } else {
                    //清理客户信息
                    clearCustomerInfo();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued handler messages so a late bill reply is not handled after destruction.
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Constants.RESULT_SUCCESS) {
            if (requestCode == Constants.COSTADD_REQUESTCODE) {
                // A success without data resets the debt on every stored line and reloads the list
                // from the service.
                if (data == null) {
                    debtAmount = 0.0;
                    service.updateCostPaysDebts(debtAmount);
                    updateDisplayList();
                } else {
                    CostPay cPay = (CostPay) data.getSerializableExtra("SERIAL_OBJ");
                    debtAmount = 0.0;
                    // A line with no id is new. It is inserted, appended in memory, given the
                    // selected pay account and counted into the totals. The debt was reset just
                    // above, so the totals start with nothing owed.
                    if (cPay.getId() == null) {
                        boolean b = service.addCostPay(cPay);
                        if (b) {
                            costPaysList.add(cPay);
                            updateSinglePay(cPay);
                            adaptor.notifyDataSetChanged();
                            updateTotalAmount();
                            if (costPaysList != null && costPaysList.size() > 0) {
                                billNo = costPaysList.get(0).getBillNo();
                                workTime = costPaysList.get(0).getWorkTime();
                                uuid = costPaysList.get(0).getUuid();
                                tvWorkId.setText(billNo);
                            } else {
                                billNo = null;
                                workTime = null;
                                uuid = null;
                                tvWorkId.setText("");
                                tvWorkTime.setText("");
                            }
                        } else {
                            showToast(R.string.msg_costpay_add_fail);
                        }
                    } else {
                        // Replacing the line in memory depends on CostPay equality. If no element
                        // equals the returned line, the list stays as it was, but the totals are
                        // still recomputed from it.
                        boolean b = service.updateCostPay(cPay);
                        if (b) {
                            showToast(R.string.msg_costpay_modi_succ);
                            if (costPaysList.contains(cPay)) {
                                costPaysList.set(costPaysList.indexOf(cPay), cPay);
                            }
                            adaptor.notifyDataSetChanged();
                            updateTotalAmount();
                        } else {
                            showToast(R.string.msg_costpay_modi_fail);
                        }
                    }
                }
            } else if (requestCode == Constants.PAY_ACCOUNT_SELECT) {
                String json = data.getStringExtra("selectedIdJson");
                // gson is inherited from the base activity.
                List<Long> selectIds = gson.fromJson(json, new TypeToken<List<Long>>() {
                }.getType());
                List<Account> accountRange = accountDao.getPayAccounts(selectIds);
                // An empty selection leaves the current account unchanged and skips the super call
                // below.
                if (accountRange.isEmpty())
                    return;
                selectAccount = accountRange.get(0);
                tvrealtag.setText(selectAccount.getName() + "：");
                updateTotalAmount();
            }
        } else if (resultCode == Constants.PAY_ACCOUNT_SELECT) {
            String json = data.getStringExtra("selectedIdJson");
            List<Long> selectIds = gson.fromJson(json, new TypeToken<List<Long>>() {
            }.getType());

            List<Account> accountRange = accountDao.getPayAccounts(selectIds);
            if (accountRange == null || accountRange.isEmpty())
                return;
            selectAccount = accountRange.get(0);
            updateAccountPay(selectAccount.getId());
            tvrealtag.setText(selectAccount.getName() + "：");
            updateTotalAmount();

            if (payDialog != null && payDialog.isShowing()) {
                if (mPayMethodLayoutView != null) {
                    mPayMethodLabelTv.setText(selectAccount.getName() + "：");
                }
            }
        } else if (resultCode == Constants.CUSTOMER_RESULTCODE && requestCode == Constants.CUSTOMER_REQUESTCODE) {
            if (data != null) {
                String id = data.getStringExtra("id");
                // An id that cannot be parsed leaves 0, which then becomes the customer id.
                Long cid = new Long(0);
                try {
                    cid = Long.parseLong(id);
                } catch (NumberFormatException e) {
                    printOpLog("format customerId error->" + e.getLocalizedMessage());
                }
                // Picking the same customer again changes nothing, so contract-linked lines are
                // not removed for no reason.
                if (mCustomerId != null && mCustomerId.equals(cid)) {
                    return;
                }
                mCustomerId = cid;
                String name = data.getStringExtra("name");
                mCustomerTv.setText(name);

                // If the settlement id cannot be parsed, the settlement id is cleared while
                // the name below is still replaced.
                try {
                    settleCustomerId = Long.parseLong(data.getStringExtra("settleId"));
                } catch (NumberFormatException e) {
                    settleCustomerId = null;
                    printOpLog("format settleCustomerId error->" + e.getLocalizedMessage());
                }
                settleCustomerName = data.getStringExtra("settleName");
                refreshSettleInfo();

                clearImg.setImageResource(R.drawable.search_clear_normal);
                clearImg.setClickable(true);
                // Writes the new customer onto the lines and drops the lines tied to a contract
                // detail.
                refreshAfterCustomerChange();
            }
        } else if (requestCode == PrintSettingManager.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                showProgressDialog();
                print();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void selectCustomer() {
        UMonEventValue("costOut_bill_consumer", 17);
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        // The "from" extra is set to "salebill", and the result returns under
        // CUSTOMER_REQUESTCODE.
        intent.putExtra("from", "salebill");
        startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
    }

    /**
     * The debt is zeroed before refreshAfterCustomerChange, so each remaining line is stored with
     * no debt. This matches isDebtInfoNeedShow, which offers debt only when a customer is set.
     */
    private void clearCustomerInfo() {
        mCustomerId = null;
        mCustomerTv.setText("");
        settleCustomerId = null;
        settleCustomerName = "";
        refreshSettleInfo();
        clearImg.setImageResource(R.drawable.icon_search);
        clearImg.setClickable(false);
        debtAmount = 0.0;
        refreshAfterCustomerChange();
        updateDebtInfos();
    }

    /**
     * Pushes the current customer, settlement customer and debt onto each line. Lines with a
     * non-zero contract-detail id are removed from the list instead, using Iterator.remove so they
     * can be dropped during the loop.
     */
    private void refreshAfterCustomerChange() {
        if (costPaysList == null || costPaysList.size() == 0) {
            return;
        }
        Iterator<CostPay> iterator = costPaysList.iterator();
        while (iterator.hasNext()) {
            CostPay cp = iterator.next();
            if (cp.getCostcontractDetailId() != null && cp.getCostcontractDetailId() != 0) {
                iterator.remove();
            } else {
                cp.setConsumerId(mCustomerId);
                cp.setConsumerName(mCustomerTv.getText().toString());
                cp.setSettleConsumerId(settleCustomerId);
                cp.setSettleConsumerName(settleCustomerName);
                cp.setNowLeftAmount(debtAmount);
            }
        }
        adaptor.notifyDataSetChanged();
        updateDataInDB();
    }

    private void updateDataInDB() {
        // Totals are recomputed only when the service reports that the lines were stored.
        boolean b = service.updateCostPays(costPaysList);
        if (b) {
            refreshAmountAndDept();
        }
    }

    private void refreshAmountAndDept() {
        updateTotalAmount();
    }

    /**
     * True only when the list is non-empty and at least one line has a positive contract-detail
     * id.
     */
    private boolean checkNeedShowDelContractTip() {
        if (costPaysList != null && costPaysList.size() > 0 && hasContractCostPay()) {
            return true;
        }
        return false;
    }

    /**
     * With clearCustomer true, the delete wording is shown and confirming clears the customer.
     * With false, the change wording is shown and confirming opens the customer picker.
     */
    private void showDelContractTipDialog(final boolean clearCustomer) {
        String hintTip = getString(R.string.tip_for_del);
        if (!clearCustomer) {
            hintTip = getString(R.string.tip_for_change);
        }
        String tip = getString(R.string.tip_for_del_contract, hintTip);
        DialogHelper.showDialog(this, tip, view -> {
            if (clearCustomer) {
                clearCustomerInfo();
            } else {
                selectCustomer();
            }
        });
    }

    private boolean hasContractCostPay() {
        if (costPaysList == null || costPaysList.isEmpty())
            return false;
        for (CostPay c : costPaysList) {
            // Only a positive id counts, so a line with detail id 0 is treated as having no
            // contract.
            Long contractId = c.getCostcontractDetailId();
            if (contractId != null && contractId > 0L)
                return true;
        }
        return false;
    }

    /**
     * Stores the id on each line one at a time. The return value of each update is not checked.
     */
    private void updateAccountPay(Long id) {
        if (costPaysList == null || costPaysList.isEmpty())
            return;
        for (CostPay c : costPaysList) {
            c.setPayAmountId(id);
            service.updateCostPay(c);
        }

    }

    /**
     * Without a selected account, the new line keeps the pay account it came back with.
     */
    private void updateSinglePay(CostPay cPay) {
        if (selectAccount != null) {
            cPay.setPayAmountId(selectAccount.getId());
            service.updateCostPay(cPay);
        }
    }

    // 更新总金额
    private void updateTotalAmount() {
        // With an empty list all three amounts become zero. The debt label is refreshed in
        // this branch too.
        if (costPaysList == null || costPaysList.size() == 0) {
            totleAmout = new Double(0.0);
            debtAmount = new Double(0.0);
            payAmount = new Double(0.0);
            tvTotle.setText(String.valueOf(Utils.formatMoney(totleAmout)));
            tvRealTotle.setText(String.valueOf(Utils.formatMoney(payAmount)));
            updateDebtInfos();
        } else {
            // The total is the sum of each line's expenditure amount. For lines of 12.5 and 7.5
            // the total is 20: a debt of 5 gives a paid amount of 15, while a debt of 25 exceeds
            // the total and is reset to 0, so the paid amount is 20.
            totleAmout = new Double(0.0);
            for (CostPay cPay : costPaysList) {
                totleAmout = BigDecimal.valueOf(cPay.getExpenditureAmount())
                        .add(BigDecimal.valueOf(totleAmout)).doubleValue();
            }
            if (totleAmout < debtAmount) {
                debtAmount = 0.0;
            }
            payAmount = BigDecimal.valueOf(totleAmout).subtract(BigDecimal.valueOf(debtAmount)).doubleValue();
            tvTotle.setText(String.valueOf(Utils.formatMoney(totleAmout)));
            tvRealTotle.setText(String.valueOf(Utils.formatMoney(payAmount)));
            updateDebtInfos();
        }
    }

    // 欠款及付款方式弹窗
    private void showPayMethodDialog() {
        // Both rows are rebuilt on every call. The debt field is filled while mPayAmountEdit still
        // refers to no view or to the previous dialog's field. Once the pay field is built and
        // filled, its watcher rewrites the new debt field as the total minus the pay amount.
        payDialog = new CommonPayMethodDialog(this);
        payDialog.updateSummaryContent(NumberUtils.formatMin2WithSeparator(totleAmout));
        buildDeptView();
        if (debtAmount != null && debtAmount > 0.0) {
            mDebtEdit.setText(NumberUtils.formatMax2(debtAmount));
        } else {
            mDebtEdit.setText("");
        }
        payDialog.addDefaultPayView(mDebtLayoutView);

        // With no chosen account, the first account from getPayAccounts("c") becomes the selection
        // here, so later submits use it too.
        if (selectAccount == null) {
            List<Account> listA = accountDao.getPayAccounts("c");
            if (listA != null && listA.size() != 0) {
                selectAccount = listA.get(0);
            }
        }
        buildPayMethodView();
        if (selectAccount != null) {
            mPayMethodLabelTv.setText(selectAccount.getName());
        }
        if (payAmount != null && payAmount > 0.0) {
            mPayAmountEdit.setText(NumberUtils.formatMax2(payAmount));
        } else {
            mPayAmountEdit.setText("");
        }

        payDialog.addPayView(mPayMethodLayoutView);
        payDialog.setActionListener(new CommonPayMethodDialog.OnActionClickListener() {
            public void onCompletedAction(CommonPayMethodDialog dlg) {
                Double debt = Utils.parseDouble(mDebtEdit.getText().toString());
                Double pay = Utils.parseDouble(mPayAmountEdit.getText().toString());
                // Each value must lie between 0 and the total. With a total of 100, a pay of 120
                // or a debt of -5 is rejected. Their sum is not checked here; the watchers keep
                // the two values complementary while typing.
                if (pay < 0 || pay > totleAmout || debt < 0 || debt > totleAmout) {
                    showToast(R.string.tip_for_dept_not_in_range);
                    return;
                }
                debtAmount = debt;
                payAmount = pay;
                updateDebtInfos();
                tvRealTotle.setText(NumberUtils.formatMin2WithSeparator(payAmount));
                // Stores the accepted debt on the stored lines before the dialog closes.
                service.updateCostPaysDebts(debtAmount);
                dlg.dismiss();
            }

            public void onMorePayAction(CommonPayMethodDialog dlg) {
                // The picker answers with resultCode PAY_ACCOUNT_SELECT, and that branch also
                // updates this dialog's pay label.
                Intent intent = SelectPayAccountsActivity.getSelectaPayAccountIntent(CostPayActivity.this, "TYPE_SELECT_PAID", true);
                startActivityForResult(intent, Constants.PAY_ACCOUNT_SELECT);
            }
        });
        payDialog.setCompleteBtnEnable(true);
        payDialog.show();
    }

    private void buildDeptView() {
        mDebtLayoutView = View.inflate(this, R.layout.dialog_set_pay_item, null);
        TextView label_tv = mDebtLayoutView.findViewById(R.id.tv_account_name);
        label_tv.setText(R.string.label_dept_amount);
        mDebtEdit = mDebtLayoutView.findViewById(R.id.tv_account_money);
        // The numeric decimal keyboard, disabled long-press menu and AmountInputFilter limit what
        // can be entered. The watcher is attached before the filter is set.
        mDebtEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mDebtEdit.setLongClickable(false);
        mDebtEdit.addTextChangedListener(mDebtWatcher);
        mDebtEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
    }

    private void buildPayMethodView() {
        mPayMethodLayoutView = View.inflate(this, R.layout.dialog_set_pay_item, null);
        mPayMethodLabelTv = mPayMethodLayoutView.findViewById(R.id.tv_account_name);
        mPayAmountEdit = mPayMethodLayoutView.findViewById(R.id.tv_account_money);
        mPayAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mPayAmountEdit.setLongClickable(false);
        mPayAmountEdit.addTextChangedListener(mPayWatcher);
        mPayAmountEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
    }

    /**
     * Debt entry is offered only for a non-null, non-zero customer id and a role that allows
     * expenditure bill debt.
     */
    private boolean isDebtInfoNeedShow() {
        if (mCustomerId == null || mCustomerId == 0L) {
            return false;
        }

        return AppCache.getRole().isAllowExpenditureBillDebt();
    }

    /**
     * The debt label and amount are visible only for a positive debt. Zero or null hides both.
     */
    private void updateDebtInfos() {
        if (debtAmount != null && debtAmount > 0.0) {
            mDebtLabelTv.setVisibility(View.VISIBLE);
            mDebtTv.setVisibility(View.VISIBLE);
            mDebtTv.setText(NumberUtils.formatMin2WithSeparator(debtAmount));
        } else {
            mDebtLabelTv.setVisibility(View.GONE);
            mDebtTv.setVisibility(View.GONE);
        }
    }

    // 生成单号和日期
    private void generateBillNoAndWorkTime() {
        // Fills only blank values, so identifiers loaded from stored lines or restored from state
        // are kept.
        if (StringUtils.isEmpty(billNo)) {
            billNo = service.getNewBillNo();
            tvWorkId.setText(billNo);
        }
        if (StringUtils.isEmpty(workTime)) {
            workTime = Utils.parseDate2(new Date());
            tvWorkTime.setText(workTime);
        }
        if (StringUtils.isEmpty(uuid)) {
            uuid = Utils.getUUID();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the three bill identifiers are saved; the lines themselves are reloaded from the
        // service.
        outState.putString("billNo", billNo);
        outState.putString("workTime", workTime);
        outState.putString("uuid", uuid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the restored values replace those set during initView.
        super.onRestoreInstanceState(savedInstanceState);
        billNo = savedInstanceState.getString("billNo");
        workTime = savedInstanceState.getString("workTime");
        uuid = savedInstanceState.getString("uuid");
    }

    /**
     * The settlement line is shown only when the company config allows multi-consumer settlement
     * and both a positive id and a non-empty name exist. For example, an id of 0 with a name still
     * hides it.
     */
    private void refreshSettleInfo() {
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle()) {
            if (settleCustomerId != null && settleCustomerId > 0 && StringUtils.isNotEmpty(settleCustomerName)) {
                mSettleCustomerTv.setVisibility(View.VISIBLE);
                String content = getString(R.string.place_holder_settle_customer_name, settleCustomerName);
                mSettleCustomerTv.setText(content);
                return;
            }
        }
        mSettleCustomerTv.setVisibility(View.GONE);
    }

    private void loadSettleInfoFromDb() {
        // If the customer id is missing or the Consumer record is not found, the settlement fields
        // keep their current values.
        if (mCustomerId != null && mCustomerId > 0) {
            Consumer c = DaoSessionUtil.getDaoSession().getConsumerDao().load(mCustomerId);
            if (c != null) {
                settleCustomerId = c.getSettleConsumerId();
                settleCustomerName = c.getSettleConsumerName();
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
     * activity in memory. GETBILLINFO_OK carries the ExpenditureBill in msg.obj.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CostPayActivity> mActivity;

        public MyHandler(CostPayActivity activity) {
            mActivity = new WeakReference<CostPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CostPayActivity activity = mActivity.get();
            if (activity == null) {
                //Activity已经退出
                return;
            }
            activity.dismissProgressDialog();
            int what = msg.what;
            if (activity != null) {
                activity.dismissProgressDialog();
                if (what == CommonService.GETBILLINFO_OK) {
                    activity.mExpenditureBill = (ExpenditureBill) msg.obj;
                    activity.print();
                } else if (what == CommonService.GETBILLINFO_ERROR) {
                    activity.showToast(R.string.msg_request_iserr);
                }
            }
        }
    }

    /**
     * Assigned in initView from R.id.button_add; it starts a new cost line.
     */
    private TextView btnAdd;

}
