/*
 * MVP contract for the inventory bill screen. The presenter pushes refreshes, dialogs and
 * operation results through View. PresenterInterface takes user actions and exposes the bill, its
 * detail lines, the warehouse and the stock-visibility flag. Shared key strings, server error
 * codes and filter names are also defined here.
 */
package com.calnoren.saas.mvp.inventory;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.InventoryGoodsCheck;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.pojo.server.Warehouse;

import java.util.ArrayList;
import java.util.List;

public class InventoryBillContract implements IMvpBaseContract {

    /**
     * Implemented by the screen and called by the presenter to refresh lists, open dialogs and
     * report the outcomes of keep, complete, cancel and print.
     */
    public interface View extends IMVPBaseView {

        void initView();

        void notifyDataChanged();

        void updateSumData();

        void showDeleteItemDialog(int position);

        void showSetDefailFail();

        /**
         * goodSize is passed through for the dialog to display.
         */
        void showNoCompleteInventoryDialog(int goodSize);

        void dismissNoCompleteInventoryDialog();

        void showGetBillInfoFail(String msg);

        /**
         * Each of these three dialogs receives the list of checked goods the server reported.
         */
        void showGoodsChangeDialog(List<InventoryGoodsCheck> checkedGoods);

        void showGoodsDeletedDialog(List<InventoryGoodsCheck> checkedGoods);

        void showStockCheckDialog(List<InventoryGoodsCheck> checkedGoods);

        void startPrint();

        void showKeepDone(String msg);

        void showCompleteDone(boolean isSuccess, String msg);

        void showCancleDone(boolean isSuccess, String message);
    }

    /**
     * InventoryBillAdapter uses startDeleteItem on this interface, passing the row index.
     */
    public interface PresenterInterface {

        boolean isDetailListEmpty();

        ArrayList<InventoryBillDetail> getDefaultFilterList();

        ArrayList<InventoryBillDetail> getFilter(String status);

        boolean detailListRepeat();

        void startDeleteItem(int position);

        void onPrintClick();

        void onCompleteClick();

        void onCancelClick();

        void onKeepClick();

        void completeInventory();

        void onChooseSetDefault();

        void onChooseSetZero();

        void onChooseNothing();

        ArrayList<InventoryBillDetail> getDetailList();

        String getWareHouseName();

        StockCheckBill getStockCheckBill();

        StockCheckBill getPrintStockCheckBill();

        InventoryBillDetail getModifyInventoryDetail();

        /**
         * Paired with getModifyInventoryDetail to hold the single detail line currently being
         * edited.
         */
        void setModifyInventoryDetail(InventoryBillDetail modifyInventoryDetail);

        Warehouse getWareHouse();

        boolean isShowStockNum();

    }

    /**
     * Key names used by the presenter and screen for bill, warehouse and goods values.
     */
    protected static final String WAREHOUSE_ID = "warehouseId";
    protected static final String BILL = "bill";
    protected static final String GOODSID = "goodsId";
    protected static final String BILLTYPE = "billType";
    public static final String BILLID = "billId";
    protected static final String GOODSNAME = "goodsName";
    protected static final String WORKTIME = "workTime";
    protected static final String SEQ = "seq";
    protected static final String GOODSIDLIST = "goodsIdList";
    /**
     * Server error codes compared against responses so the matching goods dialog can be shown.
     */
    protected static final String GOODS_CHANGE_CODE = "110009"; //店内管理盘点商品库存变化错误代码
    protected static final String GOODS_DELETED_CODE = "110010";//店内管理盘点商品被删除错误代码
    /**
     * Status names for the counted, not-counted and all groupings of detail lines.
     */
    public static final String NOT_INVENTORY = "NOT_INVENTORY";
    public static final String INVENTORIED = "INVENTORIED";
    public static final String ALL = "ALL";
}
