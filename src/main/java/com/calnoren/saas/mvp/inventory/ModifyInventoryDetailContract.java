/*
 * MVP contract for the stock-count detail edit screen. The View callbacks let the presenter report
 * stock results, open the delete, duplicate and production-date dialogs and update the confirm
 * count. The presenter methods are called by the activity and its adapter. The constants are
 * parameter names visible within the package and to subclasses.
 */
package com.calnoren.saas.mvp.inventory;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ModifyInventoryDetailContract
 * @Description: 修改盘点商品详情
 */

public class ModifyInventoryDetailContract implements IMvpBaseContract {

    protected static final String FROM = "from";
    protected static final String CID = "cid";
    protected static final String GOODSID = "goodsId";
    protected static final String WORKTIME = "workTime";
    protected static final String WAREHOUSE_ID = "warehouseId";

    public interface View extends IMVPBaseView {

        /**
         * Reported after the stock request. On failure, info may be empty, and the activity then
         * shows a network error instead.
         */
        void onUpdateGoodsStockSuc();

        void onUdateGoodsStockFail(String info);

        public void showDeleteItemDialog(int position);

        public void showDuplicateDialog(HashMap<Integer, InventoryBillDetail> duplicateList);

        /**
         * @param pos
         * @param stockInfoList
         * @Description: 展示生产日期 列表。
         */
        public void showProductListDialog(InventoryBillDetail detail, int pos, List<StockInfo> stockInfoList);

        public void updateOkButTxt(int goodsNum);
    }

    public interface PresenterInterface {

        void onCopyClick();
        void requestGoodsStock();

        /**
         * True means the list may be saved; the activity then stores it in DataValue and closes.
         */
        boolean onOkBtnClick();

        void updateGoodsStock();

        public boolean containsGoods(String goodsId);

        public Goods getGoodsByID(String goodsId);

        /**
         * The activity and the adapter both work on the list returned here.
         */
        public ArrayList<InventoryBillDetail> getmInventoryBillDetailList();

        public void startDeleteItem(int position);

        public boolean isShowStockNum();

        public void onItemProductSelectClick(InventoryBillDetail detail, int pos);

        public void setModifyInventoryDetail(InventoryBillDetail detail);

        public Double getQuantityByProduction(InventoryBillDetail detail);//按生产日期的库存数

        /**
         * Read by the activity when the last line is deleted, to decide whether the deleted detail
         * is returned.
         */
        boolean isModify();//是否是修改盘点单
    }
}
