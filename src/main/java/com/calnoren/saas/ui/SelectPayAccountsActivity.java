/*
 * Shows the payment accounts as a pick list grouped into cash, bank, other and pre-received money,
 * and returns the chosen account ids to the caller as JSON. onCreate reads a JSON list of
 * ConsumerPrepay entries from the launching intent. It then builds one row per account from
 * AccountDao and SaleBillService, hiding any group that has no accounts. While building rows it
 * sets each account's stored balance to the amount sent in for that account, or to
 * Double.MIN_VALUE when none was sent. One shared click listener keeps the counters and
 * selectedAccountIdList in step, so that at most two accounts are picked, with at most one each of
 * cash, bank, other and pre-received.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.ConsumerPrepay;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收款账户
 */
public class SelectPayAccountsActivity extends BaseActivity {

    /**
     * Outer section containers that are hidden when their group has no accounts; the ...List
     * containers below receive the inflated rows.
     */
    private LinearLayout llCashAccount;
    private LinearLayout llBankAccount;
    private LinearLayout llOtherAccount;
    private LinearLayout llPayGiveAccount;
    private LinearLayout llCashAccountList;
    private LinearLayout llBankAccountList;
    private LinearLayout llOtherAccountList;
    private LinearLayout llPayGiveAccountList;
    private Button bSubmit;
    private TextView tvBackUp;

    private Gson gson;
    private AccountDao accountDao;
    /**
     * Kept so that onDestroy can close the database opened in initDao.
     */
    private DaoMaster.DevOpenHelper helper;
    /**
     * Prepaid amounts per account, parsed from the intent; this stays null when no JSON was
     * passed, and getPayMoney then treats every account as having no amount.
     */
    private List<ConsumerPrepay> customerMoneyData;

    /**
     * Selection counters changed only by payAccoutSelectListener: preGiveCount counts pre-received
     * picks, payCount counts all cash, bank and other picks, and the three per-type counters hold
     * each of those types to one pick.
     */
    int preGiveCount = 0;//预收款
    int payCount = 0; //收银账号
    int cashCount=0;//现金
    int bankCount=0;//银行
    int otherCount=0;//其他

