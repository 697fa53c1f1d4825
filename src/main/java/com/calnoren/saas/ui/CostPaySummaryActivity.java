/*
 * Shows one expense payment bill fetched from the server and lets a user with approval rights
 * change its customer, line items, debt and payment account, then approve, red-dash, copy, delete
 * or print it. onCreate builds the views and asks CommonService for the bill by the "lid" extra;
 * the reply reaches MyHandler, which stores expenditureBill and calls displayForm to fill the
 * header, list, stamp and menu. Child screens report edits through onActivityResult, which changes
 * expenditureBill's detail list and calls refreshAmount to recompute the total and the payable
 * amount from the lines minus the debt held in nowLeftAmount. expenditureBill and mCustomerId are
 * the shared state that nearly every handler reads. finish hands approveFlag, billId and payAmount
 * back to the caller under result code 22.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.CostPayAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AmountInputFilter;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.mvp.bill.cost.model.CostPrintManager;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.pojo.ListTitleBean;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.ExpenditureBill;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CostPayService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import com.calnoren.saas.view.dataholds.ListTitleDataHolder;
import com.sum.adapter.RecyclerDataHolder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>费用支出汇总</p>
 */
public class CostPaySummaryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until MyHandler receives the server reply, so handlers that can fire before that
     * check for null first. Amounts are kept as formatted strings and are parsed back through
     * NumberUtils whenever arithmetic is needed.
     */
    private ExpenditureBill expenditureBill = null;
    private CostPayAdaptor adaptor;
    private View addCost;
    private View payMore;
    private ListView listView;
    private TextView tvTotle;
    private TextView tvWorkTime;
    private TextView tvWorkId;
    private ImageView imgState;
    private TextView tvRealTotle;
    private TitlePopup titlePopup;
    private SharedPreferences config;
    private ImageView clearImg;
    private TextView tvrealtag;
    /**
     * Bill id read from the "lid" extra; -1 means the extra was absent, and initView then returns
     * before binding any list or button.
     */
    private Long preId;
    /**
     * Receives the reply to the bill query; its pending messages are removed in onDestroy.
     */
    private MyHandler mHandler = null;
    private Gson gson;
    private AlertDialog.Builder deleteDialogBuilder;
    private AlertDialog deleteDialog;

    private CostPayService service;
    private TextView remarkText;
    private TextView mSettleCustomerNameTv;
    /**
     * Currently chosen customer; null or 0 means none. Seeded from the bill's csId in displayForm,
     * replaced by the customer picker and set to null by clearCustomerInfo. isDebtInfoNeedShow and
     * the add and edit intents depend on it.
     */
    private Long mCustomerId;
    private TextView mCustomerNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.label_expendmoney));
        setContentView(R.layout.activity_costpay_list_summary);
        super.onCreate(savedInstanceState);
        gson = new Gson();
        initView();
        initDao();
        initViewDatas();
        RightManger.getInstance(this).loadRight(this);
    }

    /**
     * Hands the nav-bar right button to RightManger for entry 210 under 126; displayForm checks
     * the same pair with isUsedButton(210L, 126L) to decide whether the approve button shows.
     */
    @ButtonRight(id = "210", rightId = "126")
    public View getRight_approve() {
        return rightBtn;
    }

    /**
     * This getter and the three below all return the same titlePopup; they differ only in the id
     * and menu title carried by the annotation.
     */
    @ButtonRight(id = "211", rightId = "126", title = R.string.text_print)
    public TitlePopup getRight_print() {
        return titlePopup;
    }

    @ButtonRight(id = "212", rightId = "126", title = R.string.text_red)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    @ButtonRight(id = "212", rightId = "126", title = R.string.text_red_mod)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "212", rightId = "126", title = R.string.lable_copy_menu)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }

    private AccountDao accountDao;

    private void initDao() {
        // accountDao is used only in onActivityResult, to turn the ids returned by the pay-account
        // picker into Account rows.
        accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
    }

    private void initView() {
        setNavTitle(R.string.label_expendmoney);
        titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mHandler = new MyHandler(this);
        service = new CostPayService(this);
        // Without a logged-in user id the method stops here, leaving every list, header and button
        // listener unbound.
        if (null == AppCache.getInstance().getUser() || null == AppCache.getInstance().getUser().getId()) {
            return;
        }

        // getLongExtra falls back to -1 when "lid" is missing, and that value is boxed into preId.
        preId = getIntent().getLongExtra("lid", -1);
        if (preId.longValue() == -1) {
            return;
        }
        backUp.setOnClickListener(this);
        rightMore.setOnClickListener(this);
        rightMore.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.cost_infos);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header inflated here holds the customer, bill number, time and remark. Added to the
        // list below, it takes list position 0, which is why item clicks subtract one to index the
        // details.
        View headView = inflater.inflate(R.layout.list_costpay_item_header, null);
        mCustomerNameTv = (TextView) headView.findViewById(R.id.customer_tv);
        mCustomerNameTv.setOnClickListener(this);
        clearImg = (ImageView) headView.findViewById(R.id.search_clear_btn);
        clearImg.setOnClickListener(this);

        tvrealtag = (TextView) findViewById(R.id.tvrealtag);
        tvRealTotle = (TextView) findViewById(R.id.tv_sbheji);
        tvWorkId = (TextView) headView.findViewById(R.id.tv_workid);
        tvWorkTime = (TextView) headView.findViewById(R.id.tv_worktime);
        remarkText = (TextView) headView.findViewById(R.id.tv_remark);
        tvTotle = (TextView) findViewById(R.id.tv_heji);
        imgState = (ImageView) findViewById(R.id.id_img_state);

        mDebtLabelTv = (TextView) findViewById(R.id.debt_tv);
        mDebtTv = (TextView) findViewById(R.id.debt_amount_tv);
        payMore = findViewById(R.id.tv_morePay);
        // Guarded like the other edit actions: not yet audited, opened as a bill summary, and
        // approval right held. Only then does it choose between the debt-and-payment dialog and
        // the plain account picker.
        payMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isApproved()) {
                    return;
                }

                if (!isBillSummary()) {
                    return;
                }

                //是否有对单据审批的权限
                if (!hasApproveRight()) {
                    return;
                }

                // The split dialog appears only when a customer is set and the role allows expense
                // debt; otherwise the account picker opens directly, and its result is handled
                // under PAY_ACCOUNT_SELECT.
                if (isDebtInfoNeedShow()) {
                    showPayMethodDialog();
                } else {
                    Intent intent = SelectPayAccountsActivity.getSelectaPayAccountIntent(CostPaySummaryActivity.this,
                            "TYPE_SELECT_PAID", true);
                    startActivityForResult(intent, Constants.PAY_ACCOUNT_SELECT);
                }
            }
        });
        addCost = findViewById(R.id.button_add);
        // Opens AddCostActivity with OPENPAGE_TYPE 0 to create a new line. The returned line is
        // appended under COSTADD_REQUESTCODE in onActivityResult.
        addCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isApproved()) {
                    return;
                }

                if (!isBillSummary()) {
                    return;
                }

                //是否有对单据审批的权限
                if (!hasApproveRight()) {
                    return;
                }

                Intent it = new Intent();
                it.setClass(CostPaySummaryActivity.this, AddCostActivity.class);
                // The intent is built before this check, but nothing starts when the bill has not
                // arrived yet; a toast is shown instead.
                if (null == expenditureBill) {
                    showToast("单据信息有误，请退出重试");
                    return;
                }
                String billNo = expenditureBill.getBillNo();
                if (billNo != null && !"".equals(billNo)) {
                    it.putExtra("BILLNO", billNo);
                    it.putExtra("WORKTIME", expenditureBill.getWorkTime());
                }
                if (StringUtils.isNotEmpty(expenditureBill.getUuid())) {
                    it.putExtra("UUID", expenditureBill.getUuid());
                }
                // Customer and settle customer details go to the child screen only when a real
                // customer id (above 0) is selected.
                if (mCustomerId != null && mCustomerId > 0) {
                    it.putExtra("CUSTOMER_ID", mCustomerId);
                    it.putExtra("CUSTOMER_NAME", mCustomerNameTv.getText());

                    it.putExtra("SETTLE_CUSTOMER_ID", expenditureBill.getSettleConsumerId());
                    it.putExtra("SETTLE_CUSTOMER_NAME", expenditureBill.getSettleConsumerName());
                }
                it.putExtra("OPENPAGE_TYPE", 0);
                startActivityForResult(it, Constants.COSTADD_REQUESTCODE);
            }
        });
        mSettleCustomerNameTv = (TextView) headView.findViewById(R.id.settle_consumer_info);
        listView.addHeaderView(headView);
        // expenditureBill is still null at this point, because the server request is sent later
        // from initViewDatas. The adaptor therefore starts with a null list, and displayForm
        // supplies the loaded details through setDataList.
        adaptor = new CostPayAdaptor(this, expenditureBill != null ? expenditureBill.getDetails() : null);
        listView.setAdapter(adaptor);
        // Hidden until displayForm has the bill state and the rights needed to decide whether
        // approval is offered.
        rightBtn.setVisibility(View.GONE);
        rightBtn.setText(R.string.text_audioing);
        rightBtn.setOnClickListener(this);

        // Opens an existing line in AddCostActivity with OPENPAGE_TYPE 1. This happens only on a
        // bill summary, for a row below the header, with the bill loaded and not server-audited,
        // and with approval right held. For example, position 3 edits details index 2.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (getIntent().getIntExtra("intentType", -1) != Constants.IntentType.BillSummary.getValue()) return;
                if (position <= 0 || expenditureBill == null
                        || expenditureBill.getState() == Constants.BillState.SERVER_AUDIT.getValue())//已审核状态不让点击进入明细详情
                    return;
                //是否有对单据审批的权限
                if (!hasApproveRight()) {
                    return;
                }

                CostPay object = expenditureBill.getDetails().get(position - 1);
                // Bill number and work time are stamped onto the line itself before it is
                // serialized into the intent as SERIAL_OBJ.
                object.setBillNo(expenditureBill.getBillNo());
                object.setWorkTime(expenditureBill.getWorkTime());
                Intent it = new Intent();
                it.setClass(CostPaySummaryActivity.this, AddCostActivity.class);
                if (expenditureBill.getBillNo() != null
                        && !"".equals(expenditureBill.getBillNo())) {
                    it.putExtra("BILLNO", expenditureBill.getBillNo());
                    it.putExtra("WORKTIME", expenditureBill.getWorkTime());
                }
                if (object.getId() != null) {
                    it.putExtra("COSTPAYID", object.getId());
                }
                if (mCustomerId != null && mCustomerId > 0) {
                    it.putExtra("CUSTOMER_ID", mCustomerId);
                    it.putExtra("CUSTOMER_NAME", mCustomerNameTv.getText());

                    it.putExtra("SETTLE_CUSTOMER_ID", expenditureBill.getSettleConsumerId());
                    it.putExtra("SETTLE_CUSTOMER_NAME", expenditureBill.getSettleConsumerName());
                }
                it.putExtra("OPENPAGE_TYPE", 1);
                it.putExtra("SERIAL_OBJ", object);
                startActivityForResult(it, Constants.COSTEDIT_REQUESTCODE);
            }
        });
    }

    private void initViewDatas() {
        // Only starts the asynchronous load; every view that depends on the bill is filled later
        // by displayForm.
        getExpenditureBillFromServerData();
    }

    /**
     * 初始化菜单数据
     */
    private void initMenuData() {
        // Runs from displayForm after each successful load, so the red-dash entries reflect the
        // loaded bill's red and approve flags. Print is added after them.
        addRedMenu(titlePopup);
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Actions are told apart by comparing their title with the string resources, so a
                // title and its branch must use the same resource.
                if (item.mTitle.equals(getString(R.string.text_print))) {//打印
                    doPrint();
                } else if (item.mTitle.equals(getString(R.string.text_pay))) {
                    Intent intent = new Intent(CostPaySummaryActivity.this, SelectPayAccountsActivity.class);
                    intent.putExtra("TYPE", "TYPE_SELECT_PAID");
                    startActivityForResult(intent, Constants.PAY_ACCOUNT_SELECT);
                }
                // A plain red dash clears isDoRedMod, so on success redDashHandler only shows the
                // server message.
                if (item.mTitle.equals(getString(R.string.text_red))) { //红冲单据
                    isDoRedMod = false;
                    showRedRemark(redRemarkHandler);
                }
                //红冲改单
                if (item.mTitle.equals(getString(R.string.text_red_mod))) {
                    // Red-dash-and-modify is refused with error_copy_draft while the service
                    // reports a draft detail list. Otherwise isDoRedMod is set, so a successful
                    // red dash also copies the bill through copyOnRedDashed.
                    if (service.hasDraftDetailList()) {
                        showToast(R.string.error_copy_draft);
                        return;
                    }
                    isDoRedMod = true;
                    showRedRemark(redRemarkHandler);
                }

                if (item.mTitle.equals(getString(R.string.lable_copy_menu))) { //复制单据
                    // Copy closes this screen right after copying. On success copyOnRedDashed has
                    // already started CostPayActivity.
                    copyOnRedDashed();
                    finishThis();
                }

                if (item.mTitle.equals(getString(R.string.text_delete))) {
                    // The delete dialog is built once on first use and then reused.
                    if (deleteDialogBuilder == null || deleteDialog == null) {
                        initDeleteDialog();
                    }
                    showDeleteDialog();
                }
            }
        });
    }

    /**
     * 显示删除对话框
     *
     * @Title: showDeleteDialog
     */
    private void showDeleteDialog() {
        // Runs after initDeleteDialog has created deleteDialog. Button colors are set after show()
        // because an AlertDialog creates its buttons only when shown; before that, getButton
        // returns null.
        deleteDialog.show();
        Button button = deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
        button = deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
    }

    /**
     * 初始化删除对话框
     *
     * @Title: initDeleteDialog
     */
    private void initDeleteDialog() {
        // The positive button asks CommonService to delete the bill by type code "FY" and the bill
        // id. On DELETE_BILL_OK the screen finishes; on failure the server text is shown, and on a
        // network error a fixed message is shown. Cancel does nothing.
        deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setTitle("确定删除该单据吗？");
        deleteDialogBuilder.setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        deleteDialogBuilder.setPositiveButton(R.string.text_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonService.deleteSalebillFromServer(
                                "FY", expenditureBill.getId(),
                                new CommonHandler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case CommonService.DELETE_BILL_OK:
                                                finishThis();
                                                break;
                                            case CommonService.DELETE_BILL_FAIL:
                                                showToast((String) msg.obj);
                                                break;
                                            case CommonService.NETWORK_ERROR:
                                                showToast(R.string.msg_net_iserr2);
                                                break;
                                            default:
                                                break;
                                        }
                                        super.handleMessage(msg);
                                    }
                                });
                    }
                });
        deleteDialog = deleteDialogBuilder.create();
    }

    private void copyOnRedDashed() {
        // Passes the lines, settle customer and current debt to the service. On success it opens
        // CostPayActivity; otherwise it shows error_copy_draft. Called by the copy menu and by a
        // successful red-dash-and-modify.
        boolean isSuccess = service.copyOnRedDashed(Constants.BillType.COST.getValue(),
                expenditureBill.getDetails(), expenditureBill.getSettleConsumerId(),
                expenditureBill.getSettleConsumerName(), getDebtFromBill());
        if (isSuccess) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }
    }

    /**
     * 红冲改单
     */
    private boolean isDoRedMod = false;

    /**
     * For a red-dash bill (red flag 1) only the copy action is added. An approved bill (approve
     * flag 1) gets red dash and red-dash-and-modify. Any other bill, or a null bill, gets none of
     * these.
     */
    private void addRedMenu(TitlePopup titlePopup) {

        if (expenditureBill == null) return;

        if (expenditureBill.getRedFlag() == 1) //红冲单
            titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
        else {
            if (expenditureBill.getApproveFlag() != null && expenditureBill.getApproveFlag() == 1) { //已审核
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));
            }
        }

    }

    private boolean isBillSummary() {
        // Integer.MIN_VALUE as the default means a missing "intentType" extra never counts as a
        // bill summary.
        return getIntent().getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary.getValue();
    }

    private void gotoDraftActivity() {
        Intent intent = new Intent(this, CostPayActivity.class);
        startActivity(intent);
    }

    /**
     * Remark dialog from the latest showRedRemark; redRemarkHandler dismisses it after sending the
     * red dash.
     */
    private AlertDialog redDialog = null;

    /**
     * Each call inflates a new input row and stores it in redRemark, which redRemarkHandler reads
     * when the dialog reports confirmation.
     */
    private void showRedRemark(Handler handler) {
        //弹出红冲备注输入框
        View v = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = (InputEditText) v.findViewById(R.id.et_num);
        redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark),
                "", v, 66, handler);
    }

    private boolean isPrintForCostPay() {
        // A bill with no details cannot be printed; the toast explains why, and doPrint stops.
        if (null == expenditureBill || expenditureBill.getDetails() == null || expenditureBill.getDetails().size() == 0) {
            showToast(R.string.msg_print_billdetail);
            return false;
        }
        return true;
    }


    private void doPrint() {
        Log.d("GT", "开始打印操作......");
        if (!isPrintForCostPay()) return;

        // The printer works on the bill as currently held, including any local line edits not yet
        // approved.
        CostPrintManager manager = new CostPrintManager(this, expenditureBill);
        manager.startPrint();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getExpenditureBillFromServerData() {
        // The progress dialog shown here is dismissed by MyHandler on any reply message, whatever
        // its code.
        showProgressDialog();
        CommonService.getInstance().getBillInfoFromServer(preId,
                Constants.BillSummaryType.COST.getValue(), mHandler);
    }

    /**
     * Input field of the red-dash remark dialog, replaced on every showRedRemark call.
     */
    private InputEditText redRemark;
    /**
     * 红冲单据的回调事件
     */
    private Handler redDashHandler = new com.calnoren.saas.commons.MyHandler() {

        @Override
        public void onHandleMessage(Message msg) {
            String msgInfo = msg.getData().getString("info");
            switch (msg.what) {
                case 13:
                    if (isDoRedMod) {
                        copyOnRedDashed();
                    } else {
                        showToast(msgInfo);
                    }
                    finishThis();
                    break;
                case 14:
                    Bundle data = msg.getData();
                    // The associated bill list and batch remarks extras are read only when
                    // errorCode equals 110014; every other failure just shows msgInfo.
                    if (data != null && String.valueOf(110014).equals(data.getString("errorCode"))) {
                        ArrayList<ListTitleBean> orderBatchInfo = data.getParcelableArrayList("RED_COST_PAY_BATCH_INFO");
                        String redDashBatchRemarks = data.getString("RED_COST_PAY_BATCH_REMARKS");
                        showRedDashAssociatedBillsDialog(orderBatchInfo, redDashBatchRemarks);
                    } else {
                        showToast(msgInfo);
                    }

                    break;
                default:
                    showToast(msgInfo);
                    break;
            }
        }
    };

    /**
     * Message 2 from the remark dialog validates the remark through service.isRedRemark. On
     * failure it returns without dismissing, so the user can correct the text. Otherwise it sends
     * the red dash with the bill id and cost type, and its result arrives in redDashHandler.
     */
    private Handler redRemarkHandler = new com.calnoren.saas.commons.MyHandler() {

        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (!service.isRedRemark(redRemark, CostPaySummaryActivity.this)) {
                        return;
                    }
                    String redRemarkStr = redRemark.getText().toString();
                    service.redDash(expenditureBill.getId(), Constants.BillType.COST.getValue(),
                            redRemarkStr, redDashHandler);
                    redDialog.dismiss();
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back leaves through finish(), so the result intent is still set.
            case R.id.navbar_back_btn://返回
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Changing the customer uses the same guard chain as the other edits. If any line is
            // tied to a cost contract, the user is asked first, because refreshAfterCustomerChange
            // removes such lines.
            case R.id.customer_tv:
                if (isApproved()) {
                    return;
                }

                if (!isBillSummary()) {
                    return;
                }

                //是否有对单据审批的权限
                if (!hasApproveRight()) {
                    return;
                }
                //是否需要弹出框
                if (checkNeedShowDelContractTip()) {
                    showDelContractTipDialog(false);
                    return;
                }
                selectCustomer();
                break;
            // Clearing the customer follows the same checks and contract confirmation as changing
            // it, but then runs clearCustomerInfo.
            case R.id.search_clear_btn:
                //已审核不能删除
                if (isApproved()) {
                    return;
                }

                if (!isBillSummary()) {
                    return;
                }

                //是否有对单据审批的权限
                if (!hasApproveRight()) {
                    return;
                }
                //是否需要弹出框
                if (checkNeedShowDelContractTip()) {
                    showDelContractTipDialog(true);
                    return;
                }
                clearCustomerInfo();
                break;
            // Approval checks run in this order, and each failure shows a toast and stops: lines
            // present, pay account chosen, network up, total parseable, total within
            // Utils.isValidAmount, and debt allowed by the role when debt is above 0. Only then is
            // the bill submitted.
            case R.id.navbar_right_btn://审核事件触发

                if (null == expenditureBill || expenditureBill.getDetails() == null || expenditureBill.getDetails().size() == 0) {
                    showToast(R.string.msg_costpay_submit_fail);
                    return;
                }

                // A pay account id of null or -1 both mean no account has been chosen yet.
                if (expenditureBill.getPayAmountId() == null || expenditureBill.getPayAmountId() == -1) {
                    showToast(R.string.msg_pay_select);
                    return;
                }

                if (!Utils.checkNetWork(this)) {
                    showToast("网络异常，请稍后重试");
                    return;
                }
                // The total is taken from the displayed text, which refreshAmount keeps in step
                // with the bill's totalAmount.
                Double totalAmount = NumberUtils.parseDoubleWithThousandBit(tvTotle.getText().toString());
                if (totalAmount == null) {
                    showToast("合计金额有误，请修改");
                    return;
                }
                if (!Utils.isValidAmount(totalAmount)) {
                    showToast("合计金额超出上限，请修改");
                    return;
                }

                if (!AppCache.getRole().isAllowExpenditureBillDebt()
                        && getDebtFromBill() > 0) {
                    showToast(R.string.tip_for_no_debt_right_to_approve);
                    return;
                }

                // The payable amount is sent as the raw text of tvRealTotle, alongside the numeric
                // total and the debt from nowLeftAmount.
                service.submitServerData(expenditureBill.getDetails(), expenditureBill.getCsId(),
                        expenditureBill.getCsName(), expenditureBill.getSettleConsumerId(),
                        totalAmount, getDebtFromBill(), expenditureBill.getPayAmountId(),
                        tvRealTotle.getText(), expenditureBill.getWorkOperId(),
                        expenditureBill.getId(), expenditureBill.getDeptid(), expenditureBill.getWorkTime());
                break;
            case R.id.navbar_right_more:
                // Opens the action menu anchored to the more button; its entries were added by
                // initMenuData and displayForm.
                titlePopup.show(v, 10);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these four result codes are processed. Any other, such as a cancelled child screen,
        // leaves the bill untouched.
        if (resultCode != Constants.RESULT_SUCCESS && resultCode != Constants.PAY_ACCOUNT_SELECT && resultCode != Constants.CUSTOMER_RESULTCODE
                && resultCode != Constants.COSTDELETE_RESULT_CODE) {
            return;
        }
        switch (requestCode) {
            case Constants.CUSTOMER_REQUESTCODE://选择客户返回
                // If id does not parse, cusId stays 0 and settleCsId stays null. If only settleId
                // fails, the customer is applied with no settle customer id.
                String id = data.getStringExtra("id");
                String settleId = data.getStringExtra("settleId");
                Long cusId = new Long(0);
                Long settleCsId = null;
                try {
                    cusId = Long.parseLong(id);
                    settleCsId = Long.parseLong(settleId);
                } catch (NumberFormatException e) {
                    printOpLog("format customerId error->" + e.getLocalizedMessage());
                }
                // Picking the same customer again returns before any line is reassigned or
                // removed.
                if (mCustomerId != null && mCustomerId.equals(cusId)) return;

                mCustomerId = cusId;
                String nm = data.getStringExtra("name");

                String settleName = data.getStringExtra("settleName");
                mCustomerNameTv.setText(nm);
                mSettleCustomerNameTv.setText(settleName);
                clearImg.setImageResource(R.drawable.search_clear_normal);
                clearImg.setClickable(true);

                // The settle customer is stored on the bill before refreshAfterCustomerChange,
                // which copies it onto every remaining line.
                if (expenditureBill != null) {
                    expenditureBill.setSettleConsumerId(settleCsId);
                    expenditureBill.setSettleConsumerName(settleName);

                    refreshSettleInfo();
                }

                refreshAfterCustomerChange();
                break;
            case Constants.PAY_ACCOUNT_SELECT:
                // The picker returns a JSON array of account ids, parsed with a TypeToken into a
                // List<Long>. Only the first matching account is used.
                String selectedIdJson = data.getStringExtra("selectedIdJson");
                TypeToken<List<Long>> token = new TypeToken<List<Long>>() {
                };
                List<Long> selectedIds = gson.fromJson(selectedIdJson, token.getType());

                List<Account> selectAccounts = accountDao.getPayAccounts(selectedIds);

                // An empty match leaves the previous account and labels unchanged.
                if (selectAccounts.isEmpty()) return;

                expenditureBill.setPayAmountId(selectAccounts.get(0).getId());
                expenditureBill.setPaymentAccountName(selectAccounts.get(0).getName());
                tvrealtag.setText(selectAccounts.get(0).getName() + "：");

                // If the pay dialog is open, its payment row is relabelled. If the dialog had no
                // payment row yet, one is built, prefilled with the bill's payAmount, and added.
                if (payDialog != null && payDialog.isShowing()) {
                    if (mPayMethodLayoutView != null) {
                        mPayMethodLabelTv.setText(selectAccounts.get(0).getName() + "：");
                    } else {
                        buildPayMethodView();
                        mPayMethodLabelTv.setText(selectAccounts.get(0).getName() + "：");
                        Double totalAmount = NumberUtils.parseDoubleWithThousandBit(expenditureBill.getPayAmount());
                        mPayAmountEdit.setText(NumberUtils.formatMax2(totalAmount));

                        payDialog.addPayView(mPayMethodLayoutView);
                    }
                }

                break;
            case Constants.COSTADD_REQUESTCODE:
                if (this.expenditureBill == null || data == null)
                    return;

                // Adding a line resets the debt to zero before the totals are recomputed, so an
                // earlier debt split never survives a change to the lines.
                this.expenditureBill.setNowLeftAmount("0.0");
                CostPay costPay = (CostPay) data.getSerializableExtra("SERIAL_OBJ");
                this.expenditureBill.getDetails().add(costPay);
                adaptor.notifyDataSetChanged();
                refreshAmount();
                break;
            // Editing or deleting a line also resets the debt to zero. A delete result removes the
            // first line whose id matches delete_id; an ordinary result replaces the equal line in
            // place.
            case Constants.COSTEDIT_REQUESTCODE:
                if (this.expenditureBill == null || data == null) return;
                this.expenditureBill.setNowLeftAmount("0.0");
                if (resultCode == Constants.COSTDELETE_RESULT_CODE) {//删除单条数据
                    long deleteId = data.getLongExtra("delete_id", -1);
                    if (deleteId > 0 && this.expenditureBill.getDetails() != null) {
                        Iterator<CostPay> ite = this.expenditureBill.getDetails().iterator();
                        while (ite.hasNext()) {
                            if (Long.valueOf(deleteId).equals(ite.next().getId())) {
                                ite.remove();
                                break;
                            }
                        }
                    }
                } else {
                    costPay = (CostPay) data.getSerializableExtra("SERIAL_OBJ");
                    List<CostPay> costListTemp = this.expenditureBill.getDetails();
                    // contains and indexOf use CostPay's equals; if no equal line is found, the
                    // list stays as it was.
                    if (costListTemp.contains(costPay)) {
                        costListTemp.set(costListTemp.indexOf(costPay), costPay);
                    }
                }

                refreshAmount();
                adaptor.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 审核后更新回调
     *
     * @Title: updateApproveSuccess
     */
    public void updateApproveSuccess(ResultRsp resultRsp) {
        dismissProgressDialog();
        String info = resultRsp.getInfo();// 提交服务器审核信息
        if (!resultRsp.isResult()) {
            showToast(info);
        } else {
            showToast(R.string.msg_approve_success);
            //将单据状态设置为已审核
            imgState.setImageResource(R.drawable.icon_aduding);
            rightBtn.setVisibility(View.GONE);
            this.expenditureBill.setApproveFlag(1);
            expenditureBill.setTotalAmount((String) tvRealTotle.getText());
            expenditureBill.setPayAmount((String) tvRealTotle.getText());
            clearImg.setVisibility(View.GONE);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void finish() {
        if (expenditureBill != null) {
            Intent intent = new Intent();
            intent.putExtra("approveFlag", expenditureBill.getApproveFlag());
            intent.putExtra("billId", expenditureBill.getId());

            if (expenditureBill.getApproveFlag() != null && expenditureBill.getApproveFlag() == 1) {
                intent.putExtra("payAmount", String.valueOf(NumberUtils.parseDoubleWithThousandBit(expenditureBill.getPayAmount())));
            } else {
                intent.putExtra("payAmount", "0.0");
            }
            setResult(22, intent);
        }
        super.finish();
    }

    private void initRemarkTxt() {
        // The remark row is shown only when the bill has a non-empty remark, wrapped in the
        // text_all_remark_print format.
        if (expenditureBill != null && !StringUtils.isEmpty(expenditureBill.getRemark())) {
            remarkText.setText(getString(R.string.text_all_remark_print, expenditureBill.getRemark()));
            remarkText.setVisibility(View.VISIBLE);
        } else {
            remarkText.setVisibility(View.GONE);
        }
    }

    /**
     * 界面初始化显示
     *
     * @Title: displayForm
     */
    private void displayForm() {
        // Called once per successful load. Delete is offered only for a bill summary with approve
        // flag 0 whose bill type CommonService marks deletable.
        initMenuData();
        if (isBillSummary() && expenditureBill != null && expenditureBill.getApproveFlag() != null
                && expenditureBill.getApproveFlag() == 0
                && CommonService.isBillDeleteAble(Constants.BillType.COST.getValue())) {
            titlePopup
                    .addAction(new ActionItem(this, R.string.text_delete,
                            R.drawable.icon_item_delete));
        }
        if (expenditureBill != null) {
            initRemarkTxt();
            // Seeds the customer from the bill so later customer checks and child intents use the
            // loaded value.
            mCustomerId = expenditureBill.getCsId();
            if (StringUtils.isNotEmpty(expenditureBill.getCsName())) {
                mCustomerNameTv.setText(expenditureBill.getCsName());
                //有审核权限且单据未审核
                if (hasApproveRight() && isBillSummary() && !isApproved()) {
                    clearImg.setImageResource(R.drawable.search_clear_normal);
                    clearImg.setClickable(true);
                } else {
                    clearImg.setVisibility(View.GONE);
                }
            } else {
                // With no customer name the clear icon stays visible but cannot be clicked.
                clearImg.setClickable(false);
            }

            refreshSettleInfo();

            tvWorkId.setText(expenditureBill.getBillNo());
            tvWorkTime.setText(expenditureBill.getWorkTime());
            // The server's total text is shown as received. refreshAmount replaces it only after a
            // line or customer change.
            tvTotle.setText(expenditureBill.getTotalAmount());
            updateDebtInfos();
            if (expenditureBill.getDetails() != null && expenditureBill.getDetails().size() > 0) {
                adaptor.setDataList(expenditureBill.getDetails());
                adaptor.notifyDataSetChanged();
            }

            //设置单据状态
            if (expenditureBill.getRedFlag() == 1)//红冲单据
            {
                imgState.setImageResource(R.drawable.icon_red_dashed);
                imgState.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.GONE);
            } else {
                if (expenditureBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()) {
                    imgState.setImageResource(R.drawable.icon_aduding);
                    rightBtn.setVisibility(View.GONE);
                    imgState.setVisibility(View.VISIBLE);
                    tvRealTotle.setText(expenditureBill.getPayAmount());
                    tvrealtag.setText(expenditureBill.getPaymentAccountName() + ":");
                    clearImg.setVisibility(View.GONE);
                } else if (expenditureBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
                    imgState.setImageResource(R.drawable.icon_unaudit);
                    // Without right 210/126 on an unaudited bill, the approve button is hidden and
                    // line clicks are switched off entirely.
                    if (RightManger.getInstance(this).isUsedButton(210L, 126L)) {
                        rightBtn.setVisibility(View.VISIBLE);
                    } else {
                        rightBtn.setVisibility(View.GONE);
                        listView.setOnItemClickListener(null);
                    }
                    imgState.setVisibility(View.VISIBLE);
                    tvRealTotle.setText(expenditureBill.getPayAmount());
                    tvrealtag.setText(expenditureBill.getPaymentAccountName() + ":");
                }
            }
            // Outside bill-summary mode the approve button is always hidden, whatever the branches
            // above set.
            if (getIntent().getIntExtra("intentType", Integer.MIN_VALUE) != Constants.IntentType.BillSummary.getValue())
                rightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * <p>显示Handler</p>
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CostPaySummaryActivity> mActivity;

        public MyHandler(CostPaySummaryActivity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {

            CostPaySummaryActivity activity = mActivity.get();
            if (activity != null) {
                if (msg == null) {
                    return;
                }
                int what = msg.what;
                // The progress dialog is dismissed before the switch, so unknown codes also clear
                // it.
                activity.dismissProgressDialog();
                switch (what) {
                    case CommonService.GETBILLINFO_OK:
                        // A successful reply carries the bill object, which replaces any earlier
                        // one before the form is rebuilt.
                        activity.expenditureBill = (ExpenditureBill) msg.obj;
                        activity.displayForm();
                        break;
                    case CommonService.GETBILLINFO_ERROR:
                        activity.showToast(R.string.msg_request_iserr);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing pending messages stops a late bill reply from calling displayForm after
        // destruction.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 单据是否已经审核
     */
    private boolean isApproved() {
        // Uses the server state SERVER_AUDIT, not approveFlag. Every edit guard goes through this
        // check.
        return expenditureBill != null && expenditureBill.getState() == Constants.BillState.SERVER_AUDIT.getValue();
    }

    /**
     * 是否有对单审核的权限
     */
    private boolean hasApproveRight() {
        // Approval right is checked for the cost bill type and gates every edit action on this
        // screen.
        return RightManger.getInstance(this).hasApproveRight(Constants.BillType.COST.getValue());
    }

    private boolean checkNeedShowDelContractTip() {
        // The confirmation is needed only when the bill has at least one line tied to a cost
        // contract.
        return expenditureBill != null && expenditureBill.getDetails() != null
                && expenditureBill.getDetails().size() > 0 && hasContractCostPay();
    }

    private void showDelContractTipDialog(final boolean isClear) {
        // The prompt names either deleting or changing the customer. Confirming runs the matching
        // action; declining leaves the customer as it is.
        String negativeTip = getString(isClear ? R.string.tip_for_del : R.string.tip_for_change);
        DialogHelper.showDialog(this, getString(R.string.tip_for_del_contract, negativeTip),
                view -> {
                    if (isClear) {
                        clearCustomerInfo();
                    } else {
                        selectCustomer();
                    }
                });

    }


    /**
     * 清空客户信息
     */
    private void clearCustomerInfo() {
        // Debt and settle customer are reset first. refreshAfterCustomerChange then drops the
        // contract lines and sets the remaining ones to no customer. It returns early when there
        // are no lines, so the final updateDebtInfos still hides the debt row in that case.
        mCustomerId = null;
        mCustomerNameTv.setText("");
        clearImg.setImageResource(R.drawable.icon_search);
        clearImg.setClickable(false);
        expenditureBill.setNowLeftAmount("0");
        expenditureBill.setSettleConsumerId(null);
        expenditureBill.setSettleConsumerName("");
        refreshSettleInfo();
        refreshAfterCustomerChange();
        updateDebtInfos();
    }

    private boolean hasContractCostPay() {
        // A line counts as contract-linked only when its costcontractDetailId is non-null and
        // above 0.
        if (expenditureBill.getDetails() != null && expenditureBill.getDetails().size() > 0) {
            for (CostPay costPay : expenditureBill.getDetails()) {
                Long costcontractDetailId = costPay.getCostcontractDetailId();
                if (costcontractDetailId != null && costcontractDetailId > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 选择客户
     */
    public void selectCustomer() {
        // The picker's result comes back under CUSTOMER_REQUESTCODE with id, name, settleId and
        // settleName extras.
        UMonEventValue("costOut_bill_consumer", 17);
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        intent.putExtra("from", "salebill");
        startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
    }

    private void refreshAfterCustomerChange() {
        // With no lines there is nothing to reassign, and the bill's own csId and csName are left
        // as they were.
        if (expenditureBill == null || expenditureBill.getDetails() == null || expenditureBill.getDetails().size() == 0) {
            return;
        }

        expenditureBill.setCsId(mCustomerId);
        expenditureBill.setCsName(mCustomerNameTv.getText().toString());

        // Removal goes through the iterator because the loop changes the list it walks. For
        // example, three lines with one holding a contract id of 55 leave two lines, both set to
        // the new customer and settle customer.
        Iterator<CostPay> iterator = expenditureBill.getDetails().iterator();
        while (iterator.hasNext()) {
            CostPay costPay = iterator.next();
            //费用承包的条目删除
            if (costPay.getCostcontractDetailId() == null || costPay.getCostcontractDetailId() == 0) {
                costPay.setConsumerId(mCustomerId);
                costPay.setConsumerName(mCustomerNameTv.getText().toString());

                costPay.setSettleConsumerId(expenditureBill.getSettleConsumerId());
                costPay.setSettleConsumerName(expenditureBill.getSettleConsumerName());
            } else {
                iterator.remove();
            }

        }
        adaptor.notifyDataSetChanged();
        refreshAmount();
    }

    /**
     * 刷新合计金额
     */
    private void refreshAmount() {
        if (expenditureBill == null || expenditureBill.getDetails() == null || expenditureBill.getDetails().size() == 0) {
            // The zero branch writes through expenditureBill, so it relies on the bill being
            // present with an empty or null detail list.
            expenditureBill.setPayAmount("0.00");
            expenditureBill.setTotalAmount("0.00");

            tvRealTotle.setText(expenditureBill.getPayAmount());
            tvTotle.setText(expenditureBill.getTotalAmount());
            return;
        }
        Double amountSum = 0.0;
        for (CostPay costPay : expenditureBill.getDetails()) {
            amountSum += costPay.getExpenditureAmount();
        }

        Double totalAmount = amountSum;
        Double debtAmount = getDebtFromBill();
        if (amountSum < debtAmount) {
            debtAmount = 0.0;
            expenditureBill.setNowLeftAmount("0");
        }

        // Subtracting through BigDecimal.valueOf keeps the difference of the two printed values
        // exact; for example, 0.3 minus 0.1 gives 0.2, not 0.19999999999999998.
        Double payAmount = BigDecimal.valueOf(totalAmount)
                .subtract(BigDecimal.valueOf(debtAmount)).doubleValue();

        expenditureBill.setPayAmount(NumberUtils.formatMin2WithSeparator(payAmount));
        expenditureBill.setTotalAmount(NumberUtils.formatMin2WithSeparator(amountSum));

        tvRealTotle.setText(expenditureBill.getPayAmount());
        tvTotle.setText(expenditureBill.getTotalAmount());
        updateDebtInfos();
    }

    /**
     * Bottom-bar debt label and amount; updateDebtInfos shows them only while the debt is above 0.
     */
    TextView mDebtLabelTv;
    TextView mDebtTv;
    /**
     * Recreated on every showPayMethodDialog call. onActivityResult checks it to add or relabel
     * the payment row while it is showing.
     */
    CommonPayMethodDialog payDialog;

    /**
     * 显示付款方式对话框
     */
    private void showPayMethodDialog() {
        // The debt row is always built and prefilled with the stored debt, left blank when the
        // debt is zero. A payment row is added only if the bill already has a pay account id and
        // name.
        payDialog = new CommonPayMethodDialog(this);
        payDialog.updateSummaryContent(expenditureBill.getTotalAmount());

        buildDebtView();
        Double debtAmount = getDebtFromBill();
        if (debtAmount != null && debtAmount > 0) {
            mDebtEdit.setText(NumberUtils.formatMax2(debtAmount));
        } else {
            mDebtEdit.setText("");
        }
        payDialog.addDefaultPayView(mDeptLayoutView);

        if (expenditureBill != null && expenditureBill.getPayAmountId() != null && StringUtils.isNotEmpty(expenditureBill.getPaymentAccountName())) {
            buildPayMethodView();
            mPayMethodLabelTv.setText(expenditureBill.getPaymentAccountName());

            if (getPayMethodAmountFromBill() > 0) {
                mPayAmountEdit.setText(expenditureBill.getPayAmount());
            } else {
                mPayAmountEdit.setText("");
            }

            payDialog.addPayView(mPayMethodLayoutView);
        }

        payDialog.setActionListener(new CommonPayMethodDialog.OnActionClickListener() {
            @Override
            public void onCompletedAction(CommonPayMethodDialog dialog) {
                Double debtAmount = NumberUtils.parseDoubleWithThousandBit(mDebtEdit.getText().toString());
                Double payAmount = mPayAmountEdit == null ? null : NumberUtils.parseDoubleWithThousandBit(mPayAmountEdit.getText().toString());
                debtAmount = debtAmount != null ? debtAmount : 0.0;
                Double totalAmount = getTotalAmountFromBill();
                // Without a payment row the payment is what the debt leaves of the total, as in
                // refreshAmount; an emptied payment field counts as 0.
                payAmount = payAmount != null ? payAmount : mPayAmountEdit == null
                        ? BigDecimal.valueOf(totalAmount).subtract(BigDecimal.valueOf(debtAmount)).doubleValue() : 0.0;

                // Payment and debt must each lie between 0 and the total, for example 0 to 150 for
                // a 150 total; debt 200 is rejected and the dialog stays open.
                if (payAmount < 0 || payAmount > totalAmount || debtAmount < 0 || debtAmount > totalAmount) {
                    showToast(R.string.tip_for_dept_not_in_range);
                    return;
                }
                // Values are stored unformatted via String.valueOf. The same debt is then copied
                // onto every line, and the bottom bar shows the payment with separators.
                expenditureBill.setNowLeftAmount(String.valueOf(debtAmount));
                expenditureBill.setPayAmount(String.valueOf(payAmount));
                addDebtIntoCostPay(debtAmount);

                updateDebtInfos();

                tvRealTotle.setText(NumberUtils.formatMin2WithSeparator(payAmount));
                dialog.dismiss();
            }

            @Override
            public void onMorePayAction(CommonPayMethodDialog dialog) {
                // Choosing another account here returns through PAY_ACCOUNT_SELECT, which adds or
                // relabels the payment row of this open dialog.
                Intent intent = SelectPayAccountsActivity.getSelectaPayAccountIntent(CostPaySummaryActivity.this,
                        "TYPE_SELECT_PAID", true);
                startActivityForResult(intent, Constants.PAY_ACCOUNT_SELECT);
            }
        });
        payDialog.setCompleteBtnEnable(true);
        payDialog.show();
    }

    /**
     * Row views of the pay dialog. mPayAmountEdit stays null until a payment row is built, and the
     * completion handler uses that null to tell whether a payment row exists.
     */
    private View mDeptLayoutView;
    private EditText mDebtEdit;
    private EditText mPayAmountEdit;
    private View mPayMethodLayoutView;
    private TextView mPayMethodLabelTv;

    /**
     * 构建欠款View
     */
    private void buildDebtView() {
        // Debt row of the pay dialog: decimal-number keyboard, no long press, amount filter, and a
        // watcher that rewrites the payment field.
        mDeptLayoutView = View.inflate(this, R.layout.dialog_set_pay_item, null);
        TextView nameTv = (TextView) mDeptLayoutView.findViewById(R.id.tv_account_name);
        nameTv.setText(R.string.label_dept_amount);
        mDebtEdit = (EditText) mDeptLayoutView.findViewById(R.id.tv_account_money);
        mDebtEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                .TYPE_NUMBER_FLAG_DECIMAL);
        mDebtEdit.setLongClickable(false);
        mDebtEdit.addTextChangedListener(debtEditWatcher);
        mDebtEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
    }

    /**
     * 构建支付金额View
     */
    private void buildPayMethodView() {
        // Payment row of the pay dialog. Its label is set by the caller to the account name.
        mPayMethodLayoutView = View.inflate(this, R.layout.dialog_set_pay_item, null);
        mPayMethodLabelTv = (TextView) mPayMethodLayoutView.findViewById(R.id.tv_account_name);
        mPayAmountEdit = (EditText) mPayMethodLayoutView.findViewById(R.id.tv_account_money);
        mPayAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                .TYPE_NUMBER_FLAG_DECIMAL);
        mPayAmountEdit.setLongClickable(false);
        mPayAmountEdit.addTextChangedListener(paymentEditWatcher);
        mPayAmountEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
    }

    /**
     * Keeps debt equal to total minus payment. The debt watcher is detached while the debt field
     * is rewritten, so the two watchers do not trigger each other endlessly. With a 150 total,
     * typing 120 sets the debt to 30; 150 or more clears it.
     */
    TextWatcher paymentEditWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mDebtEdit != null) {
                mDebtEdit.removeTextChangedListener(debtEditWatcher);
            }
            Double totalAmount = NumberUtils.parseDoubleWithThousandBit(s.toString());
            Double debtAmount = BigDecimal.valueOf(getTotalAmountFromBill())
                    .subtract(BigDecimal.valueOf(totalAmount != null ? totalAmount : 0.0)).doubleValue();

            if (mDebtEdit != null) {
                if (debtAmount > 0) {
                    mDebtEdit.setText(NumberUtils.formatMax2(debtAmount));
                } else {
                    mDebtEdit.setText("");
                }
                mDebtEdit.addTextChangedListener(debtEditWatcher);
            }
            // The cursor is moved to the end so typing continues after the existing text.
            mPayAmountEdit.setSelection(mPayAmountEdit.getText().length());
        }
    };


    /**
     * Mirror of paymentEditWatcher: the payment becomes total minus debt. With a 150 total, a debt
     * of 30 fills 120, and a debt of 150 or more clears the payment.
     */
    TextWatcher debtEditWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mPayAmountEdit != null) {
                mPayAmountEdit.removeTextChangedListener(paymentEditWatcher);
            }
            Double debtAmount = NumberUtils.parseDoubleWithThousandBit(s.toString());
            Double totalAmount = BigDecimal.valueOf(getTotalAmountFromBill())
                    .subtract(BigDecimal.valueOf(debtAmount != null ? debtAmount : 0.0)).doubleValue();

            if (mPayAmountEdit != null) {
                if (totalAmount > 0) {
                    mPayAmountEdit.setText(NumberUtils.formatMax2(totalAmount));
                } else {
                    mPayAmountEdit.setText("");
                }
                mPayAmountEdit.addTextChangedListener(paymentEditWatcher);
            }
            // mDebtEdit is the only field this watcher is attached to, so it exists whenever this
            // runs.
            mDebtEdit.setSelection(mDebtEdit.getText().length());
        }
    };

    /**
     * Returns 0.0 for a missing bill, or for an empty or unparseable nowLeftAmount, so callers can
     * compare without a null check.
     */
    private Double getDebtFromBill() {
        Double debt = 0.0;
        if (expenditureBill != null) {
            if (StringUtils.isNotEmpty(expenditureBill.getNowLeftAmount())) {
                Double tmpValue = NumberUtils.parseDoubleWithThousandBit(expenditureBill.getNowLeftAmount());
                debt = tmpValue != null ? tmpValue : debt;
            }
        }
        return debt;
    }

    /**
     * Same fallback rules as getDebtFromBill, applied to totalAmount; the pay dialog and both
     * watchers measure against this value.
     */
    private Double getTotalAmountFromBill() {
        Double totalAmount = 0.0;
        if (expenditureBill != null) {
            if (StringUtils.isNotEmpty(expenditureBill.getTotalAmount())) {
                Double tmpValue = NumberUtils.parseDoubleWithThousandBit(expenditureBill.getTotalAmount());
                totalAmount = tmpValue != null ? tmpValue : totalAmount;
            }
        }
        return totalAmount;
    }

    /**
     * Same fallback rules, applied to payAmount; it decides whether the payment row is prefilled.
     */
    private Double getPayMethodAmountFromBill() {
        Double payAmount = 0.0;
        if (expenditureBill != null) {
            if (StringUtils.isNotEmpty(expenditureBill.getPayAmount())) {
                Double tmpValue = NumberUtils.parseDoubleWithThousandBit(expenditureBill.getPayAmount());
                payAmount = tmpValue != null ? tmpValue : payAmount;
            }
        }
        return payAmount;
    }

    /**
     * Shows the bottom debt row with separators only while the stored debt is above 0.
     */
    private void updateDebtInfos() {
        Double debtAmount = getDebtFromBill();
        if (debtAmount != null && debtAmount > 0) {
            mDebtLabelTv.setVisibility(View.VISIBLE);
            mDebtTv.setVisibility(View.VISIBLE);
            mDebtTv.setText(NumberUtils.formatMin2WithSeparator(debtAmount));
        } else {
            mDebtLabelTv.setVisibility(View.GONE);
            mDebtTv.setVisibility(View.GONE);
        }
    }


    /**
     * Every line receives the full bill debt; the amount is not divided among the lines.
     */
    private void addDebtIntoCostPay(Double debtAmount) {
        if (expenditureBill != null && expenditureBill.getDetails() != null && expenditureBill.getDetails().size() != 0) {
            for (CostPay costPay : expenditureBill.getDetails()) {
                costPay.setNowLeftAmount(debtAmount);
            }
        }
    }

    private boolean isDebtInfoNeedShow() {
        // The debt option needs both a customer (id neither null nor 0) and a role that allows
        // expense debt.
        return mCustomerId != null && mCustomerId != 0 && AppCache.getRole().isAllowExpenditureBillDebt();
    }

    /**
     * Lists the associated bills and, on confirm, red-dashes them together with this bill. Ids are
     * joined with commas and this bill's id goes last; associated 11 and 12 with bill 30 give
     * "11,12,30". An empty or null list shows nothing.
     */
    private void showRedDashAssociatedBillsDialog(ArrayList<ListTitleBean> orderBatchInfo, final String redDashBatchRemarks) {
        if (orderBatchInfo == null || orderBatchInfo.isEmpty()) return;

        final int size = orderBatchInfo.size();
        final StringBuffer idBuffer = new StringBuffer();
        final List<RecyclerDataHolder> billDataList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            idBuffer.append(orderBatchInfo.get(i).getId());
            idBuffer.append(",");
            billDataList.add(new ListTitleDataHolder(orderBatchInfo.get(i)));
        }
        idBuffer.append(expenditureBill.getId());
        DialogUtils.showCustomerDialogList(this, getString(R.string.tip_for_red_dash_associated),
                billDataList, getString(R.string.action_confirm), v -> redDashBatch(idBuffer.toString(), redDashBatchRemarks),
                getString(R.string.text_cancel), null);
    }

    private void redDashBatch(String redDashBatchIds, String redDashBatchRemarks) {
        // Shares redDashHandler with the single red dash, so success also follows the isDoRedMod
        // branch.
        service.redDashBatch(redDashBatchIds, redDashBatchRemarks, redDashHandler);
    }

    private void refreshSettleInfo() {
        // The settle customer line appears only when the company allows multi-customer settlement
        // and the bill has a settle id above 0 and a non-empty name.
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle()
                && expenditureBill != null && expenditureBill.getSettleConsumerId() != null
                && expenditureBill.getSettleConsumerId() > 0 && StringUtils.isNotEmpty(expenditureBill.getSettleConsumerName())) {
            mSettleCustomerNameTv.setVisibility(View.VISIBLE);
            mSettleCustomerNameTv.setText(getString(R.string.place_holder_settle_customer_name, expenditureBill.getSettleConsumerName()));
        } else {
            mSettleCustomerNameTv.setVisibility(View.GONE);
        }
    }
}
