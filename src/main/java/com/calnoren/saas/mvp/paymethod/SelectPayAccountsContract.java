/*
 * Contract for choosing payment accounts: the presenter builds ListItem rows from an account type,
 * a supplier account and a customer money JSON string, tracks row selection, and returns chosen
 * ids as Longs, while the view refreshes the list or returns at once for single choice.
 */
package com.calnoren.saas.mvp.paymethod;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.paymethod.model.ListItem;
import com.calnoren.saas.pojo.SupplierAccount;

import java.util.ArrayList;

/**
 * 选择支付账户
 */
public class SelectPayAccountsContract implements IMvpBaseContract {

    public interface View extends IMVPBaseView {

        void updateListView();

        /**
         * 单选直接返回
         */
        void directChosen();
    }

    public interface PresenterInterface {

        void setDirectReturn();

        void setMaxChosenItemCount(int count);

        ArrayList<ListItem> getAccountList(String type, SupplierAccount supplierAccount, String customerMoneyJson);

        void onItemClick(ListItem item);

        boolean checkSelectState();

        ArrayList<Long> getSelectAccountList();
    }
}