    /**
     * Ids of the ticked rows in the order they were ticked; it is created in loadPayAccounts,
     * before the submit button can be clicked.
     */
    private List<Long> selectedAccountIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_payaccounts);
        super.onCreate(savedInstanceState);

        initView();

        initDao();

        // Must run before loadPayAccounts, because both the pre-received list and the per-row
        // amounts read customerMoneyData.
        loadPayMoney();

        // Needs accountDao from initDao and the containers found in initView.
        loadPayAccounts();

        doBack();

        doSubmit();
    }

    @Override
    protected void onDestroy() {
        // helper is null when initDao never ran; setting it to null afterwards stops a second
        // close.
        if (helper != null) {
            helper.close();
            helper = null;
        }
        super.onDestroy();
    }

    private void initView() {
        setNavTitle(R.string.text_button_mod_pay);
        llCashAccount = (LinearLayout) findViewById(R.id.ll_cash_account);
        llBankAccount = (LinearLayout) findViewById(R.id.ll_bank_account);
        llOtherAccount = (LinearLayout) findViewById(R.id.ll_other_account);
        llPayGiveAccount = (LinearLayout) findViewById(R.id.ll_paygive_account);

        llCashAccountList = (LinearLayout) findViewById(R.id.ll_cash_account_list);
        llBankAccountList = (LinearLayout) findViewById(R.id.ll_bank_account_list);
        llOtherAccountList = (LinearLayout) findViewById(R.id.ll_other_account_list);
        llPayGiveAccountList = (LinearLayout) findViewById(R.id.ll_paygive_account_list);

        bSubmit = (Button) findViewById(R.id.b_submit);
        tvBackUp = (TextView) findViewById(R.id.navbar_back_btn);
        tvBackUp.setVisibility(View.VISIBLE);

        gson = new Gson();
    }

    private void initDao() {
        // Opens the shared "calnoren-saas-db" database with a helper of this activity's own.
        helper = new DaoMaster.DevOpenHelper(SelectPayAccountsActivity.this, "calnoren-saas-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        accountDao = daoSession.getAccountDao();
    }

    private void doBack() {
        tvBackUp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finishThis();
            }
        });
    }

    private void doSubmit() {
        bSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty selection keeps the screen open and shows a hint. Otherwise the ids go
                // back as a JSON array of longs, for example [3,7], under the extra selectedIdJson
                // with result code Constants.PAY_ACCOUNT_SELECT.
                if (!selectedAccountIdList.isEmpty()) {
                    Intent intent = new Intent();
                    String selectedIdJson = gson.toJson(selectedAccountIdList);
                    intent.putExtra("selectedIdJson", selectedIdJson);
                    SelectPayAccountsActivity.this.setResult(Constants.PAY_ACCOUNT_SELECT, intent);
                    finish();
                }
                else {
                    showToast(R.string.msg_pay_account_valid);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadPayMoney() {
        // Reset first, so that a missing or empty extra leaves the list null.
        customerMoneyData = null;
        String customerMoneyJson = getIntent().getStringExtra("customerMoneyJson");
        if (StringUtils.isNotEmpty(customerMoneyJson)) {
            // The TypeToken keeps the generic element type, so Gson builds ConsumerPrepay objects
            // rather than maps.
            customerMoneyData = (List<ConsumerPrepay>) gson.fromJson(customerMoneyJson,
                new TypeToken<List<ConsumerPrepay>>() {}.getType());
        }
    }

    /** 可用的占款 */
    private List<Account> useablePreGiveList() {
        // SaleBillService decides which pre-received accounts are usable, working from the
        // intent's prepay list, which may be null.
        return SaleBillService.getInstance().getPreAccountByConsumerList(customerMoneyData);

    }

    private void loadPayAccounts() {
        // The listener acts only on rows typed c, b, o or pg, so a row of any other type ignores
        // clicks.
        List<Account> cashList = accountDao.getPayAccounts("c"); // 现金
        List<Account> bankList = accountDao.getPayAccounts("b"); // 银行
        List<Account> otherList = accountDao.getPayAccounts("o"); // 其他

        List<Account> preGiveList = useablePreGiveList(); // 可用占款

        selectedAccountIdList = new ArrayList<Long>();

        // Each group either gets its rows or, when it has no accounts, has its whole outer
        // container hidden.
        if (cashList.size() > 0) {
            loadPayAccountItems(cashList, llCashAccountList);
        }
        else {
            llCashAccount.setVisibility(View.GONE);
        }

        if (bankList.size() > 0) {
            loadPayAccountItems(bankList, llBankAccountList);
        }
        else {
            llBankAccount.setVisibility(View.GONE);
        }

        if (otherList.size() > 0) {
            loadPayAccountItems(otherList, llOtherAccountList);
        }
        else {
            llOtherAccount.setVisibility(View.GONE);
        }

        // 显示预收的
        if (preGiveList.size() > 0) {
            loadPayAccountItems(preGiveList, llPayGiveAccountList);
        }
        else {
            llPayGiveAccount.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the amount sent in for accountId, or Double.MIN_VALUE as the no-amount marker when
     * the id is null, there is no prepay data, or no entry with a usable amount matches. On a
     * match it also writes that amount into the stored account balance. Example: with entries
     * [{accountId 5, amount 120.0}], accountId 5 returns 120.0 and stores 120.0, while accountId 6
     * returns Double.MIN_VALUE.
     */
    private double getPayMoney(Long accountId) {
        double defaultMoney = Double.MIN_VALUE;
        if (accountId == null || customerMoneyData == null || customerMoneyData.isEmpty()) {
            return defaultMoney;
        }
        for (ConsumerPrepay consumerPrepay : customerMoneyData) {
            // The first matching entry whose amount is non-null and not the marker wins. A
            // matching entry with a null or marker amount is passed over, so a later entry for the
            // same id can still match.
            if (consumerPrepay.getAccountId().longValue() != Double.MIN_VALUE
                    && consumerPrepay.getAccountId().longValue() == accountId.longValue()) {
                Double money = consumerPrepay.getAmount();
                if (money != null && money.doubleValue() != Double.MIN_VALUE) {
                    accountDao.updateAccountMoney(accountId, money.doubleValue()); // 纠正
                                                                                   // 账户
                                                                                   // 余额
                    return consumerPrepay.getAmount();
                }
            }
        }
        return defaultMoney;
    }

    /**
     * Inflates one row per account, shows its name, and shows an amount only when getPayMoney
     * found one; the row's tags carry the type, the id and the optional amount for the click
     * listener.
     */
    private void loadPayAccountItems(List<Account> list, LinearLayout llAccountList) {
        for (Account account : list) {
            View view = LayoutInflater.from(SelectPayAccountsActivity.this).inflate(R.layout.select_payaccounts_item,
                null, false);

            String accountName = account.getName();
            TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
            tvLabel.setText(accountName);

            // The balance is first set to the no-amount marker, so afterwards storage holds either
            // the amount passed in or the marker, never a value left from an earlier visit.
            accountDao.updateAccountMoney(account.getId(), Double.MIN_VALUE); // 初始化
                                                                              // 账户
                                                                              // 余额

            double accountMoney = getPayMoney(account.getId());
            // Without an amount, the money text keeps its layout default and the row gets no
            // PAY_ACCOUNT_MONEY tag.
            if (accountMoney != Double.MIN_VALUE) {
                TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
                tvMoney.setText(String.valueOf(accountMoney));
                view.setTag(R.id.PAY_ACCOUNT_MONEY, accountMoney);
            }
            view.setTag(R.id.PAY_ACCOUNT_TYPE, account.getType());
            view.setTag(R.id.PAY_ACCOUNT_ID, account.getId());
            // All rows share one listener, which tells them apart by their tags.
            view.setOnClickListener(payAccoutSelectListener);

            llAccountList.addView(view);
        }
    }

    /**
     * Toggles a row's tick image and keeps the counters and selectedAccountIdList in step; whether
     * the tick is visible is the row's selected state.
     */
    private View.OnClickListener payAccoutSelectListener = new View.OnClickListener() {// 账户选择事件

        @Override
        public void onClick(View v) {
            ImageView imSelect = (ImageView) v.findViewById(R.id.im_select);
            // A row whose type tag is null ignores the click.
            if (v.getTag(R.id.PAY_ACCOUNT_TYPE) != null) {
                String accountType = (String) v.getTag(R.id.PAY_ACCOUNT_TYPE);
                Long accountId = (Long) v.getTag(R.id.PAY_ACCOUNT_ID);
                double accountMoney = Double.MIN_VALUE;
                if (v.getTag(R.id.PAY_ACCOUNT_MONEY) != null) {
                    accountMoney = (double) v.getTag(R.id.PAY_ACCOUNT_MONEY);
                }
                // A row without an id changes nothing, so the counters and the id list stay in
                // step.
                if(null==accountId){
                    return;
                }
                if (accountType.equals("c") || accountType.equals("b") || accountType.equals("o")) {// 现金、银行、其他
                    if (imSelect.getVisibility() == View.VISIBLE) {
                        imSelect.setVisibility(View.INVISIBLE);
                        payCount--;
                        // accountId is a Long, so this call is remove(Object) and removes the id
                        // by value, not by index.
                        selectedAccountIdList.remove(accountId);
                        switch (accountType){
                            case "c":
                                cashCount--;
                                break;
                            case "b":
                                bankCount--;
                                break;
                            case "o":
                                otherCount--;
                                break;
                        }
                    }
                    else {
                        // Example: with a cash account picked (payCount 1) and a pre-received
                        // account picked (preGiveCount 1), the sum is 2, so a bank pick shows
                        // msg_pay_account_select instead of being ticked.
                        if (preGiveCount + payCount < 2) {// 支持2个支付方式
                            switch (accountType){
                                case "c":
                                    // Picking a second account of a type already picked returns
                                    // silently, before payCount is raised.
                                    if(cashCount>0){return;}
                                    cashCount++;
                                    break;
                                case "b":
                                    if(bankCount>0){return;}
                                    bankCount++;
                                    break;
                                case "o":
                                    if(otherCount>0){return;}
                                    otherCount++;
                                    break;
                            }
                            payCount++;
                            imSelect.setVisibility(View.VISIBLE);
                            selectedAccountIdList.add(accountId);
                        }
                        else {
                            showToast(R.string.msg_pay_account_select);
                        }
                    }
                }
                else if (accountType.equals("pg")) {// 占款

                    // Deselecting a pre-received row frees its place in both the one-pre-received
                    // limit and the two-in-total limit.
                    if (imSelect.getVisibility() == View.VISIBLE) {
                        imSelect.setVisibility(View.INVISIBLE);
                        preGiveCount--;
                        selectedAccountIdList.remove(accountId);
                    }
                    else {
                        // Example: with preGiveCount 0 and payCount 2 the total check fails; a
                        // refused pre-received pick shows no toast.
                        if (preGiveCount < 1 && (preGiveCount + payCount < 2)) {// 支持1个占款,且要保证整体不超过2种
                            imSelect.setVisibility(View.VISIBLE);
                            preGiveCount++;
                            selectedAccountIdList.add(accountId);
                        }
                    }
                }

            }

        }
    };

}
