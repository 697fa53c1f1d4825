/*
 * Runs the screen for one advance-payment bill and serves as the View half of a presenter
 * contract. onCreate reads the "fromType" extra and picks a presenter: a local one for 1 or 2, a
 * server one for 3. The presenter then calls back into initLocalBill or getPayAdvanceBillSuc to
 * fill the form, and into the add/update account methods to fill the payment rows. Input is read
 * from the edit texts only on submit, on back and on dialog confirmation, and is passed to the
 * presenter as raw strings. Reversal chains two handlers: redRemarkHandler runs the can-reverse
 * check, doRedRemark sends the remark, and redDashHandler closes the screen, first opening a
 * copied draft when isDoRedMod is set.
 */
package com.calnoren.saas.mvp.bill.payadvance;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AbsPrintManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.bill.payadvance.model.PayAdvancePrintManager;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;

import java.util.List;

/**
 * 预付款单（收款单）的操作界面，包括：
 * 1、创建收款单（草稿状态）
 * 2、查看收款单
 * 3、冲销、编辑模式等
 */
public class PayAdvanceActivity extends BaseActivity implements TitlePopup.OnItemOnClickListener, PayAdvanceContract.View {

    /**
     * Log tag, used only when onCreate meets an unknown fromType.
     */
    private static final String TAG = "PayAdvanceActivity";

    /**
     * Holds the prepay account name. updateConsumerText clears it, and updateLastAccountName fills
     * it only while it is empty.
     */
    @BindView(R.id.sp_prepareAmountName)
    TextView prepayAccountName;

    @BindView(R.id.navbar_back_btn)
    TextView mBackBtn;
    @BindView(R.id.id_img_sign)
    ImageView sign;
    @BindView(R.id.tv_bill_no)
    TextView mBillNo;
    @BindView(R.id.tv_create_bill_time)
    TextView mCreateBillTime;
    @BindView(R.id.et_amountCollected)
    EditText amountCollected;
    @BindView(R.id.et_remark)
    EditText remark;
    @BindView(R.id.navbar_right_btn)
    TextView mRightBtn;
    @BindView(R.id.seCustomer)
    TextView seCustomer;

    @BindView(R.id.tv_pay_way_more)
    TextView tvPayWayMore;
    @BindView(R.id.et_pay_discount)
    EditText etPayDiscount;
    @BindView(R.id.et_pay_debt)
    EditText etPayDebt;
    @BindView(R.id.ll_pay_discount)
    LinearLayout llPayDiscount;
    @BindView(R.id.ll_pay_debt)
    LinearLayout llPayDebt;
    @BindView(R.id.ll_pay_account_cash)
    LinearLayout llPayAccountCash;
    @BindView(R.id.ll_pay_account_bank)
    LinearLayout llPayAccountBank;
    @BindView(R.id.ll_pay_account_other)
    LinearLayout llPayAccountOther;
    @BindView(R.id.tv_pay_cash_name)
    TextView tvPayAccountCashName;
    @BindView(R.id.et_pay_cash)
    EditText etPayCash;
    @BindView(R.id.tv_pay_account_bank_name)
    TextView tvPayAccountBankName;
    @BindView(R.id.et_pay_account_bank)
    EditText etPayAccountBank;
    @BindView(R.id.et_pay_account_other)
    EditText etPayAccountOther;
    @BindView(R.id.tv_pay_account_other_name)
    TextView tvPayAccountOtherName;

    /**
     * Input field inside the reversal dialog. showRedRemark reassigns it each time it runs, and
     * doRedRemark reads it, so doRedRemark depends on showRedRemark having run first.
     */
    private InputEditText redRemark;
    /**
     * The plain reverse menu item sets this to false and reverse-and-edit sets it to true.
     * redDashHandler reads it after a successful reversal to decide between opening a copied draft
     * and only showing the message.
     */
    private boolean isDoRedMod = false;

