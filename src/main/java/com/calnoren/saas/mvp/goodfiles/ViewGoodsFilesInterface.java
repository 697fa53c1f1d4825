/*
 * Contract for the goods profile screen that converts prices and factors between base, middle and
 * package units, exposes the three unit names, and tracks the ModifyGoodsItemHelper being edited.
 */
package com.calnoren.saas.mvp.goodfiles;

import com.calnoren.saas.view.ModifyGoodsItemHelper;

/**
 * 商品档案界面：单位、价格的自动换算
 */
public interface ViewGoodsFilesInterface {

    void autoCompute(String basePrice, String pkgPrice, String pkgUnitFactor, String midUnitFactor, String midPrice, int computeType);

    void setCurrModifyGoodsHelper(ModifyGoodsItemHelper currModifyGoodsHelper);

    ModifyGoodsItemHelper getCurrModifyGoodsHelper();

    String getBaseUnit();

    String getPkgUnit();

    String getMidUnit();

    int isNeedCompute(String uF, String mF, String baseP, String pkgP, String midP);
}
