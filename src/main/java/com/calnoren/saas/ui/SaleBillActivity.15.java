package com.calnoren.saas.ui;
import android.view.View;
import android.widget.TextView;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.selronix.voicerecognized.event.RecognizedEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the sale bill screen. Each goods entry becomes up to six bill lines: one per filled
 * package, middle and base quantity, then one per filled give quantity, each saved as soon as it
 * is built.
 */
public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {
    private int billType = -1;
    private List<SaleBillDetail> listSaleBillDetails;
    private GoodsDao goodsDao;
    private SaleBill saleBill;
    TextView tvSelectck;

    // Adds the goods to the bill as one line per filled unit quantity (package, middle, base),
    // then one line per filled give quantity; returns the last line created.
    private SaleBillDetail doAddGoodNew(Goods goods, boolean isVoice) {
        Double quantity = goods.getPkgQuantity();
        Double baseQuantity = goods.getBaseQuantity();
        Double midQuantity = goods.getMidQuantity();
        // The bill number, goods and voice flag are logged before any line is built, so the log
        // records the attempt even when no quantity is filled.
        printOpLog("添加商品-确定->" + saleBill.getBillNo() + "," + goods.getName() + ",goodsId:" + goods.getId()+",voice:"+isVoice);

        int isSpecial = 0;
        Double pkgPrice = null;
        Double midPrice = null;
        Double basePrice = null;
        SaleBillDetail.GoodState goodState = null;
        if (goods.isSpecialPrice() && goods.getSpecialPriceBean() != null) {
            isSpecial = 1;
        }

        // Special prices apply only when the goods are flagged special and also carry a special
        // price bean. Otherwise the real prices are used. Either source may leave a unit's price
        // null.
        pkgPrice = isSpecial != 0 ? goods.getSpecialPriceBean().pkgPrice : goods.getPkgRealPrice();
        midPrice = isSpecial != 0 ? goods.getSpecialPriceBean().midPrice : goods.getMidRealPrice();
        basePrice = isSpecial != 0 ? goods.getSpecialPriceBean().basePrice : goods.getBaseRealPrice();

        Double baseGiveQuantity = goods.getBaseGiveQuantity();
        Double midGiveQuantity = goods.getMidGiveQuantity();
        Double pkgGiveQuantity = goods.getPkgGiveQuantity();

        // A subtotal is null when its unit price is null. For example, 2 packages at 30.0 give a
        // package subtotal of 60.0. Each subtotal is read only inside the branch whose quantity is
        // non-null.
        Double pkgSubAmount = pkgPrice == null ? null : Utils.multiply(quantity, pkgPrice);
        Double midSubAmount = midPrice == null ? null : Utils.multiply(midQuantity, midPrice);
        Double baseSubAmount = basePrice == null ? null : Utils.multiply(baseQuantity, basePrice);

        if(goods.isBack()){
            goodState = SaleBillDetail.GoodState.REJECT;
        }else {
            goodState = SaleBillDetail.GoodState.SALE;
        }

        // The flag is always 0 here. Whether a line is a sale or a return is carried by the goods
        // state instead.
        int isBack = 0;

        printOpLog("one goods:" + "<< 数量->大:" + quantity + ",中:" + midQuantity + ",小:" + baseQuantity + "; 原价->大:"
                + goods.getPkgOrigPrice() + ",中:" + goods.getMidOrigPrice() + ",小:" + goods.getBaseOrigPrice() + "; price->大:"
                + pkgPrice + ",中:" + midPrice + ",小:" + basePrice + "; 赠品->大:"
                + pkgGiveQuantity + ",中:" + midGiveQuantity + ",小:" + baseGiveQuantity + "; 退货:" + goods.isBack()+" >>");

        // A non-empty tag on the warehouse view must hold a decimal number, because Long.valueOf
        // throws NumberFormatException on anything else. An empty or missing tag leaves each
        // line's warehouse unset.
        String tagStr = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
        List<GoodsTasteDetail> pkgGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> midGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> baseGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        // 更新口味明细
        updateGoodsTasteDetail(goods.getSpecifGoods(), pkgGoodsTasteDetail, midGoodsTasteDetail, baseGoodsTasteDetail);

        List<GoodsTasteDetail> baseGivesGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> pkgGivesGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> midGivesGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        // 更新赠品口味明细
        updateGoodsTasteDetail(goods.getSpecifGoodsGive(), pkgGivesGoodsTasteDetail, midGivesGoodsTasteDetail, baseGivesGoodsTasteDetail);


        SaleBillDetail sdt = new SaleBillDetail();
        // The production date is worked out once and shared by every line this call creates.
        String productionDate = getGoodsProductionDate(goods, isVoice);

        // The goods are read again from the local store so that the stored wholesale prices can
        // serve as the original price. This record is used for nothing else.
        Goods tempGoods = goodsDao.getGoodsById(String.valueOf(goods.getId()));

        //...############# 添加商品: 大单位 ##############
        if (quantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                // Lines added by voice record the recognised operator's UUID and the voice source.
                // Other lines leave both unset.
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getPkgUnitId());
            sdt.setCurrUnitName(goods.getPkgUnitName());

            // All three sale quantities are passed on every sale line, not just this unit's
            // quantity. The gift lines pass the three give quantities instead.
            changeGoodsToSaleBillDetail(goods, sdt, quantity, midQuantity, baseQuantity);
            // Every line, gift lines included, takes the same sale or return state from the goods'
            // back flag. That state is applied together with the bill type.
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(quantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setRealPrice(pkgPrice);
            // This option is checked again for each line against the bill type and current
            // warehouse. When it is off, the date options and adjust flag are cleared to null so
            // that values from the goods do not carry over.
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            // The package line keeps the base price as its temp real price, and the base line
            // keeps the package price. Each line thus carries the price of the other unit
            // alongside its own.
            sdt.setTempRealPrice(basePrice);
            sdt.setPkgWholesale(goods.getPkgWholesale());
            sdt.setBaseWholesale(goods.getBaseWholesale());
            // When the company's variable price reference is 1, the original price comes from the
            // goods passed in. Otherwise it comes from the locally stored wholesale price. If that
            // record is missing, the original price stays unset.
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getPkgWholesale());
                }
            }
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setCurrUnitFactor(goods.getUnitFactor());
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setRemark(goods.getPkgRemark());
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setIsBack(isBack);
            sdt.setSubAmount(pkgSubAmount);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(pkgGoodsTasteDetail);
            // The discount is computed only after both the original and real prices are set, so
            // this call must stay below them. Gift lines never set a discount.
            sdt.setDiscount(CommonService.getDiscount(sdt.getOrigPrice(), sdt.getRealPrice()));
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            // Each line is added to the in-memory list before it is saved. The special price
            // handling below runs only after both steps, and only for sale lines.
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);

            // 处理特价
            dealSpecialPrice(goods, sdt);
            //物料
            createMaterialSaleBillDetail(goods, quantity, goods.getUnitFactor(), isVoice);
        }

        //...############# 添加商品: 中单位 ##############
        if (midQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getMidUnitId());
            sdt.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, quantity, midQuantity, baseQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setIsBack(isBack);
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setRemark(goods.getMidRemark());
            sdt.setQuantity(midQuantity);
            sdt.setCurrUnitFactor(goods.getMidUnitFactor());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setRealPrice(midPrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getMidWholesale());
                }
            }
            sdt.setSubAmount(midSubAmount);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(midGoodsTasteDetail);
            sdt.setDiscount(CommonService.getDiscount(sdt.getOrigPrice(), sdt.getRealPrice()));
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            // 处理特价
            dealSpecialPrice(goods, sdt);
            //物料
            createMaterialSaleBillDetail(goods, midQuantity, goods.getMidUnitFactor(), isVoice);
        }

        //...############# 添加商品: 小单位 ##############
        if (baseQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getBaseUnitId());
            sdt.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, quantity, midQuantity, baseQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(baseQuantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setTempRealPrice(pkgPrice);
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setPkgWholesale(goods.getPkgWholesale());
            sdt.setBaseWholesale(goods.getBaseWholesale());
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setRemark(goods.getBaseRemark());
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            // The base unit is the reference unit, so its factor is always 1.
            sdt.setCurrUnitFactor(1d);
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setRealPrice(basePrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getBaseWholesale());
                }
            }
            sdt.setIsBack(isBack);
            sdt.setSubAmount(baseSubAmount);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(baseGoodsTasteDetail);
            sdt.setDiscount(CommonService.getDiscount(sdt.getOrigPrice(), sdt.getRealPrice()));
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            // 处理特价
            dealSpecialPrice(goods, sdt);
            //物料
            createMaterialSaleBillDetail(goods, baseQuantity, 1d, isVoice);
        }

        //...############# 添加商品: 大单位赠品 ##############
        if (pkgGiveQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getPkgUnitId());
            sdt.setCurrUnitName(goods.getPkgUnitName());

            changeGoodsToSaleBillDetail(goods, sdt, pkgGiveQuantity, midGiveQuantity, baseGiveQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(pkgGiveQuantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            // A gift line is free, so its real price, subtotal and wholesale prices are all 0. The
            // original price is still kept, which records what the gift was worth.
            sdt.setTempRealPrice(0d);
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setPkgWholesale(0d);
            sdt.setBaseWholesale(0d);
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setRemark(goods.getGiveRemark());
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getPkgWholesale());
                }
            }
            // A gift line gets no discount and no special price handling, unlike the sale lines.
            sdt.setRealPrice(0d);  // 实价
            sdt.setCurrUnitFactor(goods.getUnitFactor());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setSubAmount(0d);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(pkgGivesGoodsTasteDetail);
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            //物料
            createMaterialSaleBillDetail(goods, pkgGiveQuantity, goods.getUnitFactor(), isVoice);
        }

        //...############# 添加商品: 中单位赠品 ##############
        if (midGiveQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getMidUnitId());
            sdt.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, pkgGiveQuantity, midGiveQuantity, baseGiveQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setRealPrice(0d);
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setQuantity(midGiveQuantity);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getMidWholesale());
                }
            }
            sdt.setRemark(goods.getGiveRemark());
            sdt.setCurrUnitFactor(goods.getMidUnitFactor());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setSubAmount(0d);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(midGivesGoodsTasteDetail);
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            createMaterialSaleBillDetail(goods, midGiveQuantity, goods.getMidUnitFactor(), isVoice);

        }

        //...############# 添加商品: 小单位赠品 ##############
        if (baseGiveQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getBaseUnitId());
            sdt.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, pkgGiveQuantity, midGiveQuantity, baseGiveQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(baseGiveQuantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setRealPrice(0d);
            sdt.setTempRealPrice(0d);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getBaseWholesale());
                }
            }
            sdt.setPkgWholesale(0d);
            sdt.setBaseWholesale(0d);
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setCurrUnitFactor(1d);
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setRemark(goods.getGiveRemark());
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setSubAmount(0d);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(baseGivesGoodsTasteDetail);
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            //物料
            createMaterialSaleBillDetail(goods, baseGiveQuantity, 1d, isVoice);

        }
        // Returns the line from the last filled branch, which is a gift line when any give
        // quantity is set. If every quantity is null, it returns the empty detail made before the
        // branches, which was never added to the list or saved.
        return sdt;
    }

}
