/*
 * Runs the screen logic for an advance-payment bill held in mPayAdvance, which this class reads
 * and fills but never assigns itself. The constructor reads the role's discount rights and opens
 * the DAOs. Selection callbacks write the customer, the prepay account and up to three payment
 * accounts onto the bill and mirror them on the view. onSubmitClick validates the amounts and only
 * asks the view for confirmation; submitBill then copies the parsed inputs onto the bill. Other
 * methods copy the bill into a new draft, delete it on the server, red-dash it through
 * SaleBillService, and build menu actions gated by rights.
 */
package com.calnoren.saas.mvp.bill.payadvance;

import android.content.Context;
import android.os.Handler;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.DataTempDao;
import com.calnoren.saas.dao.PayAdvanceDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.Role;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ActionItem;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Most methods dereference mPayAdvance without a null check, so it must be set before any
 * selection, submit or account callback reaches this presenter.
 */
public abstract class AbstractPayAdvancePresenter implements PayAdvanceContract.PresenterInterface {
    /**
     * Shared bill state: every selection and submit step writes into this one object, and
     * getPayAdvanceBill hands out this same instance.
     */
    protected PayAdvance mPayAdvance;

    /**
     * Stays true when AppCache has no role, so discount entry is then allowed and uncapped.
     */
    protected boolean isDiscountEnabled = true;
    /**
     * A value of -1 means no cap: checkDisAmountSuc skips the limit comparison when it equals -1,
     * and a null value makes it skip all discount validation.
     */
    protected Double maxDiscountAmount = -1D;

    // dao
    protected PayAdvanceDao payAdvanceDao = null;
    protected AccountDao accountDao;
    private DataTempDao dataTempDao;
    protected GeneralSeq generalSeq;

    // view
    private PayAdvanceContract.View mView;

    // account
    protected Account cashAccount;
    protected List<ActionItem> mActionItemList;

    /**
     * Discount rights are read once here, so a role change after construction is not seen by this
     * presenter.
     */
    public AbstractPayAdvancePresenter(PayAdvanceContract.View view) {
        this.mView = view;

        // 是否开放折扣
        Role role = AppCache.getRole();
        if (role != null) {
            // Discount is enabled only when allowdiscount is exactly 1; null or any other value
            // disables it.
            isDiscountEnabled = (null == role.getAllowdiscount() || role.getAllowdiscount() != 1) ? false : true;

            if (isDiscountEnabled) {
                // The role's cap may be null, which later turns off discount validation entirely
                // rather than blocking it.
                maxDiscountAmount = AppCache.getRole().getMaxdiscountamount();
            }
        }

        initDao();
    }

    private void initDao() {
        payAdvanceDao = DaoSessionUtil.getDaoSession().getPayAdvanceDao();
        accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
        dataTempDao = DaoSessionUtil.getDaoSession().getDataTempDao();

        // 单据流水号
        generalSeq = GeneralSeq.getInstance();

        // Cached once at construction; updateCashId and updateAccounts query the DAO again for the
        // default cash account instead of reading this field.
        cashAccount = accountDao.getCashDefaultAccount();
    }

    /**
     * Resolves the stored frequent payment account ids in the order dataTempDao returns them,
     * dropping ids with no stored account and accounts whose state is not 0, so updateAccounts can
     * take the first entry as the best candidate.
     */
    private List<Account> getTop_PayAccount() {
        List<Account> list = new ArrayList<Account>();

        List<Long> ids = dataTempDao.getTop_payAccount();
        for (Long accountId : ids) {
            Account account = accountDao.load(accountId);
            if (account != null) {
                if (account.getState() == 0) {
                    list.add(account);
                }
            }
        }

        return list;
    }

    @Override
    public boolean isDisAcountOpen() {
        return isDiscountEnabled;
    }

