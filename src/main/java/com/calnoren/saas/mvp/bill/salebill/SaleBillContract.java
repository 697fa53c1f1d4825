/*
 * Defines the sale-bill contract. The view adds exit, warehouse updates and a deliveryman dialog.
 * The abstract presenter's subclasses load the bill, resolve warehouses, convert voice-searched
 * goods and handle push clicks. A separate share view reports the stages of fetching share info.
 * The one presenter method given a body here, updateDetailsInfo4Push, prepares a bill for pushing
 * by stamping the current user's department and filling detail defaults from local goods.
 */
package com.calnoren.saas.mvp.bill.salebill;

import androidx.lifecycle.Observer;

import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.bill.AbsBillView;
import com.calnoren.saas.mvp.bill.AbsModifySaleBillPresenter;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.SaleBillService;
import com.selronix.voicerecognized.network.bean.SearchedGoods;
import com.selronix.voicerecognized.network.bean.SearchedRes;

import java.util.List;

public interface SaleBillContract extends IMvpBaseContract {
    interface View extends AbsBillView {
        void exit();
        void updateWareHouseInfo(Long warehouseId, String warehouseName);

        @Override
        void showDeliverymanDialog(List<SaleBillService.Deliveryman> delivermen);
    }

    abstract class PresenterInterface extends AbsModifySaleBillPresenter {
        public PresenterInterface(AbsBillView view) {
            super(view);
        }

        public abstract void initData(SaleBill saleBill, int currentBillType);
        public abstract void checkWarehouseInSelf(Long warehouseId);

        public abstract void updateVoiceGoodsToLocalGoods(SearchedRes searchedRes, SearchedGoods searchedGoods, Observer<Goods> callback);

        /**
         * Changes the given bill in place and returns nothing; a null bill is left alone, and for
         * a non-null bill the detail list must be non-null because it is iterated directly.
         */
        public void updateDetailsInfo4Push(SaleBill saleBill) {
            if (saleBill == null) {
                return;
            }
            saleBill.setDeptid(AppCache.getInstance().getUser().getDeptId());
            saleBill.setDeptName(AppCache.getInstance().getUser().getDeptName());
            GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
            List<SaleBillDetail> detailList = saleBill.getDetails();
            for (SaleBillDetail saleBillDetail : detailList) {
                // A missing original price becomes 0.0, so every detail carries a number when
                // pushed.
                if (saleBillDetail.getOrigPrice() == null) {
                    saleBillDetail.setOrigPrice(0d);
                }
                // Goods are looked up with the detail's goods id as row id; the barcode is set
                // only when that goods exists and the detail has a current unit, and a null base
                // barcode becomes an empty string.
                Goods goods = goodsDao.loadByRowId(saleBillDetail.getGoodsId());
                if (goods != null && saleBillDetail.getCurrUnitId() != null) {
                    saleBillDetail.setBarcode(goods.getBaseBarcode());
                    if (saleBillDetail.getBarcode() == null) {
                        saleBillDetail.setBarcode("");
                    }
                }
            }
        }

        public abstract void onPushClick(SaleBill saleBill, List<SaleBillDetail> goodsList);

        public abstract void getWareHouseInfo(SaleBill currentSaleBill, int billType);
        public abstract boolean shouldShowTryTagForVoice();
        public abstract void setVoiceFirstUserTime();
    }

    interface IShareView extends  IMVPBaseView{
        void onStartGetShareInfo();
        void onShared();
        void onGetShareInfoError();
        void noNeedShare();
        SaleBill getSaleBill();
        List<SaleBillDetail> getSaleBillDetials();
    }
}
