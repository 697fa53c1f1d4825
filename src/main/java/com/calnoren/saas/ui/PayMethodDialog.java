/*
 * Shows a full-screen payment dialog in which the user types amounts for charge items and for pay
 * accounts, then hands the edited lists to an OnConfirmListener. Rows in the two layouts are
 * rebuilt from currentAmount and currentAccount in list order, so the view at index i always edits
 * the list item at index i. Picking more pay methods opens an activity whose result reloads
 * accounts from the database and carries over typed values. Prepay balances of "pg" accounts come
 * from setConsumerMoreRetData, which also writes them to the database and bounds what can be
 * typed. On confirm, each nonzero account that is not "c" or "pg" has its usage counter raised,
 * and that counter drives which accounts are added when showTopPayMethod was called.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AmountInputFilter;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.DataTempDao;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.pojo.AmountForPay;
import com.calnoren.saas.pojo.ChargePayInfos;
import com.calnoren.saas.pojo.DataTemp;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.ConsumerPrepay;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.LabelInputItemView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayMethodDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Arguments key under which the caller must put a serializable ChargePayInfos before the
     * dialog builds its view.
     */
    public static final String EXTRA_CHARGE_PAY_INFOS = "extra_pay_charge_info";

    private LinearLayout amountLayout;
    private LinearLayout accountLayout;
    private TextView confirmTv;
    private TextView morePayTv;
    private RelativeLayout rootView;
    private TextView mAmountTipView;
    /**
     * Row of the last charge item marked for auto compute; each account row's watcher writes the
     * running total of all account inputs into it.
     */
    private LabelInputItemView mAutoComputeView;

    private OnConfirmListener mListener;

    /**
     * Accounts shown as input rows, in the same order as the children of accountLayout.
     */
    private List<Account> currentAccount = new ArrayList<>();
    /**
     * Customer prepay data from setConsumerMoreRetData; stays null if it is never called, which
     * turns off the prepay range check.
     */
    private SaleBillService.GetConsumerMoreRetData consumerMoreRetData;
    /**
     * Charge items shown as input rows, in the same order as the children of amountLayout.
     */
    private List<AmountForPay> currentAmount = new ArrayList<>();
    //已输入的预收款金额，按账户Id保存
    private final Map<Long, Double> preGiveInputs = new HashMap<>();
    //置顶支付方式表
    private DataTempDao dataTempDao;
    //账户表
    private AccountDao accountDao;
    /**
     * Read only in onCreateView, so showTopPayMethod has to be called before the view is created
     * to have any effect.
     */
    private boolean needShowTopPay = false;//默认不显示

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen style so the clickable dialog_root can span the screen and
        // dismiss the dialog when tapped outside the rows.
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_fragment_pay_methods, container, false);
        // Without ChargePayInfos no views are bound and no rows are built; only the keyboard
        // listener is registered.
        ChargePayInfos infos = (ChargePayInfos)getArguments().getSerializable(EXTRA_CHARGE_PAY_INFOS);
        if(infos != null) {
            TextView titleTv = contentView.findViewById(R.id.label_title_txt);
            TextView amountTv = contentView.findViewById(R.id.title_show_amount_txt);
            titleTv.setText(infos.getTitleLabel());
            amountTv.setText(NumberUtils.formatMin2WithSeparator(infos.getTitleAmount()));

            rootView = contentView.findViewById(R.id.dialog_root);
            rootView.setOnClickListener(this);
            amountLayout = contentView.findViewById(R.id.amounts_layout);
            accountLayout = contentView.findViewById(R.id.accounts_layout);
            mAmountTipView = contentView.findViewById(R.id.amount_tip_for_account_txt);
            confirmTv = contentView.findViewById(R.id.confirm_txt);
            morePayTv = contentView.findViewById(R.id.more_pay_method_tv);
            confirmTv.setOnClickListener(this);
            morePayTv.setOnClickListener(this);

            // Amount rows are built before account rows because refreshAmountLayout sets
            // mAutoComputeView, which refreshAccountLayout needs to attach its sum watchers.
            List<AmountForPay> amounts = infos.getAmounts();
            if(amounts != null && amounts.size()>0) {
                currentAmount = amounts;
                refreshAmountLayout();
            }

            List<Account> accounts = infos.getAccounts();
            if(accounts != null && accounts.size()>0) {
                // The stored top accounts are added only when the single given account has type
                // "c" and showTopPayMethod was called; they are appended to the caller's list
                // itself.
                if (accounts.size() == 1 && "c".equals(accounts.get(0).getType())) {//如果只有现金方式，并且需要提高置顶，那么
                    if (needShowTopPay) {
                        accounts.addAll(getTopPayAccount());
                    }
                }
                currentAccount = accounts;
                // false means "pg" labels are not given their balance suffix on first display.
                refreshAccountLayout(false);
            }
        }

        layoutSlideListener(contentView);//键盘弹起
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode, not requestCode; the selector returns a JSON array of account ids
        // under "selectedIdJson".
        if(Constants.PAY_ACCOUNT_SELECT == resultCode){
            String selectedIdJson = data.getStringExtra("selectedIdJson");
            if(StringUtils.isEmpty(selectedIdJson)) {
                return;
            }
            try {
                List<Long> selectAccountIds = (List<Long>) Utils.jsonToObj(selectedIdJson,new TypeToken<List<Long>>(){}.getType());
                List<Account> selectAccountList = loadAccountsByIds(selectAccountIds);
                //合并列表
                mergeAccounts(selectAccountList);
                currentAccount = selectAccountList;
                refreshAccountLayout(true);
            }catch (JsonParseException e){
                // A malformed JSON result is only logged and the dialog keeps its current
                // accounts.
                Log.e("parse account id list error : " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_pay_method_tv) {
            // The keyboard is closed before opening the selector.
            KeyBoardUtils.closeKeybord(amountLayout,getContext());
            openPayMethodsSelector(consumerMoreRetData);
        } else if (id == R.id.confirm_txt) {
            performanceConfirm();
        } else if (id == R.id.dialog_root) {
            dismiss();
        }
    }

    /**
     * Writes the typed values back into the lists, runs the optional checks, reports the result,
     * records top-pay usage and dismisses. A failed check returns early and leaves the dialog
     * open; with no listener it just dismisses.
     */
    private void performanceConfirm() {
        if(mListener!=null) {
            if (!updateInputValueInList()) {
                return;
            }
            // The intercept check compares the sum of every account amount with the charge amount
            // of the first item marked needCheck, and rejects a negative amount when more than one
            // account is nonzero.
            if (mListener.needIntercept()) {
                AmountForPay amountForCheck = getFirstNeedCheckAmount();
                if (amountForCheck == null) {
                    Log.i("支付弹框：设置需要拦截校验，但是收款列表中没有需要校验的项");
                    return;
                }
                double amount = amountForCheck.getChargeAmount();
                double paidAmount = 0d;
                boolean hasNegativeMoney = false;
                for (Account account : currentAccount) {
                    if (account.getAmount() < 0) {
                        hasNegativeMoney = true;
                    }
                    // Summing through BigDecimal.valueOf avoids binary drift: 30.1 + 20.2 adds up
                    // to 50.3 exactly, so it equals a charge amount of 50.3 under the != test
                    // below.
                    paidAmount = BigDecimal.valueOf(paidAmount).add(BigDecimal.valueOf(account.getAmount())).doubleValue();
                }
                if (paidAmount != amount) {
                    Toast.makeText(MainApplication.getContext(), R.string.tip_for_paid_no_equals_pays, Toast.LENGTH_LONG).show();
                    return;
                }

                List<Account> noZeroAccountList = filterNoMoneyAccount();
                // For example amounts 80 and -10 on two accounts are rejected, while a single
                // account at -10 (others zero) passes.
                if (noZeroAccountList != null && noZeroAccountList.size() > 1&&hasNegativeMoney) {
                    Toast.makeText(MainApplication.getContext(), R.string.tip_multi_pay_method_no_negative_amount, Toast.LENGTH_LONG).show();
                    return;
                }
                KeyBoardUtils.closeKeybord(amountLayout,getContext());
                // Only accounts with a nonzero amount are handed to the listener; setTopPayAccount
                // then counts usage from the same filtered list.
                mListener.onPayResult(currentAmount, noZeroAccountList);
                setTopPayAccount();
            } else {
                KeyBoardUtils.closeKeybord(amountLayout,getContext());
                mListener.onPayResult(currentAmount, filterNoMoneyAccount());
                setTopPayAccount();
            }
        }
        dismiss();
    }

    /**
     * Holds the customer prepay data for the selector and the range check, and at once copies its
     * prepay amounts into the "pg" accounts stored in the database.
     */
    public void setConsumerMoreRetData(SaleBillService.GetConsumerMoreRetData consumerMoreRetData) {
        this.consumerMoreRetData = consumerMoreRetData;
        //更新一下数据库里的数据
        refreshPrePayInDb(this.consumerMoreRetData);
    }

    public void showTopPayMethod() {
        needShowTopPay = true;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    /**
     * Callback the host supplies; needIntercept decides whether performanceConfirm runs the sum
     * and sign checks before calling onPayResult.
     */
    public interface OnConfirmListener {
        /**
         * 给调用方返回本次收款的结果
         * @param charges 收款项目列表
         * @param pays 支付方式列表
         */
        void onPayResult(List<AmountForPay> charges, List<Account> pays);
        boolean needIntercept();//返回true时，回调前先校验支付金额合计是否等于需校验的收款金额
    }

    /**
     * Returns the first item with needCheck set, or null; with null an intercepting confirm logs
     * and stops without dismissing.
     */
    private AmountForPay getFirstNeedCheckAmount() {
        for (AmountForPay amountForPay : currentAmount) {
            if (amountForPay.isNeedCheck()) {
                return amountForPay;
            }
        }
        return null;
    }

    /**
     * 更新输入框中的数据。
     * @return 如果校验通过则返回true
     * */
    private boolean updateInputValueInList() {
        // Each list is synced only when its row count equals its size; on a mismatch that list is
        // skipped and true is still returned.
        int currentAmountCount = currentAmount.size();
        if(amountLayout.getChildCount() == currentAmountCount) {
            for (int i=0; i<currentAmountCount; ++i) {
                LabelInputItemView itemView = (LabelInputItemView)amountLayout.getChildAt(i);
                double amount = itemView.getInput();
                // The first invalid amount shows a toast and stops; items before it have already
                // been written with their new values.
                if(!Utils.isValidAmount(amount)) {
                    Toast.makeText(MainApplication.getContext(), R.string.tip_for_amount, Toast.LENGTH_LONG).show();;
                    return false;
                }
                currentAmount.get(i).setChargeAmount(amount);
            }
        }
        int currentAccountCount = currentAccount.size();
        if(accountLayout.getChildCount() == currentAccountCount) {
            for (int i=0; i<currentAccountCount; ++i) {
                LabelInputItemView itemView = (LabelInputItemView)accountLayout.getChildAt(i);
                double amount = itemView.getInput();
                if(!Utils.isValidAmount(amount)) {
                    Toast.makeText(MainApplication.getContext(), R.string.tip_for_amount, Toast.LENGTH_LONG).show();
                    return false;
                }
                Account accountItem = currentAccount.get(i);
                // A "pg" amount is checked against the customer's prepay balance before it is
                // stored, so a rejected value never reaches the account.
                if ("pg".equals(accountItem.getType())) {
                    if (!checkPreGiveInRange(accountItem.getId(),amount)) {
                        return false;
                    }
                }
                accountItem.setAmount(amount);
            }
        }
        return true;
    }


    /**
     * 累加所有输入框中的数据
     */
    private double getAllInputMoney() {
        // Plain double addition of the current account inputs; returns 0 when the rows and the
        // list differ in count.
        double allInputMoney = 0;
        int currentAccountCount = currentAccount.size();
        if(accountLayout.getChildCount() == currentAccountCount) {
            for (int i=0; i<currentAccountCount; ++i) {
                LabelInputItemView itemView = (LabelInputItemView)accountLayout.getChildAt(i);
                double amount = itemView.getInput();
                allInputMoney += amount;
            }
        }
        return allInputMoney;
    }

    /**
     * 打开支付方式选择器
     * */
    private void openPayMethodsSelector(SaleBillService.GetConsumerMoreRetData consumerMoreRetData) {
        // With no prepay data an empty JSON string is passed to the selector.
        String objToJson="";
        if(consumerMoreRetData != null){
            objToJson = Utils.objToJson(consumerMoreRetData.getAllPrepayList());
        }

        // Asks for an account selector with an empty first argument, at most 4 choices and the
        // prepay list as JSON.
        Intent intent = SelectPayAccountsActivity.getSelectPayAccountIntentWithMaxChooseCount(getContext(),
                "", 4,objToJson);
        if(currentAccount!=null && currentAccount.size()>0) {
            // Passes a new ArrayList holding the current accounts so the selector can mark what is
            // already chosen.
            intent.putExtra("chooseAccount", new ArrayList<>(currentAccount));
        }
        startActivityForResult(intent, Constants.PAY_ACCOUNT_SELECT);
    }

    /**
     * Loads each id through AccountDao, keeping the order of the ids; an empty or null id list
     * gives an empty list.
     */
    private List<Account> loadAccountsByIds(List<Long> selectAccountIds) {
        List<Account> selectAccountList = new ArrayList<>();
        if(selectAccountIds!=null && selectAccountIds.size() > 0) {
            if (accountDao == null) {
                accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
            }
            for(Long id : selectAccountIds) {
                Account account = accountDao.loadById(id);
                selectAccountList.add(account);
            }
        }
        return selectAccountList;
    }

    /**
     * Carries values typed in the old rows over to the newly selected accounts with the same id;
     * accounts new to the list keep the amount loaded from the database. preGiveInputs is cleared
     * first so only "pg" values from this selection survive.
     */
    private void mergeAccounts(List<Account> selectAccountList) {
        preGiveInputs.clear();
        for(Account selectedAccount : selectAccountList) {
            int position = getPositionInList(selectedAccount.getId());
            if (position>=0){
                // The row index equals the list index because refreshAccountLayout adds rows in
                // list order.
                LabelInputItemView itemView = (LabelInputItemView) accountLayout.getChildAt(position);
                if ("pg".equals(selectedAccount.getType())) {
                    preGiveInputs.put(selectedAccount.getId(), itemView.getInput());
                } else {
                    selectedAccount.setAmount(itemView.getInput());
                }
            }
        }
        currentAccount = selectAccountList;
    }

    /**
     * Linear search by id in currentAccount; a null id never matches and -1 means not found.
     */
    private int getPositionInList(Long accountId) {
        int listSize = currentAccount.size();
        for (int i=0;i<listSize;i++){
            if (accountId!=null&&currentAccount.get(i).getId()!=null&&accountId.equals(currentAccount.get(i).getId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新收款大项列表
     * */
    private void refreshAmountLayout() {
        // All rows are recreated from currentAmount, so any typed values not yet written back are
        // lost.
        amountLayout.removeAllViews();
        for(AmountForPay amount : currentAmount) {
            LabelInputItemView lview = new LabelInputItemView(getContext());
            lview.setLabelText(amount.getChargeItem());
            lview.setInputContent(amount.getChargeAmount());
            lview.addInputFilter(new AmountInputFilter());

            // When several items need auto compute, the last one wins.
            if(amount.isNeedAutoCompute()) {
                mAutoComputeView = lview;
            }
            if(amount.isNeedCheck()) {
                // The tip starts with the item's stored amount and is kept in step with its input
                // by the watcher below.
                mAmountTipView.setText(MainApplication.getContext().getString(R.string.tip_amount_for_account_to_pay,
                        NumberUtils.formatMin2WithSeparator(amount.getChargeAmount())));
                lview.addInputWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String inputString = s.toString();
                        // An empty or unparsable input shows 0 in the tip rather than the last
                        // valid value.
                        if(StringUtils.isEmpty(inputString)) {
                            mAmountTipView.setText(MainApplication.getContext().getString(R.string.tip_amount_for_account_to_pay,
                                    NumberUtils.formatMin2WithSeparator(0.0)));
                        } else {
                            try {
                                Double inputValue = Double.valueOf(inputString);
                                mAmountTipView.setText(MainApplication.getContext().getString(R.string.tip_amount_for_account_to_pay,
                                        NumberUtils.formatMin2WithSeparator(inputValue)));
                            }catch (NumberFormatException e) {
                                Log.e("input amount format to number for show error: " + e.getLocalizedMessage());
                                mAmountTipView.setText(MainApplication.getContext().getString(R.string.tip_amount_for_account_to_pay,
                                        NumberUtils.formatMin2WithSeparator(0.0)));
                            }
                        }
                    }
                });
            }
            amountLayout.addView(lview);
        }
    }

    /**
     * Rebuilds one row per account; isSelectPayMethods is true only after the selector returns,
     * when "pg" labels get their balance and their input gets the value from preGiveInputs.
     */
    private void refreshAccountLayout(boolean isSelectPayMethods) {
        accountLayout.removeAllViews();
        for (Account account : currentAccount) {
            LabelInputItemView lview = new LabelInputItemView(getContext());
            lview.addInputFilter(new AmountInputFilter());
            lview.addLabelExtraStyle(getContext().getResources().getDimensionPixelSize(R.dimen.margin_20_dp),
                    14, ContextCompat.getColor(getContext(), R.color.color_7F838C));
            //选择支付方式之后，预收款的金额显示在预收款名称后面
            if ("pg".equals(account.getType()) && isSelectPayMethods) {
                // The balance is appended to the account object's own name, so a name "N" with
                // balance 50 becomes "N(" + the formatted 50 + ")" on that account.
                String preGiveMoney = Utils.formatMoneyByCutZero(account.getAmount());
                String money = account.getName() + "(" + preGiveMoney + ")";
                account.setName(money);
                lview.setLabelText(account.getName());
                Double typedInput = preGiveInputs.get(account.getId());
                // A "pg" account not typed into before starts at 0 instead of its balance.
                lview.setInputContent(typedInput != null ? typedInput : 0.0);
            } else {
                lview.setLabelText(account.getName());
                lview.setInputContent(account.getAmount());
            }
            // Only added when an auto compute row exists; each edit of any account row sets that
            // row to the sum from getAllInputMoney.
            if (mAutoComputeView != null) {
                lview.addInputWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        double allInputMoney = getAllInputMoney();
                        mAutoComputeView.setInputContent(allInputMoney);
                    }
                });
            }
            accountLayout.addView(lview);
        }
    }

    /**
     * 更新一次预收账户中的数据
     * */
    private List<Account> refreshPrePayInDb(SaleBillService.GetConsumerMoreRetData consumerMoreRetData) {
        // Matches the database "pg" accounts with the server prepay list, sets each database
        // account's amount to the server amount or to 0, and writes the amount to the database
        // only for accounts the server listed. Returns the matched accounts, which are the same
        // objects loaded from the database.
        if(accountDao == null) {
            accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
        }
        List<Account> preAccounts = new ArrayList<>();
        //从数据库获取预收款账户
        List<Account> accountsFromDB = accountDao.getPayAccounts("pg");
        if(accountsFromDB != null && !accountsFromDB.isEmpty()) {
            //服务器返回的预收项
            List<Account> accountsFromServer = null;
            if(consumerMoreRetData != null) {
                // getPreAccountByConsumerList already sets the server amount on these database
                // objects; an account id that appears twice in the prepay list is added twice.
                accountsFromServer = getPreAccountByConsumerList(consumerMoreRetData.
                        getAllPrepayList(),accountsFromDB);
            }
            //服务器账户中的账户Id
            List<Long> accountIdsFromServer = new ArrayList<>();
            if(accountsFromServer != null && !accountsFromServer.isEmpty()) {
                for(Account acc : accountsFromServer) {
                    // Looks up the name of the database entry with the same id; an empty result
                    // leaves the name unchanged.
                    String accName = getAccountName(acc,accountsFromDB);
                    if(StringUtils.isNotEmpty(accName)) {
                        acc.setName(accName);
                    }
                    preAccounts.add(acc);
                    accountIdsFromServer.add(acc.getId());
                }
                //遍历找出其中可以累加的Money
                for(Account dbAcc : accountsFromDB) {
                    Double serverMoney = getAccountMoney(dbAcc,accountsFromServer);
                    if(serverMoney != null) {
                        // Accounts missing from the server list get 0 in memory but keep their
                        // stored amount, since only server ids are updated below.
                        dbAcc.setAmount(serverMoney);
                    } else {
                        dbAcc.setAmount(0.0d);
                    }
                    //只有服务器中有该项才进行数据库的预收款添加操作。
                    if(accountIdsFromServer.contains(dbAcc.getId())) {
                        accountDao.updateAccountMoney(dbAcc.getId(),serverMoney);
                    }
                }
            }
        }
        return preAccounts;
    }

    /**
     * 从服务器预收列表中根据Id来找到当前预收对象的金额
     * @param createDBAcc 当前账户信息
     * @param sourceListFromServer 服务器返回的账户列表
     * @return 与服务器预收列表相同Id的对象的金额
     * */
    private Double getAccountMoney(Account createDBAcc, List<Account> sourceListFromServer) {
        // Returns the amount of the first server account with the same id, or null when there is
        // none or either input is missing.
        Double snapAmount = null;
        if(sourceListFromServer != null && !sourceListFromServer.isEmpty() && createDBAcc != null) {
            for(Account acc : sourceListFromServer) {
                if(acc.getId().equals(createDBAcc.getId())) {
                    snapAmount = acc.getAmount();
                    break;
                }
            }
        }
        return snapAmount;
    }

    /**
     * Same id match as getAccountMoney but returns the name, or null.
     */
    private String getAccountName(Account createDBAcc, List<Account> sourceListFromServer) {
        String snapName = null;
        if(sourceListFromServer != null && !sourceListFromServer.isEmpty() && createDBAcc != null) {
            for(Account acc : sourceListFromServer) {
                if(acc.getId().equals(createDBAcc.getId())) {
                    snapName = acc.getName();
                    break;
                }
            }
        }
        return snapName;
    }

    /**
     * 同步客户预收款项目
     * */
    private List<Account> getPreAccountByConsumerList(List<ConsumerPrepay> moreInfo, List<Account> preGiveAccount) {
        // Nested loop over prepay items and accounts matched on equal account id; each match sets
        // the account's amount from the prepay item and adds that account object, so output order
        // follows the prepay list.
        List<Account> accountList = new ArrayList<>();
        if (preGiveAccount == null || preGiveAccount.size() == 0){
            return accountList;
        }
        if (moreInfo != null && moreInfo.size() > 0) {
            for (int i = 0; i < moreInfo.size(); i++) {
                ConsumerPrepay prepay=moreInfo.get(i);//预收
                for (int n = 0; n < preGiveAccount.size(); n++) {
                    Account accountTwo = preGiveAccount.get(n);//账户
                    if(accountTwo!=null && prepay!=null && accountTwo.getId() != null && prepay.getAccountId() != null && accountTwo.getId().longValue() == prepay.getAccountId().longValue()){
                        accountTwo.setAmount(prepay.getAmount());
                        accountList.add(accountTwo);
                    }
                }
            }
        }
        return accountList;
    }


    /**
     * 获取每种支付方式中排序第一的
     * */
    private List<Account> getTopPayAccount(){
        // Takes the account ids DataTempDao reports as top per type and keeps those loaded with
        // state 0 and a type other than "c", so the "c" account already shown is not added again.
        List<Account> topPayInfo = new ArrayList<>();
        if (dataTempDao == null) {
            dataTempDao = DaoSessionUtil.getDaoSession().getDataTempDao();
        }
        if(accountDao == null) {
            accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
        }
        List<Long> topPayId=dataTempDao.getTop_payAccountWithDiffType();
        for (Long accountId:topPayId){
            Account account = accountDao.loadById(accountId);
            if(account!=null && account.getState() == 0 && !"c".equals(account.getType())) {
                topPayInfo.add(account);
            }
        }
        return topPayInfo;
    }

    /**
     * 设置支付方式置顶
     * */
    private void setTopPayAccount() {
        // Raises the stored usage count of each nonzero account whose type is neither "c" nor
        // "pg"; a count of 3 is written back as 4.
        if (dataTempDao == null) {
            dataTempDao = DaoSessionUtil.getDaoSession().getDataTempDao();
        }
        for (Account accounts : filterNoMoneyAccount()) {
            String type = accounts.getType();
            if (!"c".equals(type) && !"pg".equals(type)) {
                int topPay = getTopCount_pay(accounts);
                DataTemp dataTemp = getDataTemp(accounts, topPay + 1);
                dataTempDao.insertOrUpdate(dataTemp);
            }
        }
    }

    /**
     * 获取支付方式置顶
     * */
    private int getTopCount_pay(Account accounts) {
        if (dataTempDao == null) {
            dataTempDao = DaoSessionUtil.getDaoSession().getDataTempDao();
        }
        if (accounts == null) {
            return 0;
        }
        return dataTempDao.getSum_payAccount(String.valueOf(accounts.getId()));
    }

    /**
     * 创建置顶支付的数据
     * */
    private DataTemp getDataTemp(Account account, int sum) {
        DataTemp dataTemp=new DataTemp();
        dataTemp.setKey("T_PAY_TOP");
        dataTemp.setType(String.valueOf(account.getId()));
        dataTemp.setValue(String.valueOf(sum));
        return dataTemp;
    }

    /**
     * 过滤掉金额为0的账户
     * */
    private List<Account> filterNoMoneyAccount() {
        // Keeps accounts whose amount is non-null and not 0.0; negative amounts are kept.
        List<Account> noZeroAccount = new ArrayList<>();
        for (Account account:currentAccount){
            if (account.getAmount()!=null&&account.getAmount()!=0.0) {
                noZeroAccount.add(account);
            }
        }
        return noZeroAccount;
    }


    /**
     * 检测预收的使用额度
     * @param accountId 账户Id
     * @param input 账户支付项金额
     * @return 是否在范围内，为true的时候代表没有出错
     */
    private boolean checkPreGiveInRange(Long accountId,Double input) {
        //没有客户预收数据，不需要检查
        if(consumerMoreRetData == null) return true;
        //预收款列表为空，不需要检查
        if(consumerMoreRetData.getAllPrepayList() == null
                || consumerMoreRetData.getAllPrepayList().size() == 0) return true;
        //无效的Id，直接跳过
        if(accountId == null) return true;
        ConsumerPrepay prepay = null;
        for (ConsumerPrepay item : consumerMoreRetData.getAllPrepayList()) {
            if(item.getAccountId() != null && item.getAccountId().equals(accountId)) {
                prepay = item;
                break;
            }
        }
        //没有对应的预收项，跳过检测
        if (prepay == null) return true;
        if(input <= prepay.getAmount()) {
            return true;
        }
        Toast.makeText(MainApplication.getContext(),R.string.tip_for_pre_give_out_range,Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 软件键盘使用的时候注意校准位置
     *
     */
    private void layoutSlideListener(final View dialogLayout) {
        // Needs the dialog's window, which exists by the time onCreateView runs in a
        // DialogFragment.
        KeyboardUtils.registerSoftInputChangedListener(getDialog().getWindow(), new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // Lifts the whole layout by the keyboard height; a height of 0 moves it back to
                // its place.
                dialogLayout.setTranslationY(-height);
            }
        });
    }
}