    /**
     * An empty consumer id is ignored. Otherwise the id and name are stored and shown, then the
     * server is asked for this customer's last prepay account, which may replace the current
     * prepay account once the reply arrives.
     */
    @Override
    public void onSelectCustomer(String consumerId, String consumerName) {
        if (StringUtils.isNotEmpty(consumerId)) {
            mPayAdvance.setConsumerId(Utils.parseLong(consumerId));
            mPayAdvance.setConsumerName(consumerName);

            mView.updateConsumerText(consumerId, consumerName);

            getLastUserPrepayAccount();
        }
    }

    @Override
    public void onSelectAccount(String jsonSelectedAccountIds) {
        if (StringUtils.isEmpty(jsonSelectedAccountIds)) {
            return;
        }

        Gson gson = new Gson();
        Type listType = new TypeToken<List<Long>>() {
        }.getType();
        List<Long> accountIds = gson.fromJson(jsonSelectedAccountIds, listType);
        List<Account> accounts = accountDao.getPayAccounts(accountIds);
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        mPayAdvance.setPrepayAccountId(accounts.get(0).getId());
        mPayAdvance.setPrepayAccountName(accounts.get(0).getName());

        mView.setPrePayAccountName(accounts.get(0).getName());
    }

    @Override
    public void onSelectPayMethod(String jsonSelectedAccountIds) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Long>>() {
        }.getType();
        List<Long> accountIds = gson.fromJson(jsonSelectedAccountIds, listType);
        List<Account> accounts = accountDao.getPayAccounts(accountIds);
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        clearPayMethod();
        mView.clearPayMethod();

