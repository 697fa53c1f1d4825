/*
 * MVP contract for viewing a submitted stock-check bill. The presenter holds the bill, its
 * warehouse, the detail rows and whether stock quantities may be shown, and the view builds itself
 * with initView or reports a load failure text.
 */
package com.calnoren.saas.mvp.inventory;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.pojo.server.Warehouse;

import java.util.ArrayList;

/**
 * 已提交的盘点单详情
 */
public class InventoryCompleteBillContract implements IMvpBaseContract {

    public interface View extends IMVPBaseView {

        void initView();

        void showGetBillInfoFail(String info);
    }

    public interface PresenterInterface {

        ArrayList<InventoryBillDetail> getDetailList();

        String getWareHouseName();

        boolean isShowStockNum();

        Warehouse getWareHouse();

        StockCheckBill getStockCheckBill();
    }
}
