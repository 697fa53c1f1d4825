/*
 * One row of the payment-account list: per the class comment, type 1 rows use only name as a group
 * title and type 2 rows carry account and accountType. The selected flag is plain mutable state
 * with no checks.
 */
package com.calnoren.saas.mvp.paymethod.model;

import com.calnoren.saas.mvp.AbsRecycleItemData;
import com.calnoren.saas.pojo.server.Account;

/**
 * 支付账户列表的一行: 类型1 分组标题(name), 类型2 账户(account, accountType)
 */
public class ListItem extends AbsRecycleItemData {

    private String name;
    private Account account;
    private String accountType;
    /**
     * Defaults to false, so new rows start unselected.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