        // Amounts are shown blank because clearPayMethod has just wiped them; bank and other
        // accounts are also recorded as frequent accounts, cash accounts are not.
        for (Account account : accounts) {
            if (account.getType().equals("c")) {
                mPayAdvance.setCashAccountId(account.getId());

                mView.updateCashAccountItem(account.getName(), "");
            } else if (account.getType().equals("b")) {
                mPayAdvance.setBankAccountId(account.getId());
                mPayAdvance.setBankAccountName(account.getName());

                // 存为经常账户
                dataTempDao.setTop_payAccount(account);

                mView.updateBankAccountItem(account.getName(), "");
            } else if (account.getType().equals("o")) {
                mPayAdvance.setOtherAccountId(account.getId());
                mPayAdvance.setOtherAccountName(account.getName());

                // 存为经常账户
                dataTempDao.setTop_payAccount(account);

                mView.updateOtherAccountItem(account.getName(), "");
            }
        }
    }

    @Override
    public void onSubmitClick(String prepayAmount, String discountAmount, String debtAmount, String cashAmount, String bankAmount, String otherAmount) {
        // 检测金额
        if (!checkPrePayAmount(prepayAmount, discountAmount, debtAmount, cashAmount, bankAmount, otherAmount)) {
            return;
        }

        mView.showSubmitNoticeDialog();
    }

    @Override
    public void submitBill(String prepayAmount, String discountAmount, String debtAmount, String cashAmount, String bankAmount, String otherAmount, String remark) {
        // 设置数据
        setPayAdvanced(prepayAmount, discountAmount, debtAmount, cashAmount, bankAmount, otherAmount, remark);
    }

    /**
     * 处理数据
     */
    private void setPayAdvanced(String prepayAmount, String discountAmount, String debtAmount, String cashAmount, String bankAmount, String otherAmount, String remark) {
        if (StringUtils.isEmpty(prepayAmount) || !Utils.isNumber(prepayAmount)) {
            mPayAdvance.setPrepayAmount(0.0);
        } else {
            mPayAdvance.setPrepayAmount(NumberUtils.parseDouble(prepayAmount));
        }

        if (StringUtils.isEmpty(discountAmount) || !Utils.isNumber(discountAmount)) {
            mPayAdvance.setDiscountAmount(null);
        } else {
            mPayAdvance.setDiscountAmount(NumberUtils.parseDouble(discountAmount));
        }

        // Debt text is dropped whenever the role disallows prepay-bill debt, even if the field
        // held a number.
        if (AppCache.getRole().isAllowConsumerPrepayBillDebt()) {
            if (StringUtils.isEmpty(debtAmount) || !Utils.isNumber(debtAmount)) {
                mPayAdvance.setNowLeftAmount(null);
            } else {
                mPayAdvance.setNowLeftAmount(NumberUtils.parseDouble(debtAmount));
            }

        } else {
            mPayAdvance.setNowLeftAmount(null);
        }

        double cashAmountDouble = 0;
        if (StringUtils.isEmpty(cashAmount) || !Utils.isNumber(cashAmount)) {
            mPayAdvance.setCashAmount(null);
            mPayAdvance.setCashAccountId(null);
        } else {
            cashAmountDouble = NumberUtils.parseDouble(cashAmount);
            mPayAdvance.setCashAmount(cashAmountDouble);

            // A cash amount with no cash account picked falls back to the default cash account, so
            // cash never ends up with an amount but no account.
            Long cashAccountId = updateCashId(mPayAdvance.getCashAccountId());
            mPayAdvance.setCashAccountId(cashAccountId);
        }

        double bankAmountDouble = 0;
        if (StringUtils.isEmpty(bankAmount) || !Utils.isNumber(bankAmount)) {
            mPayAdvance.setBankAmount(null);
            mPayAdvance.setBankAccountId(null);
        } else {
            bankAmountDouble = NumberUtils.parseDouble(bankAmount);
            mPayAdvance.setBankAmount(bankAmountDouble);
        }

        double otherAmountDouble = 0;
        if (StringUtils.isEmpty(otherAmount) || !Utils.isNumber(otherAmount)) {
            mPayAdvance.setOtherAmount(null);
            mPayAdvance.setOtherAccountId(null);
        } else {
            otherAmountDouble = NumberUtils.parseDouble(otherAmount);
            mPayAdvance.setOtherAmount(otherAmountDouble);
        }

        // Paid amount counts only money actually received: cash 50, bank 30, other blank gives 80,
        // while discount and debt are left out.
        mPayAdvance.setPaidAmount(Utils.addTwoDouble(cashAmountDouble, Utils.addTwoDouble(bankAmountDouble, otherAmountDouble)));

        // 备注说明
        mPayAdvance.setRemark(remark);
    }

    /**
     * Returns the chosen id unchanged, or the default cash account's id when none is set; this
     * relies on getCashDefaultAccount returning an account.
     */
    private Long updateCashId(Long cashID) {
        if (cashID == null) {
            Account account = accountDao.getCashDefaultAccount();
            return account.getId();
        }

        return cashID;
    }

    /**
     * 初始化检测
     */
    private boolean checkPrePayAmount(String prepayAmount, String discountAmount, String debtAmount, String cashAmount, String bankAmount, String otherAmount) {
        if (!isCheckNull()) {
            return false;
        }

        // 预收金额
        if (!checkAmountSuc(prepayAmount)) {
            return false;
        }

        // 折扣金额
        if (!checkDisAmountSuc(discountAmount)) {
            return false;
        }

        // 欠款金额
        if (!AppCache.getRole().isAllowConsumerPrepayBillDebt() && !StringUtils.isEmpty(debtAmount)) {
            ToastUtils.showShort(R.string.msg_bill_nodebt_right);
            return false;
        }

        // 金额是否相等
        double prepayAmountDouble = NumberUtils.parseDouble(prepayAmount);
        double discountAmountDouble = NumberUtils.parseDouble(discountAmount);
        double debtAmountDouble = NumberUtils.parseDouble(debtAmount);
        double cashAmountDouble = NumberUtils.parseDouble(cashAmount);
        double bankAmountDouble = NumberUtils.parseDouble(bankAmount);
        double otherAmountDouble = NumberUtils.parseDouble(otherAmount);

        // The parts are summed as BigDecimal to avoid binary rounding drift before the single
        // comparison below.
        BigDecimal bigDecimal = Utils.toBigDecimal(Double.valueOf(discountAmountDouble));
        bigDecimal = bigDecimal.add(Utils.toBigDecimal(Double.valueOf(debtAmountDouble)));
        bigDecimal = bigDecimal.add(Utils.toBigDecimal(Double.valueOf(cashAmountDouble)));
        bigDecimal = bigDecimal.add(Utils.toBigDecimal(Double.valueOf(bankAmountDouble)));
        bigDecimal = bigDecimal.add(Utils.toBigDecimal(Double.valueOf(otherAmountDouble)));

        // Prepay must equal discount + debt + cash + bank + other exactly: prepay 100 with
        // discount 5, cash 60, bank 35 passes; with bank 30 the sum is 95 and amount_error is
        // shown.
        if (prepayAmountDouble != bigDecimal.doubleValue()) {
            mView.showTips(R.string.amount_error);
            return false;
        }

        return true;
    }

    /**
     * Only ids and amounts are cleared; the bank and other account names stay until a new account
     * of that type is picked.
     */
    private void clearPayMethod() {
        mPayAdvance.setCashAccountId(null);
        mPayAdvance.setBankAccountId(null);
        mPayAdvance.setOtherAccountId(null);
        mPayAdvance.setCashAmount(null);
        mPayAdvance.setBankAmount(null);
        mPayAdvance.setOtherAmount(null);
    }

    /**
     * 获取上次使用的预付账户
     */
    private void getLastUserPrepayAccount() {
        // Loading is hidden on both the error and the response path, so the spinner cannot stay up
        // after the request ends.
        mView.showLoading();

        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("consumerId", String.valueOf(mPayAdvance.getConsumerId()));

        // Posts the consumer id; failures and unsuccessful results are ignored silently, so the
        // current prepay account stays as it is.
        HttpUtils.post(Api.ACTION.GET_LAST_USED_PREPAYACCOUNT, paramsMap,
                new MainCallBack(MainApplication.getContext()) {
                    @Override
                    public void onError(Call call, Exception e) {
                        mView.hideLoading();
                    }

                    @Override
                    public void onResponseBack(ResultRsp resultRsp) {
                        mView.hideLoading();

                        // 解析
                        if (resultRsp.isResult()) {
                            if (resultRsp.getRetData() == null) {
                                return;
                            }

                            if (resultRsp.getRetData() != null) {
                                // Assumes retData arrives as a JSONObject; a missing
                                // lastestAccountId key yields the -1 default, which the check
                                // below treats as no account to apply.
                                JSONObject jsonObject = (JSONObject) resultRsp.getRetData();
                                Long lastAccountId = JsonUtils.getLong(jsonObject, "lastestAccountId", -1L);
                                if (lastAccountId >= 0) {
                                    initPrepayAccount(lastAccountId);
                                }
                            }
                        }
                    }
                });
    }

    // 客户是否为空
    protected boolean isCheckNull() {
        if (StringUtils.isEmpty(mPayAdvance.getConsumerName())) {
            mView.showTips(R.string.msg_salebill_error1);
            return false;
        }

        if (mPayAdvance.getPrepayAccountId() == null || mPayAdvance.getPrepayAccountId() == 0 || StringUtils.isEmpty(mPayAdvance.getPrepayAccountName())) {
            mView.showTips(R.string.msg_salebill_error9);
            return false;
        }

        return true;
    }

    /**
     * 检测预收款金额是否符合规则
     * @param prepayAmount
     */
    protected boolean checkAmountSuc(String prepayAmount) {
        if (StringUtils.isEmpty(prepayAmount)) {
            mView.showTips(R.string.msg_salebill_error11);
            return false;
        }

        if (!Utils.isNumber(prepayAmount)) {
            mView.showTips(R.string.prepay_amount_invalide);
            return false;
        }

        Double amount = NumberUtils.parseDouble(prepayAmount);
        // The range test uses the truncated long value: 9999999999.5 truncates to 9999999999,
        // which is not above 9999999999.99 and passes, while 10000000000 fails.
        if (amount.longValue() > 9999999999.99) {
            mView.showTips(MainApplication.getContext().getString(R.string.prepay_amount_too_big, String.valueOf(9999999999.99)));
            return false;
        }

        if (amount.longValue() < -9999999999.99) {
            mView.showTips(MainApplication.getContext().getString(R.string.prepay_amount_too_small, String.valueOf(-9999999999.99)));
            return false;
        }

        // A zero prepay amount is rejected, so a submitted bill always carries a non-zero amount.
        if (Utils.isZero(amount)) {
            mView.showTips(R.string.prepay_amount_not_zero);
            return false;
        }

        return true;
    }

    /**
     * 检测折扣金额是否有效
     */
    protected boolean checkDisAmountSuc(String discountAmount) {
        if (isDiscountEnabled && null != maxDiscountAmount) {
            if (StringUtils.isEmpty(discountAmount)) {
                return true;
            }

            if (!Utils.isNumber(discountAmount)) {
                mView.showTips(R.string.disamount_invalide);
                return false;
            }

            // 检测折扣大小
            if (!Utils.isTwoDoubleEquals(maxDiscountAmount, -1d)) {
                double disAmount = NumberUtils.parseDouble(discountAmount);
                if (disAmount > maxDiscountAmount) {
                    mView.showTips(R.string.disamount_too_big);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 检测欠款金额
     */
    protected boolean checkDebtAmount(String debtAmount) {
        if (AppCache.getRole().isAllowConsumerPrepayBillDebt()) {
            if (StringUtils.isEmpty(debtAmount)) {
                return true;
            }

            double debtAmountDouble = NumberUtils.parseDouble(debtAmount);
            return SaleBillService.getInstance().checkDebtAmount(String.valueOf(mPayAdvance.getConsumerId()), debtAmountDouble, true);
        }

        return true;
    }

    /**
     * 设置上次使用的预付账户
     */
    private void initPrepayAccount(Long accountId) {
        List<Long> accountIds = new ArrayList<>();
        accountIds.add(accountId);

        List<Account> accounts = accountDao.getPayAccounts(accountIds);
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        Account account = accounts.get(0);
        if (account.getState() == 0 && mView.updateLastAccountName(account.getName())) {
            mPayAdvance.setPrepayAccountId(account.getId());
            mPayAdvance.setPrepayAccountName(account.getName());
        }
    }

    @Override
    public void updateAccounts() {
        // 先判断已经选择过的账户
        List<Account> selectedList = new ArrayList<Account>();

        // 现金账户
        if (mPayAdvance.getCashAccountId() != null && mPayAdvance.getCashAccountId() != 0) {
            // This overload takes one id and returns a single account or null, unlike the list
            // form used elsewhere.
            Account cashAccount = accountDao.getPayAccounts(mPayAdvance.getCashAccountId());
            if (cashAccount != null) {
                cashAccount.setAmount(mPayAdvance.getCashAmount());

                selectedList.add(cashAccount);
            }
        }

        // 银行账户
        if (mPayAdvance.getBankAccountId() != null && mPayAdvance.getBankAccountId() != 0) {
            Account bankAccount = accountDao.getPayAccounts(mPayAdvance.getBankAccountId());
            if (bankAccount != null) {
                bankAccount.setAmount(mPayAdvance.getBankAmount());
                selectedList.add(bankAccount);
            }
        }

        // 其他账户
        if (mPayAdvance.getOtherAccountId() != null && mPayAdvance.getOtherAccountId() != 0) {
            Account otherAccount = accountDao.getPayAccounts(mPayAdvance.getOtherAccountId());
            if (otherAccount != null) {
                otherAccount.setAmount(mPayAdvance.getOtherAmount());
                selectedList.add(otherAccount);
            }
        }

        // 如果没有选择过账户
        if (selectedList.isEmpty()) {
            // The default cash account may be null here; the loop below skips null entries.
            selectedList.add(accountDao.getCashDefaultAccount());

            List<Account> topPayAccountList = getTop_PayAccount();
            if (topPayAccountList != null && !topPayAccountList.isEmpty()) {
                // Only the first frequent account is offered; if it is itself of type c it
                // replaces the default cash account in the cash slot, because it is processed
                // later.
                selectedList.add(topPayAccountList.get(0));
            }
        }

        if (!selectedList.isEmpty()) {
            for (Account account : selectedList) {
                if (account == null) {
                    continue;
                }

                if (account.getType().equals("c")) {
                    mPayAdvance.setCashAccountId(account.getId());

                    String amount = "";
                    // A null or zero amount is shown as an empty field rather than as 0.
                    if (mPayAdvance.getCashAmount() != null && !Utils.isZero(mPayAdvance.getCashAmount()))
                        amount = Utils.doubleTrans(mPayAdvance.getCashAmount());

                    mView.updateCashAccountItem(account.getName(), amount);
                } else if (account.getType().equals("b")) {
                    mPayAdvance.setBankAccountId(account.getId());
                    mPayAdvance.setBankAccountName(account.getName());

                    String amount = "";
                    if (mPayAdvance.getBankAmount() != null && !Utils.isZero(mPayAdvance.getBankAmount()))
                        amount = Utils.doubleTrans(mPayAdvance.getBankAmount());

                    mView.updateBankAccountItem(account.getName(), amount);
                } else if (account.getType().equals("o")) {
                    mPayAdvance.setOtherAccountId(account.getId());
                    mPayAdvance.setOtherAccountName(account.getName());

                    String amount = "";
                    if (mPayAdvance.getOtherAmount() != null && !Utils.isZero(mPayAdvance.getOtherAmount()))
                        amount = Utils.doubleTrans(mPayAdvance.getOtherAmount());

                    mView.updateOtherAccountItem(account.getName(), amount);
                }
            }
        }
    }

    /**
     * Null-safe wrapper so resetPayAdvance receives null instead of a failed clone when there is
     * no bill.
     */
    private PayAdvance clonePayAdvance(PayAdvance payAdvance) {
        if (payAdvance == null) {
            return null;
        }

        return payAdvance.clone();
    }

    @Override
    public boolean copyOnRedDashed() {
        if (mPayAdvance == null) {
            return false;
        }

        // 是否已经存在草稿
        if (!hasDraft()) {
            // 清除草稿
            payAdvanceDao.deleteDraft();

            // 复制单据
            PayAdvance newPayAdvance = clonePayAdvance(mPayAdvance);
            resetPayAdvance(newPayAdvance, isDiscountEnabled);

            // 保存
            payAdvanceDao.insert(newPayAdvance);

            return true;
        }

        return false;
    }

    @Override
    public boolean hasDraft() {
        PayAdvance payAdvance = payAdvanceDao.getPayAdvance();
        return !(payAdvance == null || payAdvance.getPrepayAmount() == null || payAdvance.getPrepayAmount() == 0);
    }

    /**
     * Turns the copy into a new draft: id cleared, red flag 0, draft state, current times and
     * user, a new bill number and UUID. Discount and debt are dropped when the current role lacks
     * those rights, so the copy never carries amounts the user could not enter.
     */
    private void resetPayAdvance(PayAdvance newPayAdvance, boolean isDiscountEnable) {
        if (newPayAdvance == null) {
            return;
        }

        // 重置ID
        newPayAdvance.setId(null);

        newPayAdvance.setRedFlag(0L);
        newPayAdvance.setState(Constants.BillState.DRAFT.getValue());
        newPayAdvance.setWorkTime(Utils.getDateTime());
        newPayAdvance.setOperTime(Utils.getDateTime());
        // Requires a logged-in user in AppCache; a null user throws here.
        newPayAdvance.setUid(AppCache.getInstance().getUser().getId());

        // 单据编号
        newPayAdvance.setBillNo(Utils.getBillNo(Constants.BillType.PAY_ADVANCE.getValue()));

        // 唯一标识符
        newPayAdvance.setUuid(Utils.getUUID());

        if (!isDiscountEnable) {
            newPayAdvance.setDiscountAmount(null);
        }

        // 欠款金额
        if (!AppCache.getRole().isAllowConsumerPrepayBillDebt()) {
            newPayAdvance.setNowLeftAmount(null);
        }
    }

    @Override
    public Long getRedFlag() {
        return mPayAdvance.getRedFlag();
    }

    @Override
    public void print() {

    }

    @Override
    public void deleteBill() {
        if (mPayAdvance == null) {
            return;
        }

        // 首先判断是否有删除权限
        if (!RightManger.getInstance().hasDeleteRight(Constants.BillType.PAY_ADVANCE.getValue())) {
            mView.showTips("您没有删除预收款单的权限");
            return;
        }

        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mView.showTips(R.string.msg_net_iserr);
            return;
        }

        mView.showLoading();

        Map<String, String> params = new TreeMap<>();
        params.put("billType", "YS");
        params.put("billId", String.valueOf(mPayAdvance.getId()));
        HttpUtils.post(Api.ACTION.DELETE_BILL, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();

                mView.showTips(R.string.msg_net_iserr);
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                mView.hideLoading();

                // 解析
                if (resultRsp == null) {
                    mView.showTips(R.string.msg_net_iserr);
                } else if (resultRsp.isResult()) {
                    // 删除成功, 关闭当前界面
                    mView.showTips(R.string.delete_bill_suc);
                    mView.exitActivity();
                } else {
                    mView.showTips(resultRsp.getInfo());
                }
            }
        });
    }

    @Override
    public void redDash(String remark, Handler handler) {
        SaleBillService.getInstance().redDash(mPayAdvance.getSerid(), Constants.BillType.PAY_ADVANCE.getValue(), remark, handler);
    }

    @Override
    public void modifyBill() {

    }

    @Override
    public PayAdvance getPayAdvanceBill() {
        return mPayAdvance;
    }

    /**
     * Each add*Action helper appends one item only when the app context exists, a bill is loaded
     * and the right check passes. Print uses PRINT_RIGTHT_ID, the red, copy and red-modify items
     * share RED_DASH, delete uses DELETE, and the clear item has no right check.
     */
    protected void addPrintAction(List<ActionItem> actionItemList) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }

        if (mPayAdvance != null && RightManger.getInstance(context).isButtonRight(PayAdvanceContract.PRINT_RIGTHT_ID, Utils.parseLong("48"))) {
            ActionItem printAction = new ActionItem(context, R.string.text_print, R.drawable.icon_item_print);
            actionItemList.add(printAction);
        }
    }

    protected void addRedAction(List<ActionItem> actionItemList) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }

        if ((mPayAdvance != null) && RightManger.getInstance(context).isButtonRight(PayAdvanceContract.RED_DASH, Utils.parseLong("48"))) {
            ActionItem redAction = new ActionItem(context, R.string.text_red, R.drawable.icon_red);
            actionItemList.add(redAction);
        }
    }

    protected void addCopyAction(List<ActionItem> actionItemList) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }

        // The copy item is gated on the same RED_DASH right as the red item, so both appear or
        // neither does.
        if ((mPayAdvance != null) && (RightManger.getInstance(context).isButtonRight(PayAdvanceContract.RED_DASH, Utils.parseLong("48")))) {
            ActionItem copyAction = new ActionItem(context, context.getString(R.string.lable_copy_menu), R.drawable.icon_redcopy);
            actionItemList.add(copyAction);
        }
    }

    protected void addRedAndCopyAction(List<ActionItem> actionItemList) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }

        if (mPayAdvance != null && RightManger.getInstance(context).isButtonRight(PayAdvanceContract.RED_DASH, Utils.parseLong("48"))) {
            ActionItem copyAction = new ActionItem(context, R.string.text_red_mod, R.drawable.icon_redmod);
            actionItemList.add(copyAction);
        }
    }

    protected void addDeleteAction(List<ActionItem> actionItemList) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }

        if (mPayAdvance != null && RightManger.getInstance(context).isButtonRight(PayAdvanceContract.DELETE, Utils.parseLong("48"))) {
            ActionItem deleteAction = new ActionItem(context, R.string.text_delete, R.drawable.icon_item_delete);
            actionItemList.add(deleteAction);
        }
    }

    protected void addClearAction(List<ActionItem> actionItemList) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }

        // Added for any loaded bill, with no right check, unlike the other actions.
        if (mPayAdvance != null) {
            ActionItem deleteAction = new ActionItem(context, R.string.text_delete_bill, R.drawable.icon_item_delete);
            actionItemList.add(deleteAction);
        }
    }

}
