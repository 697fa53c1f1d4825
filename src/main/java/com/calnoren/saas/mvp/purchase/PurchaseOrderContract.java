/*
 * Purchase bill contract: the presenter loads suppliers, warehouses, accounts and prices, stores
 * and edits bills and their details locally, and submits, syncs, approves or red-flushes bills,
 * reporting results through the view callbacks. The view also exposes its Activity.
 */
package com.calnoren.saas.mvp.purchase;

import android.app.Activity;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;

import java.util.List;

/**
 * 进货单
 */
public class PurchaseOrderContract implements IMvpBaseContract {

    public interface PurchaseOrderView extends IMVPBaseView {

        Activity getActivity();

        void showWarehousesDialog(List<Warehouse> dataSet);

        void updateTopViewAccount(Object obj);

        void updateViewsDataAfterSubmitSuccess(PurchaseBill res);

        void updateGoodPriceResult(String message, List<PurchaseBillDetail> resultList);

        void updateListAdapterAndBtmStatis(List<PurchaseBillDetail> dataList, int mode);

        /**
         * totalAmount is a boxed Double, so implementations may receive null here.
         */
        void resetViewStatistDatas(String footerData, Double totalAmount, Account curSelect);

        void onApproveSuccess();

        void onSyncSuccess();

        void onFinishThis();
    }

    public interface PurchaseOrderPresenter {

        void loadSupplierAccount(Long supplierId);

        void loadSupplierList();

        void loadWareHouseList(String supplierName);

        void submitPurchaseBillToServer(PurchaseBill bill);

        void loadGoodPrice(String supplierId, List<PurchaseBillDetail> details);

        void syncPurchaseBill(PurchaseBill bill);

        void apprvoePurchaseBill(PurchaseBill bill);

        /**
         * Both return a PurchaseBill directly rather than through a view callback, so the bill is
         * ready when the call returns.
         */
        PurchaseBill loadDraftBill(int billType);

        PurchaseBill loadByLid(Long lid);

        void calculateStatisDatas(PurchaseBill bill);

        void redFlushPurchaseBill(int dashType, boolean permission, String remark, PurchaseBill purchaseBill);

        Account loadCashAccount();

        PurchaseBill initNewBill(int billType);

        /**
         * Both return a long result instead of reporting through the view.
         */
        long insertOrReplace(PurchaseBill bill);

        long insertOrReplaceBillDetail(PurchaseBillDetail detail);

        /**
         * Both take the full detail list together with the one detail to remove or update.
         */
        void deletePurchaseDetailByLid(List<PurchaseBillDetail> details, PurchaseBillDetail detail);

        void updatePurchaseDetail(List<PurchaseBillDetail> details, PurchaseBillDetail detail);

        void addPurchaseDetailList(String supplierId, List<PurchaseBillDetail> detailList);

        void clearPurchaseBillData(PurchaseBill bill);

        void copyPurchaseBillData(PurchaseBill bill);

        PurchaseBill dealAccountsData(PurchaseBill purchaseBill);

        List<Goods> loadGoodsBy(String keyword);

        String loadFooterViewStatiDataByCalcu(List<PurchaseBillDetail> gridData);

        boolean isBillStateError(PurchaseBill purchaseBill);

        List<Account> loadPayAccounts(String quickStr);
    }
}
