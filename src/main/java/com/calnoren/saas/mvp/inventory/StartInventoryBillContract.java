/*
 * MVP contract for starting a stock check. The presenter keeps the chosen warehouse and, after
 * startInventory, the bill, while the view is told of success, failure text, the selected
 * warehouse name, or that no warehouse exists.
 */
package com.calnoren.saas.mvp.inventory;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.pojo.server.Warehouse;

/**
 * 开始盘点: 选择仓库后向服务端申请盘点单
 */
public class StartInventoryBillContract implements IMvpBaseContract {

    public interface View extends IMVPBaseView {

        void onStartInventorySuc();

        void onStartInventoryFail(String info);

        void onSelectWarehouse(String name);

        void onNoticeNoWareHouse();
    }

    public interface PresenterInterface {

        void startInventory();

        void setChooseWarehouse(Warehouse warehouse);

        Warehouse getWareHouse();

        StockCheckBill getStockCheckBill();
    }
}
