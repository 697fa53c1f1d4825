/*
 * View side of bill screens: it adds deliveryman selection and goods or promotion entry to the
 * common MVP view. getmPresenter exposes the sale bill presenter so callers can reach
 * attachment-number handling. The three doAddGood overloads differ only in the optional date
 * remark and taste detail list, and each returns a boolean result.
 */
package com.calnoren.saas.mvp.bill;

import androidx.appcompat.app.AlertDialog;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * 单据界面: 配送员与促销商品的添加
 */
public interface AbsBillView extends IMVPBaseView {

    InterfaceSaleBillPresenter getmPresenter();

    void updateDeliverMan(SaleBill saleBill);

    /**
     * Takes the deliverymen as SaleBillService.Deliveryman entries for the dialog to list.
     */
    void showDeliverymanDialog(List<SaleBillService.Deliveryman> delivermen);

    boolean doAddGood(SalePromotionDetail salePromotionDetail, Goods goods, Double quantity, String remark,
                      String currUnitId, Double currUnitPrice, Double realPrice);

    boolean doAddGood(SalePromotionDetail salePromotionDetail, Goods goods, Double quantity, String remark,
                      String dateRemark, String currUnitId, Double currUnitPrice, Double realPrice);

    boolean doAddGood(SalePromotionDetail salePromotionDetail, Goods goods, Double quantity, String remark,
                      String dateRemark, String currUnitId, Double currUnitPrice, Double realPrice,
                      List<GoodsTasteDetail> goodsTasteDetails);

    boolean doAddSalePromotionDetail(SalePromotionDetail salePromotionDetail);

    boolean doAddGoodAfter(AlertDialog dialog);

    void setProductionDateOnAddPromotion(String productionDate);

    /**
     * Pairs with setProductionDateOnAddPromotion, which stores a production date as a string; this
     * method takes no arguments.
     */
    void updateProductionDateOnAddPromotion();
}
