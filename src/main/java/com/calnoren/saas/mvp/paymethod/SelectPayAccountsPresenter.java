/*
 * Builds the pay-account rows and keeps the selection for the select-pay-accounts view.
 * getAccountList reads accounts from AccountDao by type code ("c", "b", "o", "pg", "pp") and turns
 * each group into a head row followed by content rows, skipping empty groups. Clicks come in
 * through onItemClick, which either toggles an item or, in direct-return mode, selects it and asks
 * the view to finish. The selection lives in two structures kept in step: an ordered list for
 * eviction and the result, and a map keyed by account type, so at most one account per type can be
 * chosen, up to mMaxChooseItem in total.
 */
package com.calnoren.saas.mvp.paymethod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.mvp.AbsBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.paymethod.model.ListItem;
import com.calnoren.saas.pojo.SupplierAccount;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.ConsumerPrepay;
import com.calnoren.saas.service.SaleBillService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPayAccountsPresenter implements SelectPayAccountsContract.PresenterInterface {
    private SelectPayAccountsContract.View mView;


    /**
     * The most recent list returned by getAccountList; the view's adapter shows this same object.
     */
    private ArrayList<ListItem> mAccountItemList;
    /**
     * 已经选择的账户项，用于界面展示
     */
    private ArrayList<ListItem> mSelectItemList = new ArrayList<>();
    /**
     * 已经选择的账户项，用于查询是否已经选择  key:支付类型->value 账户信息,现金，银行
     */
    private HashMap<String, ListItem> mSelectItemMap = new HashMap<>();

     /**
     * 已选支付账户，点击后直接跳转到之前的界面，一般用来处理单选的情况
     */
     private boolean isDirectReturn=false;


    /**
     * Fetched once in the constructor from the shared DAO session; every list builder reads
     * through it.
     */
    private AccountDao accountDao;

    /**
     * 最大可选择账户数
     * */
    public int mMaxChooseItem = 2;


    @Override
    public void setDirectReturn() {
        // Once set, onItemClick no longer toggles; it selects the tapped item and hands control
        // back to the view.
        this.isDirectReturn=true;
    }

    @Override
    public void setMaxChosenItemCount(int count) {
        // Replaces the limit set in the constructor, including the single-select value of 1 if
        // called afterwards.
        mMaxChooseItem = count;
    }

    public SelectPayAccountsPresenter(SelectPayAccountsContract.View view, boolean isSingleSelect) {
        super();
        this.mView = view;
        // Otherwise the limit stays at the field default of 2 until setMaxChosenItemCount changes
        // it.
        if (isSingleSelect) {
            this.mMaxChooseItem = 1;
        }
        accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
    }

    /**
     * 只需要预付款列表
     *
     * @return
     */
    public ArrayList<ListItem> getOnlyPrePayAccountList() {
        // Accounts of type "pg" are shown under the paid-advanced heading; no accounts means an
        // empty list with no heading.
        List<Account> pgList = accountDao.getPayAccounts("pg");
        if (pgList == null || pgList.isEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<ListItem> resultList = new ArrayList<>();
        //预付金（名称）
        resultList.add(buildHeadItem(MainApplication.getContext().getResources().getString(R.string.label_paid_advanced)));
        for (Account item : pgList) {
            if (item == null) {
                continue;
            }
            //不展示金额
            item.setAmount(null);
            // Amounts are cleared on the DAO's Account objects so this list shows names only.
            resultList.add(buildContentItem(item, item.getType()));
        }

        return resultList;
    }

    /**
     * 现金，银行，其他，供应商预付款账户
     *
     * @return
     */
    private ArrayList<ListItem> getALLforPurchaseList(SupplierAccount supplierAccount) {
        ArrayList<ListItem> resultList = new ArrayList<>();

        // The sections appear in this order: cash, bank, other, then the supplier prepay accounts.
        resultList.addAll(getCashAccountList());
        resultList.addAll(getBackAccountList());
        resultList.addAll(getOtherAccountList());
        resultList.addAll(getAdvancedPayAccountList(supplierAccount));

        return resultList;
    }

    /**
     * 现金，银行，其他，预付款账户，名字校验
     *
     * @param consumerPrePayList
     * @return
     */
    private ArrayList<ListItem> getALLNormalList(List<Account> consumerPrePayList) {
        ArrayList<ListItem> resultList = new ArrayList<>();

        resultList.addAll(getCashAccountList());
        resultList.addAll(getBackAccountList());
        resultList.addAll(getOtherAccountList());
        // The last section is the customer prepay accounts from the JSON; it is empty when no JSON
        // was given.
        resultList.addAll(getAdvancedCollectList(consumerPrePayList));

        return resultList;
    }

    /**
     * 客户预付款
     *
     * @param consumerPrePayList 客户预付款账户
     * @return
     */
    private ArrayList<ListItem> getAdvancedCollectList(List<Account> consumerPrePayList) {
        if (consumerPrePayList == null || consumerPrePayList.isEmpty()) {
            return new ArrayList<>();
        }
        // The local "pg" accounts serve only as a source of display names; when there are none the
        // server names are kept.
        List<Account> pgList = accountDao.getPayAccounts("pg");
        if (pgList == null || pgList.isEmpty()) {
            pgList = new ArrayList<>();
        }
        ArrayList<ListItem> resultList = new ArrayList<>();
        //客户预付金 标题
        resultList.add(buildHeadItem(MainApplication.getContext().getResources().getString(R.string.label_paid_advanced)));
        for (Account item : consumerPrePayList) {
            // Where an account id matches a local "pg" account, that local name replaces the one
            // from the server.
            String accountNams = getAccountName(item, pgList);
            if (StringUtils.isNotEmpty(accountNams)) {
                item.setName(accountNams);
            }
            resultList.add(buildContentItem(item, item.getType()));
        }
        if (resultList.size() <= 1) {
            resultList.clear();
        }

        return resultList;
    }

    /**
     * name 显示做校验
     *
     * @return
     */
    private String getAccountName(Account accountSever, List<Account> pgList) {
        String name = null;
        if (pgList == null || pgList.isEmpty() || accountSever == null) {
            return name;
        }
        for (Account item : pgList) {
            // Long.equals compares values, so ids match even when they are different Long objects.
            if (item.getId().equals(accountSever.getId())) {
                name = item.getName();
                break;
            }
        }
        return name;
    }

    /**
     * 供应商预付款
     *
     * @return
     */
    private ArrayList<ListItem> getAdvancedPayAccountList(SupplierAccount supplierAccount) {
        if (supplierAccount == null) {
            return new ArrayList<>();
        }

        // Supplier prepay uses the "pp" accounts; without a SupplierAccount or any "pp" account
        // the section is left out.
        List<Account> pgList = accountDao.getPayAccounts("pp");
        if (pgList == null || pgList.isEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<ListItem> resultList = new ArrayList<>();
        // 预付的标题
        resultList.add(buildHeadItem(MainApplication.getContext().getResources().getString(R.string.advanced_charge)));
        List<SupplierAccount.Prepay> prepay = supplierAccount.getPrepay();
        for (Account item : pgList) {
            if (item == null) {
                continue;
            }
            for (SupplierAccount.Prepay payitem : prepay) {
                // Comparing longValue avoids comparing Long objects by reference; an account is
                // added once for each prepay entry with its id, carrying that entry's amount.
                if (payitem != null && item.getId().longValue() == payitem.getAccountId().longValue()) {
                    item.setAmount(payitem.getAmount());
                    resultList.add(buildContentItem(item, item.getType()));
                }
            }
        }
        // If no "pp" account matched a prepay entry only the heading is left, so the whole section
        // is dropped.
        if (resultList.size() <= 1) {
            resultList.clear();
        }

        return resultList;
    }

    /**
     * 现金
     *
     * @return
     */
    private ArrayList<ListItem> getCashAccountList() {
        // The code "c" selects cash accounts; getAccountList builds the section and its heading
        // from it.
        String XJ = "c";
        String text = MainApplication.getContext().getResources().getString(R.string.text_pay_xj);
        return getAccountList(XJ, text);
    }

    /**
     * 银行
     * 字  段 b
     *
     * @return
     */
    private ArrayList<ListItem> getBackAccountList() {
        String XJ = "b";
        String text = MainApplication.getContext().getResources().getString(R.string.label_paid_bank);
        return getAccountList(XJ, text);
    }

    /**
     * 其他
     * 字  段 o
     *
     * @return
     */
    private ArrayList<ListItem> getOtherAccountList() {
        String XJ = "o";
        String text = MainApplication.getContext().getResources().getString(R.string.label_paid_other);
        return getAccountList(XJ, text);
    }

    /**
     * 现金|银行|其他,通用展示数据
     *
     * @param accountType
     * @param accountTile
     * @return
     */
    private ArrayList<ListItem> getAccountList(String accountType, String accountTile) {
        // An empty or null result gives an empty list, so no heading is shown for a type without
        // accounts.
        List<Account> resultList = accountDao.getPayAccounts(accountType);
        if (resultList == null || resultList.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<ListItem> list = new ArrayList<>();

        list.add(buildHeadItem(accountTile));
        for (Account item : resultList) {
            if (item == null) {
                continue;
            }
            // As in the prepay-only list, amounts are cleared so these rows show no balance.
            item.setAmount(null);
            list.add(buildContentItem(item, item.getType()));
        }

        return list;

    }

    /**
     * 构造头部标题列表
     *
     * @param separate
     * @return
     */
    private ListItem buildHeadItem(String separate) {
        ListItem item = new ListItem();
        // Head rows have no Account and no account type, so getSelectAccountList skips them if
        // they are ever selected.
        item.setItemType(AbsBaseRecylerViewAdapter.HEAD_LAYOUT);
        item.setName(separate);
        return item;
    }

    /**
     * 构造内容项
     *
     * @param account     账户
     * @param accountType 账户类型
     * @return
     */
    private ListItem buildContentItem(Account account, String accountType) {
        ListItem item = new ListItem();
        item.setItemType(AbsBaseRecylerViewAdapter.CONTENT_LAYOUT);
        item.setAccount(account);
        // The account type is the key for the selection map, so it decides which choices replace
        // each other.
        item.setAccountType(accountType);
        return item;
    }

    @Override
    public ArrayList<ListItem> getAccountList(String type, SupplierAccount supplierAccount, String customerMoneyJson) {
        Gson gson = new Gson();
        // type must not be null; "TYPE_SELECT_PRE" gives prepay only, "TYPE_SELECT_ALL" gives the
        // purchase list with supplier prepay, and any other value gives the normal list.
        if (type.equals("TYPE_SELECT_PRE")) {
            mAccountItemList = this.getOnlyPrePayAccountList();
        } else if (type.equals("TYPE_SELECT_ALL")) {
            mAccountItemList = this.getALLforPurchaseList(supplierAccount);
        } else {

            List<Account> consumerPrePayList = null;

            if (StringUtils.isNotEmpty(customerMoneyJson)) {
                Type listType = new TypeToken<List<ConsumerPrepay>>(){}.getType();
                // The JSON is read as a list of ConsumerPrepay, and SaleBillService maps it to the
                // matching prepay Account objects.
                List<ConsumerPrepay> customerMoneyList = gson.fromJson(customerMoneyJson, listType);

                SaleBillService saleBillService = SaleBillService.getInstance();
                consumerPrePayList = saleBillService.getPreAccountByConsumerList(customerMoneyList);
            }
            mAccountItemList = this.getALLNormalList(consumerPrePayList);
        }

        return mAccountItemList;
    }

    @Override
    public void onItemClick(ListItem item) {
        if (item == null) {
            return;
        }
        //如果设置了直接返回
		if(this.isDirectReturn){
			// Direct return adds the item without the limit or the per-type check, then the view
			// finishes at once.
			item.setSelected(true);
            mSelectItemList.add(item);
            mSelectItemMap.put(item.getAccountType(), item);
            mView.updateListView();
            mView.directChosen();
            return;
		}

        // A second tap on a selected item clears it; otherwise selectItem applies the per-type and
        // count rules.
        if (item.isSelected()) {
            this.unSelectItem(item);
        } else {
            this.selectItem(item);
        }
    }

    public void selectItem(ListItem item) {
        if (item == null) {
            return;
        }

        // An earlier choice of the same account type is always replaced, whatever the count.
        ListItem last = mSelectItemMap.get(item.getAccountType());

        if (last == null) {
            // When the limit is reached the oldest choice is evicted: with a limit of 2 and cash
            // then bank chosen, picking other drops cash and leaves bank and other.
            if (mSelectItemList.size() >= mMaxChooseItem) {
                last = mSelectItemList.remove(0);
                last.setSelected(false);
                mSelectItemMap.remove(last.getAccountType());
            }
        } else {
            // The list removal uses the old item, while the map is cleared by the shared type key;
            // the put below writes that key again.
            last.setSelected(false);
            mSelectItemList.remove(last);
            mSelectItemMap.remove(item.getAccountType());
        }

        item.setSelected(true);
        mSelectItemList.add(item);
        mSelectItemMap.put(item.getAccountType(), item);

        mView.updateListView();
    }

    public void unSelectItem(ListItem item) {
        if (item == null) {
            return;
        }
        // Both the list and the map entry must be cleared, or a later selectItem of the same type
        // would find a stale entry.
        item.setSelected(false);
        mSelectItemList.remove(item);
        mSelectItemMap.remove(item.getAccountType());
        mView.updateListView();
    }

    @Override
    public boolean checkSelectState() {
        // True as soon as one item is selected; the limit is not checked here.
        if (mSelectItemList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public ArrayList<Long> getSelectAccountList() {
        ArrayList<Long> resultList = new ArrayList<Long>();

        // Ids come back in selection order, and items without an Account are left out.
        for (ListItem item : mSelectItemList) {
            if (item == null) {
                continue;
            }
            Account account = item.getAccount();
            if (account != null) {
                resultList.add(account.getId());
            }
        }
        return resultList;
    }
}