    /**
     * Receives the outcome of mPresenter.redDash. Loading is hidden for every message before the
     * result code is checked.
     */
    @SuppressLint("HandlerLeak")
    private Handler redDashHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String info = bundle.getString("info");
            hideLoading();
            // Any code other than REDBILLBYID_OK counts as failure, and the bundle's "info" text
            // is shown as is.
            if (msg.what != SaleBillService.REDBILLBYID_OK) {
                showToast(info);
            } else {
                // The presenter's reversal flag is updated before the optional copy and before
                // finishThis, and it is updated on both success branches.
                mPresenter.updateRedFlag();
                if (PayAdvanceActivity.this.isDoRedMod) {
                    copyOnRedDashed();
                } else {
                    showToast(info);
                }
                // The screen closes on every success. In edit mode the draft screen was already
                // started by copyOnRedDashed, so it opens as this one closes.
                finishThis();
            }
        }
    };
    /**
     * Assigned only in onCreate, from fromType. The early-return paths there finish the screen
     * before it is assigned.
     */
    private PayAdvanceContract.PresenterInterface mPresenter;
    /**
     * Created lazily on the first tap of the more button and reused after that. onDestroy
     * dismisses it if it is still showing.
     */
    private TitlePopup titlePopup;
    /**
     * One handler serves both the remark dialog and the server check. It passes itself to
     * checkCanRedDash, so the CHECK_CAN_RED_* answers come back here.
     */
    @SuppressLint("HandlerLeak")
    private Handler redRemarkHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showLoading();
                    // Loading stays on through the check. It is hidden on a network error or a
                    // negative answer, and on a positive answer doRedRemark keeps it on.
                    SaleBillService.getInstance().checkCanRedDash(mPresenter.getBillId(), Constants.BillType.PAY_ADVANCE.getValue(),
                            redRemarkHandler);
                    break;
                case SaleBillService.CHECK_CAN_RED_ERROR:
                    hideLoading();
                    showToast(R.string.msg_net_iserr);
                    break;
                case SaleBillService.CHECK_CAN_RED_OK:
                    // When the check says no, its info text is still offered in a confirm dialog,
                    // and the user can go ahead with the reversal anyway.
                    ResultRsp resultRsp = (ResultRsp) msg.obj;
                    if (resultRsp.isResult()) {
                        doRedRemark();
                    } else {
                        hideLoading();
                        showConfirmRedRemarkDialog(resultRsp.getInfo());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The dialog that wraps redRemark. It is dismissed by showConfirmRedRemarkDialog, or by
     * doRedRemark once the request has gone out.
     */
    private AlertDialog redDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind looks views up in the content view, so the layout must be set before
        // the bind call.
        setContentView(R.layout.activity_pay_advance);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        setmNameForMobclickAgent(getString(R.string.label_paid_advanced_order));
        setNavTitle(R.string.label_paid_advanced_order);

        if (null == getIntent()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // Missing extras default to fromType 1 and id -1. For example, gotoDraftActivity sends
        // only fromType 1, so the local presenter gets billId -1.
        int fromType = intent.getIntExtra("fromType", 1);
        Long billId = intent.getLongExtra("lid", -1);
        // 1 and 2 share the local presenter and 3 uses the server one. Any other value logs an
        // error and closes the screen.
        if (fromType == 1 || fromType == 2) {
            mPresenter = new PayAdvanceLocalPresenter(this, billId);
        } else if (fromType == 3) {
            mPresenter = new PayAdvanceServerPresenter(this, billId);
        } else {
            Log.e(TAG, "Error! Unknown fromType=" + fromType);
            finish();
            return;
        }
        // The bill is set up first. Only after that does a visit launch apply the currently signed
        // customer from AppCache, as if the user had picked it.
        mPresenter.initBill();
        if (intent.getBooleanExtra("isFromVisit", false)) {
            mPresenter.onSelectCustomer(String.valueOf(AppCache.getInstance().getCurSignedCustomerId()),
                    AppCache.getInstance().getCurSignedCustomerName());
        }
    }

    /**
     * Ignored on read-only bills. The chosen customer comes back through onActivityResult under
     * CUSTOMER_REQUESTCODE.
     */
    @OnClick(R.id.seCustomer)
    public void onSelectCustomerClick() {
        if (!mPresenter.canModify()) {
            return;
        }
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
    }


    /**
     * 提交按钮操作
     */
    @OnClick(R.id.navbar_right_btn)
    public void onRightBtnClick() {
        // Read-only bills and no network both stop here. The six amounts go in a fixed order:
        // collected, discount, debt, cash, bank, other. The remark is sent later, by
        // showSubmitNoticeDialog.
        if (!mPresenter.canModify()) {
            return;
        }
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            return;
        }

        mPresenter.onSubmitClick(
                amountCollected.getText().toString(),
                etPayDiscount.getText().toString(),
                etPayDebt.getText().toString(),
                etPayCash.getText().toString(),
                etPayAccountBank.getText().toString(),
                etPayAccountOther.getText().toString());
    }

    @OnClick(R.id.sp_prepareAmountName)
    public void onSelectPreAmountClick() {
        if (!mPresenter.canModify()) {
            return;
        }
        // Request code 100 pairs with the case-100 branch in onActivityResult, which hands the
        // JSON result to onSelectAccount.
        Intent intent = SelectPayAccountsActivity.getSelectaPayAccountIntent(this, "TYPE_SELECT_PRE", false);
        startActivityForResult(intent, 100);
    }

    /**
     * Shows the reversed stamp only when the red flag is exactly 1. Otherwise the stamp set
     * earlier is left as it is.
     */
    private void setState() {
        if (mPresenter.getRedFlag() == 1) {
            sign.setImageResource(R.drawable.icon_red_dashed);
            sign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Menu items are matched by comparing their title text with string resources, so the
     * presenter's action list must use those same strings.
     */
    @Override
    public void onItemClick(ActionItem item, int position) {
        if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
            //清空本地所有数据
            if (!mPresenter.canModify()) {
                return;
            }
            // clearData asks for confirmation before anything is cleared.
            clearData();
        } else if (item.mTitle.equals(getString(R.string.text_print))) {
            //打印
            startPrintBill(false);
        } else if (item.mTitle.equals(getString(R.string.text_red))) {
            //冲销
            isDoRedMod = false;
            // Plain reversal: once it succeeds, redDashHandler only shows the message and closes.
            showRedRemark(redRemarkHandler);
        } else if (item.mTitle.equals(getString(R.string.text_red_mod))) {
            //冲销编辑模式
            if (mPresenter.hasDraft()) {
                showToast(R.string.error_copy_draft);
                return;
            }

            isDoRedMod = true;
            showRedRemark(redRemarkHandler);
        } else if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {
            //复制新建
            copyOnRedDashed();
            finishThis();
        } else if (item.mTitle.equals(getString(R.string.text_delete))) {
            //删除
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        // mPresenter.deleteBill runs only when the dialog is confirmed.
        DialogHelper.showDialog(this, getString(R.string.suer_to_delete_bill), view -> mPresenter.deleteBill());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup that is still showing when the activity is destroyed would leak its window, so
        // it is dismissed here.
        if (titlePopup != null && titlePopup.isShowing()) {
            titlePopup.dismiss();
        }
    }

    @Override
    public void showTips(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showTips(int msgId) {
        showToast(msgId);
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void showGetBillFail(String tipsMsg) {
        // Falls back to the generic network-error message when the presenter gives no text.
        if (StringUtils.isNotEmpty(tipsMsg)) {
            showToast(tipsMsg);
        } else {
            showToast(R.string.msg_net_iserr);
        }
    }

    /**
     * Fills the form with a bill loaded from the server. Read-only bills get the unaudited stamp
     * when approveFlag is 0; otherwise they get the approved stamp and their zero-amount rows are
     * hidden. Editable bills show the stamp and the audit label on the right button only to users
     * who have approve rights. The early return leaves the right button's text unchanged.
     */
    @Override
    public void getPayAdvanceBillSuc(PayAdvance payAdvance) {
        updatePayAdvanceData(payAdvance);
        initRightMoreBtn();
        if (!mPresenter.canModify()) {
            updateViewReadOnly();
            sign.setVisibility(View.VISIBLE);
            if (payAdvance.getApproveFlag() == 0) {
                sign.setImageResource(R.drawable.icon_unaudit);
            } else {
                sign.setImageResource(R.drawable.icon_aduding);
                hideEmptyAmountUi(payAdvance);
            }
        } else {
            // 审核
            sign.setImageResource(R.drawable.icon_unaudit);
            if (!RightManger.getInstance().hasApproveRight((Constants.BillType.PAY_ADVANCE.getValue()))) {
                sign.setVisibility(View.GONE);
                return;
            }

            mRightBtn.setText(R.string.text_audioing);
            sign.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyAmountUi(PayAdvance payAdvance) {
        // A row is hidden when its amount is null or zero. For example, cash 0 with bank 50 hides
        // the cash row and keeps the bank row.
        if (payAdvance.getCashAmount() == null || payAdvance.getCashAmount().doubleValue() == 0) {
            llPayAccountCash.setVisibility(View.GONE);
        }
        if (payAdvance.getBankAmount() == null || payAdvance.getBankAmount().doubleValue() == 0) {
            llPayAccountBank.setVisibility(View.GONE);
        }
        if (payAdvance.getOtherAmount() == null || payAdvance.getOtherAmount().doubleValue() == 0) {
            llPayAccountOther.setVisibility(View.GONE);
        }
        if (payAdvance.getDiscountAmount() == null || payAdvance.getDiscountAmount().doubleValue() == 0) {
            llPayDiscount.setVisibility(View.GONE);
        }
        if (payAdvance.getNowLeftAmount() == null || payAdvance.getNowLeftAmount().doubleValue() == 0) {
            llPayDebt.setVisibility(View.GONE);
        }
    }

    /**
     * The more button is shown only when the presenter offers at least one action.
     */
    private void initRightMoreBtn() {
        List<ActionItem> list = mPresenter.getShowActionList();
        if (null == list || list.isEmpty()) {
            rightMore.setVisibility(View.GONE);
        } else {
            rightMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initLocalBill(PayAdvance payAdvance) {
        // A null bill closes the screen before any view is touched.
        if (payAdvance == null) {
            finish();
            return;
        }
        initRightMoreBtn();
        mBackBtn.setVisibility(View.VISIBLE);

        // An editable draft shows no stamp and a submit button. Anything else is locked, stamped
        // as submitted, and setState may then replace that stamp with the reversed one.
        if (mPresenter.canModify()) {
            sign.setVisibility(View.GONE);
            mRightBtn.setText(R.string.text_submit);
        } else {
            sign.setImageResource(R.drawable.icon_submit);
            updateViewReadOnly();
            sign.setVisibility(View.VISIBLE);
            setState();
        }
        // Runs after the stamp state has been set. It ends by rebuilding the payment rows through
        // the presenter.
        updatePayAdvanceData(payAdvance);
    }

    /**
     * Hides the submit button and the more-pay-ways entry, and locks every input field, including
     * the customer and account text views.
     */
    private void updateViewReadOnly() {
        mRightBtn.setVisibility(View.GONE);
        tvPayWayMore.setVisibility(View.GONE);
        ViewUtils.setEditTextReadOnly(seCustomer, true);
        ViewUtils.setEditTextReadOnly(amountCollected, true);
        ViewUtils.setEditTextReadOnly(prepayAccountName, true);
        ViewUtils.setEditTextReadOnly(remark, true);
        ViewUtils.setEditTextReadOnly(etPayCash, true);
        ViewUtils.setEditTextReadOnly(etPayDiscount, true);
        ViewUtils.setEditTextReadOnly(etPayDebt, true);
        ViewUtils.setEditTextReadOnly(etPayAccountBank, true);
        ViewUtils.setEditTextReadOnly(etPayAccountOther, true);
    }

    /**
     * 预付款单的主要布局
     *
     * @param preAdvance 可为草稿状态的数据，亦可为提交至服务器成功的数据
     */
    private void updatePayAdvanceData(PayAdvance preAdvance) {
        mBillNo.setText(preAdvance.getBillNo());
        // Prefers the work time and falls back to the operation time when the work time is empty.
        if (StringUtils.isNotEmpty(preAdvance.getWorkTime())) {
            mCreateBillTime.setText(preAdvance.getWorkTime());
        } else {
            mCreateBillTime.setText(preAdvance.getOperTime());
        }

        // 客户
        if (!isEmpty(preAdvance.getConsumerName())) {
            seCustomer.setText(preAdvance.getConsumerName());
            // The tag carries the customer id alongside the shown name.
            seCustomer.setTag(preAdvance.getConsumerId());
        }

        // isEmpty alone would let a zero amount through as "0", so a separate isZero check keeps
        // zero amounts blank.
        if (!isEmpty(preAdvance.getPrepayAmount()) && !Utils.isZero(preAdvance.getPrepayAmount())) {
            String amount = Utils.doubleTrans(preAdvance.getPrepayAmount());
            amountCollected.setText(amount);
        }


        if (!isEmpty(preAdvance.getPrepayAccountName())) {
            prepayAccountName.setText(preAdvance.getPrepayAccountName().toString());
        }

        // remark
        if (!isEmpty(preAdvance.getRemark())) {
            remark.setText(preAdvance.getRemark());
        }

        // The presenter decides whether the discount row is shown. A zero discount leaves its
        // field blank.
        if (mPresenter.isShowDisAccount()) {
            llPayDiscount.setVisibility(View.VISIBLE);
            if (preAdvance.getDiscountAmount() != null && !Utils.isZero(preAdvance.getDiscountAmount())) {
                String amount = Utils.doubleTrans(preAdvance.getDiscountAmount());
                etPayDiscount.setText(amount);

            }
        } else {
            llPayDiscount.setVisibility(View.GONE);
        }
        //根据单据类型，显示是否可以选择欠款方式
        if (preAdvance.getState() != null && preAdvance.getState() == 0) {
            //草稿的单据，根据后台配置的参数(role.isAllowConsumerPrepayBillDebt)判断是否可以结欠款
            if (AppCache.getRole().isAllowConsumerPrepayBillDebt()) {
                llPayDebt.setVisibility(View.VISIBLE);
                if (preAdvance.getNowLeftAmount() != null && !Utils.isZero(preAdvance.getNowLeftAmount())) {
                    String amount = Utils.doubleTrans(preAdvance.getNowLeftAmount());
                    etPayDebt.setText(amount);
                }
            } else {
                llPayDebt.setVisibility(View.GONE);
            }
        } else {
            if (preAdvance.getNowLeftAmount() != null && !Utils.isZero(preAdvance.getNowLeftAmount())) {
                llPayDebt.setVisibility(View.VISIBLE);
                String amount = Utils.doubleTrans(preAdvance.getNowLeftAmount());
                etPayDebt.setText(amount);
            } else {
                llPayDebt.setVisibility(View.GONE);
            }
        }

        // The amount-range helper is applied to the collected amount and to the bank, other, cash
        // and discount fields.
        ViewUtils.setAmountRange(amountCollected);
        ViewUtils.setAmountRange(etPayAccountBank);
        ViewUtils.setAmountRange(etPayAccountOther);
        ViewUtils.setAmountRange(etPayCash);
        ViewUtils.setAmountRange(etPayDiscount);

        // The rows must be cleared before the presenter refills them. In the reverse order,
        // clearPayMethod would wipe the accounts that updateAccounts had just added.
        clearPayMethod();
        mPresenter.updateAccounts();
    }

    @Override
    public void updateConsumerText(String customerId, String customerName) {
        seCustomer.setText(customerName);
        seCustomer.setTag(customerId);
        prepayAccountName.setText("");
    }

    @Override
    public boolean updateLastAccountName(String accountName) {
        if (StringUtils.isNotEmpty(accountName)) {
            if (StringUtils.isEmpty(prepayAccountName.getText())) {
                prepayAccountName.setText(accountName);
                return true;
            }
        }

        return false;
    }

    @Override
    public void setPrePayAccountName(String accountName) {
        prepayAccountName.setText(accountName);
    }

    @Override
    public void clearPayMethod() {
        llPayAccountCash.setVisibility(View.GONE);
        llPayAccountBank.setVisibility(View.GONE);
        llPayAccountOther.setVisibility(View.GONE);

        tvPayAccountCashName.setText("");
        tvPayAccountOtherName.setText("");
        tvPayAccountBankName.setText("");

        etPayCash.setText("");
        etPayAccountBank.setText("");
        etPayAccountOther.setText("");
    }

    @Override
    public void addCashPayMethod(String accountName) {
        llPayAccountCash.setVisibility(View.VISIBLE);
        tvPayAccountCashName.setText(accountName);
    }

    @Override
    public void addBankPayMethod(String accountName) {
        llPayAccountBank.setVisibility(View.VISIBLE);
        tvPayAccountBankName.setText(accountName);
    }

    @Override
    public void addOtherPayMethod(String accountName) {
        llPayAccountOther.setVisibility(View.VISIBLE);
        tvPayAccountOtherName.setText(accountName);
    }

    @Override
    public void showSubmitNoticeDialog() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        DialogHelper.showDialog(this, getString(R.string.msg_mess_submit_data), new DialogChooseView.ClickListener() {

            @Override
            public void onClick(DialogChooseView view) {
                mPresenter.submitBill(
                        amountCollected.getText().toString(),
                        etPayDiscount.getText().toString(),
                        etPayDebt.getText().toString(),
                        etPayCash.getText().toString(),
                        etPayAccountBank.getText().toString(),
                        etPayAccountOther.getText().toString(),
                        remark.getText().toString());
            }
        });
    }

    /**
     * 上传成功
     */
    @Override
    public void uploadBillSuc() {
    }


    @Override
    public void startLocation() {
        requestLocation();
    }

    @Override
    public void uploadBillFail(String falseTips) {
        if (StringUtils.isEmpty(falseTips)) {
            showToast(R.string.msg_net_iserr);
        } else {
            showToast(falseTips);
        }
    }

    @Override
    public void startPrintBill(boolean isNeedFinish) {
        PayAdvancePrintManager printManager = new PayAdvancePrintManager(this, mPresenter.getPayAdvanceBill());
        printManager.setOnPrintFinishedListener(new AbsPrintManager.OnPrintFinishedListener() {
            @Override
            public void onPrintFinished() {
                if (isNeedFinish) {
                    finishThis();
                }
            }
        });
        printManager.startPrint();
    }

    @Override
    public void startNewActivity(int requestCoder, Object data) {
    }

    @Override
    public void startNewActivityForResult(Object data) {
    }

    @Override
    public void updateCashAccountItem(String curAccountName, String accountAmount) {
        llPayAccountCash.setVisibility(View.VISIBLE);
        etPayCash.setText(accountAmount);
        tvPayAccountCashName.setText(curAccountName);
    }

    @Override
    public void updateBankAccountItem(String curAccountName, String accountAmount) {
        // An empty amount leaves the bank field's current text in place. The other account, below,
        // is always overwritten.
        if (!StringUtils.isEmpty(accountAmount)) {
            etPayAccountBank.setText(accountAmount);
        }
        tvPayAccountBankName.setText(curAccountName);
        llPayAccountBank.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateOtherAccountItem(String curAccountName, String accountAmount) {
        etPayAccountOther.setText(accountAmount);
        tvPayAccountOtherName.setText(curAccountName);
        llPayAccountOther.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClearbillSuc(PayAdvance payAdvance) {
        if (payAdvance == null) {
            return;
        }
        etPayDiscount.setText("");
        etPayCash.setText("");
        etPayDebt.setText("");
        etPayAccountBank.setText("");
        etPayAccountOther.setText("");

        mBillNo.setText(payAdvance.getBillNo());
        mCreateBillTime.setText(payAdvance.getOperTime());
        seCustomer.setText(null);
        seCustomer.setTag(null);
        amountCollected.setText(null);
        remark.setText(null);

        prepayAccountName.setText(null);


    }

    /**
     * The presenter reports whether the copy worked. Only on success is a draft screen opened.
     */
    private void copyOnRedDashed() {
        if (mPresenter.copyOnRedDashed()) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }
    }

    private void gotoDraftActivity() {
        // Sends fromType 1 with no id, so the new screen opens a local draft with billId -1.
        Intent intent = new Intent(this, PayAdvanceActivity.class);
        intent.putExtra("fromType", 1);
        startActivity(intent);
    }

    private void showRedRemark(Handler handler) {
        // The input view is inflated fresh on each call, and the handler is passed to the dialog
        // so its messages reach redRemarkHandler.
        View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = (InputEditText) view.findViewById(R.id.et_num);
        redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark), "", view,
                66, handler);
    }

    private void showConfirmRedRemarkDialog(String msg) {
        // The remark dialog is closed before the warning appears. redRemark still points at its
        // input, so doRedRemark can read the text later.
        redDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(msg);
        builder.setNegativeButton(R.string.text_cancel, null);
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming skips the server's refusal and goes on to validate and send the
                // remark.
                doRedRemark();
            }
        });
        builder.create().show();
    }

    private void doRedRemark() {
        showLoading();
        // The remark is validated first. On failure loading is hidden and the remark dialog stays
        // open for correction.
        if (!SaleBillService.getInstance().isRedRemark(redRemark, this)) {
            hideLoading();
            return;
        }
        String remark = redRemark.getText().toString();
        // redDashHandler receives the outcome. The dialog is dismissed only after the request has
        // been handed to the presenter.
        mPresenter.redDash(remark, redDashHandler);
        redDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                //选择收款方式
                if (data != null) {
                    // The selection screen's JSON string is passed to the presenter unparsed.
                    String selectedCashIdJson = data.getStringExtra("selectedIdJson");
                    mPresenter.onSelectPayMethod(selectedCashIdJson);
                }
                break;
            case 100:
                //选择预收款账户
                if (data != null) {
                    String selectedCashIdJson = data.getStringExtra("selectedIdJson");
                    mPresenter.onSelectAccount(selectedCashIdJson);
                }
                break;
            case Constants.CUSTOMER_REQUESTCODE:
                //选择客户
                if (null != data) {
                    String customerId = data.getStringExtra("id");
                    String customerName = data.getStringExtra("name");
                    mPresenter.onSelectCustomer(customerId, customerName);
                }
                break;
            // REQUEST_ENABLE_BT with RESULT_OK prints the bill and closes the screen once printing ends. Any
            // other result closes the screen at once.
            case PrintSettingManager.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    showProgressDialog();
                    startPrintBill(true);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the draft before closing. super.onBackPressed is never called, so finish is the
        // only exit taken here.
        keepData();
        finish();
    }

    private void keepData() {
        // Only editable bills are saved. Read-only bills leave the presenter's data untouched.
        if (mPresenter.canModify()) {
            mPresenter.keepToData(amountCollected.getText().toString(),
                    etPayDiscount.getText().toString(), etPayDebt.getText().toString(),
                    etPayCash.getText().toString(),
                    etPayAccountBank.getText().toString(),
                    etPayAccountOther.getText().toString(),
                    remark.getText().toString());
        }
    }

    @Override
    public void finish() {
        // Every close, whatever the path, returns result code 22 with an empty intent. The slide
        // animation is set after super.finish so that it replaces the default exit transition.
        setResult(22, new Intent());
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @OnClick(R.id.navbar_back_btn)
    public void onBackClick(View view) {
        // Same save-then-close path as the system back key, and it also hides the keyboard.
        keepData();
        KeyBoardUtils.closeKeybord(view, this);
        finish();
    }

    @OnClick(R.id.navbar_right_more_btn)
    public void onMoreBtnClick(View view) {
        KeyBoardUtils.closeKeybord(view, this);
        // The list is fetched again on each tap and the popup's actions are rebuilt, so they
        // follow the bill's current state.
        List<ActionItem> list = mPresenter.getShowActionList();
        if (null == list || list.isEmpty()) {
            return;
        }
        if (titlePopup == null) {
            titlePopup = new TitlePopup(PayAdvanceActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            titlePopup.cleanAction();
        }

        titlePopup.addAllAction(list);
        titlePopup.setItemOnClickListener(this);
        titlePopup.show(view, 10);
    }

    @OnClick(R.id.tv_pay_way_more)
    public void onMorePayMethodClick(View view) {
        KeyBoardUtils.closeKeybord(view, this);
        // Same selection screen as the prepay account picker, but with an empty type string. Its
        // result returns under request code 101.
        Intent intent = SelectPayAccountsActivity.getSelectaPayAccountIntent(this, "", false);
        startActivityForResult(intent, 101);
    }

    private boolean isEmpty(Object o) {
        // Tests the string form, so a numeric 0 is not empty. For example, 0.0 gives "0.0", which
        // is why amounts also go through Utils.isZero.
        return o == null || o.toString().length() == 0;
    }

    /**
     * 清空这一单
     */
    private void clearData() {
        // mPresenter.clearBill runs only after the user confirms the dialog.
        DialogHelper.showDialog(this, getString(R.string.msg_clear_salebill), view -> {
            mPresenter.clearBill();
        });
    }

}
