/*
 * Models one goods item as used while editing a bill. It holds the catalog data (names, barcodes,
 * and pkg, mid and base units with factors and wholesale, purchase, retail, guide, cheapest and
 * special prices) plus per-line working state such as quantities, real prices, sub-amounts, stock
 * figures and display strings. toObject fills most fields from a JSONObject through JsonUtils,
 * rebuilding the nested GoodsType and Brand when their objects are present. A set of unit-key
 * helpers picks the pkg, mid or base variant of a price or amount by the key's first letter, P, M
 * or B. deepClone copies the whole object graph through Java serialization.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.StockInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

public class Goods implements Serializable {
    /**
     * isNeedShowDateSource, productionDateSource and isExitBill are public fields with no
     * accessors; toObject never assigns them, so they keep their earlier values (false or 0 on a
     * fresh object).
     */
    public boolean isNeedShowDateSource;
    public int productionDateSource;
    public boolean isExitBill;
    /**
     * Boxed Long loaded through JsonUtils.getLong; it stays null on a new object until set.
     */
    private Long id;
    private String articleNumber;
    private String name;
    private Double pkgWholesale;
    private String pkgUnitName;
    private Double pkgPurchase;
    private Double midWholesale;
    private String midUnitName;
    private Double midPurchase;
    private Double baseWholesale;
    private String baseUnitName;
    private Double basePurchase;
    /**
     * unitFactor, midUnitFactor and unitFactorNew are read independently from JSON; nothing here
     * derives one from another or checks that they are positive.
     */
    private Double unitFactor;
    private Double midUnitFactor;
    /**
     * A primitive boolean: toObject passes false as the JsonUtils default, and a new object also
     * reads false, so an absent key and an explicit false look the same afterwards.
     */
    private boolean back;
    /**
     * A boxed Boolean, unlike the primitive flags, so getDiscount returns null on a new object
     * until toObject or setDiscount runs; the numeric discounts live in pkgDiscount, midDiscount
     * and baseDiscount.
     */
    private Boolean discount;
    private String unitFactorName;
    /**
     * Read by hasPkgGuidePrice and getGuidePriceByUnit; a null or non-positive value counts as
     * having no guide price.
     */
    private Double pkgGuidePrice;
    private Double midGuidePrice;
    private Double baseGuidePrice;
    /**
     * acceptAdjust, specifyDateValue and specifyDateOpt each have an Orig twin; toObject loads
     * both sides separately, and the class never copies one into the other.
     */
    private Integer acceptAdjust;
    private String specifyDateValue;
    private String specifyDateOpt;
    /**
     * The three cheapest prices are returned by getCheapestByUnit for keys starting with M, B and
     * P.
     */
    private Double midCheapest;
    private Double baseCheapest;
    private Double pkgCheapest;
    /**
     * preOrderBillId, preOrderBillDetailId and preOrderBillNo are three separate fields, each
     * loaded on its own by toObject.
     */
    private Long preOrderBillId;
    private Long preOrderBillDetailId;
    /**
     * Held as a String, unlike the Double quantities; it is not parsed here.
     */
    private String occupiedQuantity;
    private Integer productionDateState;
    private String specifications1;
    private String baseBarcode;
    private String disPlayProductDate;
    /**
     * specifGoods, stockInfos, specifGoodsGive, resultGoodsList and subList are not read by
     * toObject; they keep their previous values and change through their setters or when deepClone
     * copies them.
     */
    private List<Goods> specifGoods;
    private List<StockInfo> stockInfos;
    private String queryText;
    private Long sortTimestamp;
    /**
     * typeInput, originaTypeInput and typeSelect are Integer codes loaded from JSON without range
     * checks.
     */
    private Integer typeInput;
    /**
     * overAvalibleStock and overRealStock are stored flags; the class does not compute them from
     * avalibleStockNum, realStockNum or the quantities.
     */
    private boolean overAvalibleStock;
    private boolean showProductDate;
    /**
     * Read and written through getRealPriceByUnit and setRealPriceByUnit; the OrigPrice fields are
     * separate and are not touched by those helpers.
     */
    private Double pkgRealPrice;
    private Double midRealPrice;
    private Double baseRealPrice;
    private Double pkgOrigPrice;
    private Double midOrigPrice;
    private Double baseOrigPrice;
    /**
     * stock and specialPriceBean are also left alone by toObject and change through their setters.
     */
    private Stock stock;
    private boolean showProductDateSelect;
    /**
     * Display strings are stored as given; nothing here formats them from the numeric stock
     * fields.
     */
    private String disPlayRealStockStr;
    private String disPlayRealStockName;
    /**
     * setSubAmountByUnit reads this; while it is null, the matching sub-amount is set to null
     * whatever the price.
     */
    private Double pkgQuantity;
    /**
     * Written by setSubAmountByUnit as the product of pkgQuantity and the given price, computed
     * through Utils.multiply.
     */
    private Double pkgSubAmounte;
    private Double midQuantity;
    private Double midSubAmounte;
    private Double baseQuantity;
    private Double baseSubAmounte;
    /**
     * Give quantities are kept apart from pkgQuantity, midQuantity and baseQuantity and are not
     * used by setSubAmountByUnit.
     */
    private Double baseGiveQuantity;
    private Double midGiveQuantity;
    private Double pkgGiveQuantity;
    private boolean cal;
    private boolean negativeStock;
    private boolean needCheckGoodsDate;
    private Integer originaTypeInput;
    private Integer typeSelect;
    private boolean specialPrice;
    /**
     * Holds promotion prices separately from the realPrice and OrigPrice fields; setting it does
     * not change any of them.
     */
    private SpecialPriceBean specialPriceBean;
    private String pkgRemark;
    private String midRemark;
    private String baseRemark;
    private boolean showGive;
    private List<Goods> specifGoodsGive;
    private String specifyDateValueOrig;
    private String specifyDateOptOrig;
    private Integer acceptAdjustOrig;
    private String giveRemark;
    private boolean showSaleReject;
    private boolean modPrice;
    private boolean mustInputNumInSpecif;
    /**
     * Unit ids are Strings while id, cid and warehouseId are Longs, so unit ids should be compared
     * with equals.
     */
    private String pkgUnitId;
    private String midUnitId;
    private String baseUnitId;
    /**
     * origPkgQuantity, origMidQuantity and origBaseQuantity are loaded separately and are not
     * synced with the current quantities.
     */
    private Double origPkgQuantity;
    private Double origMidQuantity;
    private Double origBaseQuantity;
    private Double currInputStockNum;
    private boolean overRealStock;
    private String disPlayAvalibleStockStr;
    private Long orderBillIdFromSaleBill;
    private Long warehouseId;
    private Integer tmpBillType;
    private List<Goods> resultGoodsList;
    /**
     * Replaced by toObject only when the JSON carries a type object, and then only id, name and
     * typeChain are copied into a new GoodsType.
     */
    private GoodsType type;
    private Long cid;
    private Double costPrice;
    private Integer hasBillRecord;
    private String picture1;
    private String picture2;
    private String picture3;
    private String shortName;
    /**
     * Replaced by toObject only when the JSON carries a brand object; only id and name are copied
     * into a new Brand.
     */
    private Brand brand;
    private String pkgBarcode;
    private String midBarcode;
    /**
     * parentId, parentState and subList relate goods to one another, but toObject reads only
     * parentId and parentState.
     */
    private Integer parentState;
    private List<Goods> subList;
    /**
     * Retail and three special prices per unit level are loaded from JSON; none of the unit-key
     * helpers consult them.
     */
    private Double pkgRetail;
    private Double pkgSpecials1;
    private Double pkgSpecials2;
    private Double pkgSpecials3;
    private Double midRetail;
    private Double midSpecials1;
    private Double midSpecials2;
    private Double midSpecials3;
    /**
     * A Byte rather than an Integer; toObject passes 0 to JsonUtils.getByte as the fallback.
     */
    private Byte state;
    private String createTime;
    private String updateTime;
    /**
     * Read by isCalStockByTast, which treats the value 1 as on.
     */
    private Integer calStockByTaste;
    private Long parentId;
    /**
     * Changed by setEditCompleted, setEditUncompleted() and setEditUncompleted(boolean).
     */
    private boolean editUncompleted;
    private Double pkgDiscount;
    private Double midDiscount;
    private Long loanBillDetailId;
    private Double baseDiscount;
    private Double avalibleStockNum;
    private Double realStockNum;
    /**
     * Only the base level has a left quantity field; there are no pkg or mid counterparts.
     */
    private Double baseLeftQuantity;
    private String limitPriceStr;
    /**
     * overLimitQuantity, limitQuantityStr and limitPriceStr are stored as given; no limit is
     * checked inside the class.
     */
    private boolean overLimitQuantity;
    private Double baseSpecials1;
    private Double baseSpecials2;
    private Double baseSpecials3;
    private Double baseRetail;
    private String limitQuantityStr;
    private String preOrderBillNo;
    private Double unitFactorNew;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPkgWholesale() {
        return pkgWholesale;
    }

    public void setPkgWholesale(Double pkgWholesale) {
        this.pkgWholesale = pkgWholesale;
    }

    public String getPkgUnitName() {
        return pkgUnitName;
    }

    public void setPkgUnitName(String pkgUnitName) {
        this.pkgUnitName = pkgUnitName;
    }

    public Double getPkgPurchase() {
        return pkgPurchase;
    }

    public void setPkgPurchase(Double pkgPurchase) {
        this.pkgPurchase = pkgPurchase;
    }

    public Double getMidWholesale() {
        return midWholesale;
    }

    public void setMidWholesale(Double midWholesale) {
        this.midWholesale = midWholesale;
    }

    public String getMidUnitName() {
        return midUnitName;
    }

    public void setMidUnitName(String midUnitName) {
        this.midUnitName = midUnitName;
    }

    public Double getMidPurchase() {
        return midPurchase;
    }

    public void setMidPurchase(Double midPurchase) {
        this.midPurchase = midPurchase;
    }

    public Double getBaseWholesale() {
        return baseWholesale;
    }

    public void setBaseWholesale(Double baseWholesale) {
        this.baseWholesale = baseWholesale;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public Double getBasePurchase() {
        return basePurchase;
    }

    public void setBasePurchase(Double basePurchase) {
        this.basePurchase = basePurchase;
    }

    public Double getUnitFactor() {
        return unitFactor;
    }

    public void setUnitFactor(Double unitFactor) {
        this.unitFactor = unitFactor;
    }

    public Double getMidUnitFactor() {
        return midUnitFactor;
    }

    public void setMidUnitFactor(Double midUnitFactor) {
        this.midUnitFactor = midUnitFactor;
    }

    public boolean isBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    /**
     * May return null, so unboxing the result into a boolean throws NullPointerException when
     * discount is unset.
     */
    public Boolean getDiscount() {
        return discount;
    }

    public void setDiscount(Boolean discount) {
        this.discount = discount;
    }

    public String getUnitFactorName() {
        return unitFactorName;
    }

    public void setUnitFactorName(String unitFactorName) {
        this.unitFactorName = unitFactorName;
    }

    public Double getPkgGuidePrice() {
        return pkgGuidePrice;
    }

    public void setPkgGuidePrice(Double pkgGuidePrice) {
        this.pkgGuidePrice = pkgGuidePrice;
    }

    public Double getMidGuidePrice() {
        return midGuidePrice;
    }

    public void setMidGuidePrice(Double midGuidePrice) {
        this.midGuidePrice = midGuidePrice;
    }

    public Double getBaseGuidePrice() {
        return baseGuidePrice;
    }

    public void setBaseGuidePrice(Double baseGuidePrice) {
        this.baseGuidePrice = baseGuidePrice;
    }

    public Integer getAcceptAdjust() {
        return acceptAdjust;
    }

    public void setAcceptAdjust(Integer acceptAdjust) {
        this.acceptAdjust = acceptAdjust;
    }

    public String getSpecifyDateValue() {
        return specifyDateValue;
    }

    public void setSpecifyDateValue(String specifyDateValue) {
        this.specifyDateValue = specifyDateValue;
    }

    public String getSpecifyDateOpt() {
        return specifyDateOpt;
    }

    public void setSpecifyDateOpt(String specifyDateOpt) {
        this.specifyDateOpt = specifyDateOpt;
    }

    public Double getMidCheapest() {
        return midCheapest;
    }

    public void setMidCheapest(Double midCheapest) {
        this.midCheapest = midCheapest;
    }

    public Double getBaseCheapest() {
        return baseCheapest;
    }

    public void setBaseCheapest(Double baseCheapest) {
        this.baseCheapest = baseCheapest;
    }

    public Double getPkgCheapest() {
        return pkgCheapest;
    }

    public void setPkgCheapest(Double pkgCheapest) {
        this.pkgCheapest = pkgCheapest;
    }

    public Long getPreOrderBillId() {
        return preOrderBillId;
    }

    public void setPreOrderBillId(Long preOrderBillId) {
        this.preOrderBillId = preOrderBillId;
    }

    public Long getPreOrderBillDetailId() {
        return preOrderBillDetailId;
    }

    public void setPreOrderBillDetailId(Long preOrderBillDetailId) {
        this.preOrderBillDetailId = preOrderBillDetailId;
    }

    public String getOccupiedQuantity() {
        return occupiedQuantity;
    }

    public void setOccupiedQuantity(String occupiedQuantity) {
        this.occupiedQuantity = occupiedQuantity;
    }

    public Integer getProductionDateState() {
        return productionDateState;
    }

    public void setProductionDateState(Integer productionDateState) {
        this.productionDateState = productionDateState;
    }

    public String getSpecifications1() {
        return specifications1;
    }

    public void setSpecifications1(String specifications1) {
        this.specifications1 = specifications1;
    }

    public String getBaseBarcode() {
        return baseBarcode;
    }

    public void setBaseBarcode(String baseBarcode) {
        this.baseBarcode = baseBarcode;
    }

    public String getDisPlayProductDate() {
        return disPlayProductDate;
    }

    public void setDisPlayProductDate(String disPlayProductDate) {
        this.disPlayProductDate = disPlayProductDate;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this Goods.
     */
    public List<Goods> getSpecifGoods() {
        return specifGoods;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show up
     * here.
     */
    public void setSpecifGoods(List<Goods> specifGoods) {
        this.specifGoods = specifGoods;
    }

    public List<StockInfo> getStockInfos() {
        return stockInfos;
    }

    public void setStockInfos(List<StockInfo> stockInfos) {
        this.stockInfos = stockInfos;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public Long getSortTimestamp() {
        return sortTimestamp;
    }

    public void setSortTimestamp(Long sortTimestamp) {
        this.sortTimestamp = sortTimestamp;
    }

    public Integer getTypeInput() {
        return typeInput;
    }

    public void setTypeInput(Integer typeInput) {
        this.typeInput = typeInput;
    }

    public boolean isOverAvalibleStock() {
        return overAvalibleStock;
    }

    public void setOverAvalibleStock(boolean overAvalibleStock) {
        this.overAvalibleStock = overAvalibleStock;
    }

    public boolean isShowProductDate() {
        return showProductDate;
    }

    public void setShowProductDate(boolean showProductDate) {
        this.showProductDate = showProductDate;
    }

    public Double getPkgRealPrice() {
        return pkgRealPrice;
    }

    public void setPkgRealPrice(Double pkgRealPrice) {
        this.pkgRealPrice = pkgRealPrice;
    }

    public Double getMidRealPrice() {
        return midRealPrice;
    }

    public void setMidRealPrice(Double midRealPrice) {
        this.midRealPrice = midRealPrice;
    }

    public Double getBaseRealPrice() {
        return baseRealPrice;
    }

    public void setBaseRealPrice(Double baseRealPrice) {
        this.baseRealPrice = baseRealPrice;
    }

    public Double getPkgOrigPrice() {
        return pkgOrigPrice;
    }

    public void setPkgOrigPrice(Double pkgOrigPrice) {
        this.pkgOrigPrice = pkgOrigPrice;
    }

    public Double getMidOrigPrice() {
        return midOrigPrice;
    }

    public void setMidOrigPrice(Double midOrigPrice) {
        this.midOrigPrice = midOrigPrice;
    }

    public Double getBaseOrigPrice() {
        return baseOrigPrice;
    }

    public void setBaseOrigPrice(Double baseOrigPrice) {
        this.baseOrigPrice = baseOrigPrice;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public boolean isShowProductDateSelect() {
        return showProductDateSelect;
    }

    public void setShowProductDateSelect(boolean showProductDateSelect) {
        this.showProductDateSelect = showProductDateSelect;
    }

    public String getDisPlayRealStockStr() {
        return disPlayRealStockStr;
    }

    public void setDisPlayRealStockStr(String disPlayRealStockStr) {
        this.disPlayRealStockStr = disPlayRealStockStr;
    }

    public String getDisPlayRealStockName() {
        return disPlayRealStockName;
    }

    public void setDisPlayRealStockName(String disPlayRealStockName) {
        this.disPlayRealStockName = disPlayRealStockName;
    }

    public Double getPkgQuantity() {
        return pkgQuantity;
    }

    public void setPkgQuantity(Double pkgQuantity) {
        this.pkgQuantity = pkgQuantity;
    }

    public Double getPkgSubAmounte() {
        return pkgSubAmounte;
    }

    public void setPkgSubAmounte(Double pkgSubAmounte) {
        this.pkgSubAmounte = pkgSubAmounte;
    }

    public Double getMidQuantity() {
        return midQuantity;
    }

    public void setMidQuantity(Double midQuantity) {
        this.midQuantity = midQuantity;
    }

    public Double getMidSubAmounte() {
        return midSubAmounte;
    }

    public void setMidSubAmounte(Double midSubAmounte) {
        this.midSubAmounte = midSubAmounte;
    }

    public Double getBaseQuantity() {
        return baseQuantity;
    }

    public void setBaseQuantity(Double baseQuantity) {
        this.baseQuantity = baseQuantity;
    }

    public Double getBaseSubAmounte() {
        return baseSubAmounte;
    }

    public void setBaseSubAmounte(Double baseSubAmounte) {
        this.baseSubAmounte = baseSubAmounte;
    }

    public Double getBaseGiveQuantity() {
        return baseGiveQuantity;
    }

    public void setBaseGiveQuantity(Double baseGiveQuantity) {
        this.baseGiveQuantity = baseGiveQuantity;
    }

    public Double getMidGiveQuantity() {
        return midGiveQuantity;
    }

    public void setMidGiveQuantity(Double midGiveQuantity) {
        this.midGiveQuantity = midGiveQuantity;
    }

    public Double getPkgGiveQuantity() {
        return pkgGiveQuantity;
    }

    public void setPkgGiveQuantity(Double pkgGiveQuantity) {
        this.pkgGiveQuantity = pkgGiveQuantity;
    }

    public boolean isCal() {
        return cal;
    }

    public void setCal(boolean cal) {
        this.cal = cal;
    }

    public boolean isNegativeStock() {
        return negativeStock;
    }

    public void setNegativeStock(boolean negativeStock) {
        this.negativeStock = negativeStock;
    }

    public boolean isNeedCheckGoodsDate() {
        return needCheckGoodsDate;
    }

    public void setNeedCheckGoodsDate(boolean needCheckGoodsDate) {
        this.needCheckGoodsDate = needCheckGoodsDate;
    }

    public Integer getOriginaTypeInput() {
        return originaTypeInput;
    }

    public void setOriginaTypeInput(Integer originaTypeInput) {
        this.originaTypeInput = originaTypeInput;
    }

    public Integer getTypeSelect() {
        return typeSelect;
    }

    public void setTypeSelect(Integer typeSelect) {
        this.typeSelect = typeSelect;
    }

    public boolean isSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(boolean specialPrice) {
        this.specialPrice = specialPrice;
    }

    public SpecialPriceBean getSpecialPriceBean() {
        return specialPriceBean;
    }

    public void setSpecialPriceBean(SpecialPriceBean specialPriceBean) {
        this.specialPriceBean = specialPriceBean;
    }

    public String getPkgRemark() {
        return pkgRemark;
    }

    public void setPkgRemark(String pkgRemark) {
        this.pkgRemark = pkgRemark;
    }

    public String getMidRemark() {
        return midRemark;
    }

    public void setMidRemark(String midRemark) {
        this.midRemark = midRemark;
    }

    public String getBaseRemark() {
        return baseRemark;
    }

    public void setBaseRemark(String baseRemark) {
        this.baseRemark = baseRemark;
    }

    public boolean isShowGive() {
        return showGive;
    }

    public void setShowGive(boolean showGive) {
        this.showGive = showGive;
    }

    public List<Goods> getSpecifGoodsGive() {
        return specifGoodsGive;
    }

    public void setSpecifGoodsGive(List<Goods> specifGoodsGive) {
        this.specifGoodsGive = specifGoodsGive;
    }

    public String getSpecifyDateValueOrig() {
        return specifyDateValueOrig;
    }

    public void setSpecifyDateValueOrig(String specifyDateValueOrig) {
        this.specifyDateValueOrig = specifyDateValueOrig;
    }

    public String getSpecifyDateOptOrig() {
        return specifyDateOptOrig;
    }

    public void setSpecifyDateOptOrig(String specifyDateOptOrig) {
        this.specifyDateOptOrig = specifyDateOptOrig;
    }

    public Integer getAcceptAdjustOrig() {
        return acceptAdjustOrig;
    }

    public void setAcceptAdjustOrig(Integer acceptAdjustOrig) {
        this.acceptAdjustOrig = acceptAdjustOrig;
    }

    public String getGiveRemark() {
        return giveRemark;
    }

    public void setGiveRemark(String giveRemark) {
        this.giveRemark = giveRemark;
    }

    public boolean isShowSaleReject() {
        return showSaleReject;
    }

    public void setShowSaleReject(boolean showSaleReject) {
        this.showSaleReject = showSaleReject;
    }

    public boolean isModPrice() {
        return modPrice;
    }

    public void setModPrice(boolean modPrice) {
        this.modPrice = modPrice;
    }

    public boolean isMustInputNumInSpecif() {
        return mustInputNumInSpecif;
    }

    public void setMustInputNumInSpecif(boolean mustInputNumInSpecif) {
        this.mustInputNumInSpecif = mustInputNumInSpecif;
    }

    public String getPkgUnitId() {
        return pkgUnitId;
    }

    public void setPkgUnitId(String pkgUnitId) {
        this.pkgUnitId = pkgUnitId;
    }

    public String getMidUnitId() {
        return midUnitId;
    }

    public void setMidUnitId(String midUnitId) {
        this.midUnitId = midUnitId;
    }

    public String getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(String baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public Double getOrigPkgQuantity() {
        return origPkgQuantity;
    }

    public void setOrigPkgQuantity(Double origPkgQuantity) {
        this.origPkgQuantity = origPkgQuantity;
    }

    public Double getOrigMidQuantity() {
        return origMidQuantity;
    }

    public void setOrigMidQuantity(Double origMidQuantity) {
        this.origMidQuantity = origMidQuantity;
    }

    public Double getOrigBaseQuantity() {
        return origBaseQuantity;
    }

    public void setOrigBaseQuantity(Double origBaseQuantity) {
        this.origBaseQuantity = origBaseQuantity;
    }

    public Double getCurrInputStockNum() {
        return currInputStockNum;
    }

    public void setCurrInputStockNum(Double currInputStockNum) {
        this.currInputStockNum = currInputStockNum;
    }

    public boolean isOverRealStock() {
        return overRealStock;
    }

    public void setOverRealStock(boolean overRealStock) {
        this.overRealStock = overRealStock;
    }

    public String getDisPlayAvalibleStockStr() {
        return disPlayAvalibleStockStr;
    }

    public void setDisPlayAvalibleStockStr(String disPlayAvalibleStockStr) {
        this.disPlayAvalibleStockStr = disPlayAvalibleStockStr;
    }

    public Long getOrderBillIdFromSaleBill() {
        return orderBillIdFromSaleBill;
    }

    public void setOrderBillIdFromSaleBill(Long orderBillIdFromSaleBill) {
        this.orderBillIdFromSaleBill = orderBillIdFromSaleBill;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public Integer getTmpBillType() {
        return tmpBillType;
    }

    public void setTmpBillType(Integer tmpBillType) {
        this.tmpBillType = tmpBillType;
    }

    public List<Goods> getResultGoodsList() {
        return resultGoodsList;
    }

    public void setResultGoodsList(List<Goods> resultGoodsList) {
        this.resultGoodsList = resultGoodsList;
    }

    public GoodsType getType() {
        return type;
    }

    public void setType(GoodsType type) {
        this.type = type;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
    }

    public Integer getHasBillRecord() {
        return hasBillRecord;
    }

    public void setHasBillRecord(Integer hasBillRecord) {
        this.hasBillRecord = hasBillRecord;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(String picture3) {
        this.picture3 = picture3;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public String getPkgBarcode() {
        return pkgBarcode;
    }

    public void setPkgBarcode(String pkgBarcode) {
        this.pkgBarcode = pkgBarcode;
    }

    public String getMidBarcode() {
        return midBarcode;
    }

    public void setMidBarcode(String midBarcode) {
        this.midBarcode = midBarcode;
    }

    public Integer getParentState() {
        return parentState;
    }

    public void setParentState(Integer parentState) {
        this.parentState = parentState;
    }

    public List<Goods> getSubList() {
        return subList;
    }

    public void setSubList(List<Goods> subList) {
        this.subList = subList;
    }

    public Double getPkgRetail() {
        return pkgRetail;
    }

    public void setPkgRetail(Double pkgRetail) {
        this.pkgRetail = pkgRetail;
    }

    public Double getPkgSpecials1() {
        return pkgSpecials1;
    }

    public void setPkgSpecials1(Double pkgSpecials1) {
        this.pkgSpecials1 = pkgSpecials1;
    }

    public Double getPkgSpecials2() {
        return pkgSpecials2;
    }

    public void setPkgSpecials2(Double pkgSpecials2) {
        this.pkgSpecials2 = pkgSpecials2;
    }

    public Double getPkgSpecials3() {
        return pkgSpecials3;
    }

    public void setPkgSpecials3(Double pkgSpecials3) {
        this.pkgSpecials3 = pkgSpecials3;
    }

    public Double getMidRetail() {
        return midRetail;
    }

    public void setMidRetail(Double midRetail) {
        this.midRetail = midRetail;
    }

    public Double getMidSpecials1() {
        return midSpecials1;
    }

    public void setMidSpecials1(Double midSpecials1) {
        this.midSpecials1 = midSpecials1;
    }

    public Double getMidSpecials2() {
        return midSpecials2;
    }

    public void setMidSpecials2(Double midSpecials2) {
        this.midSpecials2 = midSpecials2;
    }

    public Double getMidSpecials3() {
        return midSpecials3;
    }

    public void setMidSpecials3(Double midSpecials3) {
        this.midSpecials3 = midSpecials3;
    }

    /**
     * Returns the boxed Byte; on a new object it is null until toObject or setState runs.
     */
    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getCalStockByTaste() {
        return calStockByTaste;
    }

    public void setCalStockByTaste(Integer calStockByTaste) {
        this.calStockByTaste = calStockByTaste;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public boolean isEditUncompleted() {
        return editUncompleted;
    }

    public void setEditUncompleted(boolean editUncompleted) {
        this.editUncompleted = editUncompleted;
    }

    public Double getPkgDiscount() {
        return pkgDiscount;
    }

    public void setPkgDiscount(Double pkgDiscount) {
        this.pkgDiscount = pkgDiscount;
    }

    public Double getMidDiscount() {
        return midDiscount;
    }

    public void setMidDiscount(Double midDiscount) {
        this.midDiscount = midDiscount;
    }

    public Long getLoanBillDetailId() {
        return loanBillDetailId;
    }

    public void setLoanBillDetailId(Long loanBillDetailId) {
        this.loanBillDetailId = loanBillDetailId;
    }

    public Double getBaseDiscount() {
        return baseDiscount;
    }

    public void setBaseDiscount(Double baseDiscount) {
        this.baseDiscount = baseDiscount;
    }

    public Double getAvalibleStockNum() {
        return avalibleStockNum;
    }

    public void setAvalibleStockNum(Double avalibleStockNum) {
        this.avalibleStockNum = avalibleStockNum;
    }

    public Double getRealStockNum() {
        return realStockNum;
    }

    public void setRealStockNum(Double realStockNum) {
        this.realStockNum = realStockNum;
    }

    public Double getBaseLeftQuantity() {
        return baseLeftQuantity;
    }

    public void setBaseLeftQuantity(Double baseLeftQuantity) {
        this.baseLeftQuantity = baseLeftQuantity;
    }

    public String getLimitPriceStr() {
        return limitPriceStr;
    }

    public void setLimitPriceStr(String limitPriceStr) {
        this.limitPriceStr = limitPriceStr;
    }

    public boolean isOverLimitQuantity() {
        return overLimitQuantity;
    }

    public void setOverLimitQuantity(boolean overLimitQuantity) {
        this.overLimitQuantity = overLimitQuantity;
    }

    public Double getBaseSpecials1() {
        return baseSpecials1;
    }

    public void setBaseSpecials1(Double baseSpecials1) {
        this.baseSpecials1 = baseSpecials1;
    }

    public Double getBaseSpecials2() {
        return baseSpecials2;
    }

    public void setBaseSpecials2(Double baseSpecials2) {
        this.baseSpecials2 = baseSpecials2;
    }

    public Double getBaseSpecials3() {
        return baseSpecials3;
    }

    public void setBaseSpecials3(Double baseSpecials3) {
        this.baseSpecials3 = baseSpecials3;
    }

    public Double getBaseRetail() {
        return baseRetail;
    }

    public void setBaseRetail(Double baseRetail) {
        this.baseRetail = baseRetail;
    }

    public String getLimitQuantityStr() {
        return limitQuantityStr;
    }

    public void setLimitQuantityStr(String limitQuantityStr) {
        this.limitQuantityStr = limitQuantityStr;
    }

    public String getPreOrderBillNo() {
        return preOrderBillNo;
    }

    public void setPreOrderBillNo(String preOrderBillNo) {
        this.preOrderBillNo = preOrderBillNo;
    }

    public Double getUnitFactorNew() {
        return unitFactorNew;
    }

    public void setUnitFactorNew(Double unitFactorNew) {
        this.unitFactorNew = unitFactorNew;
    }

    /**
     * Overwrites each listed field from json through JsonUtils: strings with a null default,
     * booleans with false, state with 0, and numbers through getDouble, getLong and getInt. Fields
     * it does not list, such as stock, stockInfos, specialPriceBean and the nested lists, keep
     * their current values, so calling it on a reused object leaves old values in those fields
     * beside the new ones.
     */
    public void toObject(JSONObject json) {
        this.id = JsonUtils.getLong(json, "id");
        this.articleNumber = JsonUtils.getString(json, "articleNumber", null);
        this.name = JsonUtils.getString(json, "name", null);
        this.pkgWholesale = JsonUtils.getDouble(json, "pkgWholesale");
        this.pkgUnitName = JsonUtils.getString(json, "pkgUnitName", null);
        this.pkgPurchase = JsonUtils.getDouble(json, "pkgPurchase");
        this.midWholesale = JsonUtils.getDouble(json, "midWholesale");
        this.midUnitName = JsonUtils.getString(json, "midUnitName", null);
        this.midPurchase = JsonUtils.getDouble(json, "midPurchase");
        this.baseWholesale = JsonUtils.getDouble(json, "baseWholesale");
        this.baseUnitName = JsonUtils.getString(json, "baseUnitName", null);
        this.basePurchase = JsonUtils.getDouble(json, "basePurchase");
        this.unitFactor = JsonUtils.getDouble(json, "unitFactor");
        this.midUnitFactor = JsonUtils.getDouble(json, "midUnitFactor");
        this.back = JsonUtils.getBoolean(json, "back", false);
        // discount is a boxed Boolean, yet it is loaded with the same false default as the
        // primitive flags.
        this.discount = JsonUtils.getBoolean(json, "discount", false);
        this.unitFactorName = JsonUtils.getString(json, "unitFactorName", null);
        this.pkgGuidePrice = JsonUtils.getDouble(json, "pkgGuidePrice");
        this.midGuidePrice = JsonUtils.getDouble(json, "midGuidePrice");
        this.baseGuidePrice = JsonUtils.getDouble(json, "baseGuidePrice");
        this.acceptAdjust = JsonUtils.getInt(json, "acceptAdjust");
        this.specifyDateValue = JsonUtils.getString(json, "specifyDateValue", null);
        this.specifyDateOpt = JsonUtils.getString(json, "specifyDateOpt", null);
        this.midCheapest = JsonUtils.getDouble(json, "midCheapest");
        this.baseCheapest = JsonUtils.getDouble(json, "baseCheapest");
        this.pkgCheapest = JsonUtils.getDouble(json, "pkgCheapest");
        this.preOrderBillId = JsonUtils.getLong(json, "preOrderBillId");
        this.preOrderBillDetailId = JsonUtils.getLong(json, "preOrderBillDetailId");
        this.occupiedQuantity = JsonUtils.getString(json, "occupiedQuantity", null);
        this.productionDateState = JsonUtils.getInt(json, "productionDateState");
        this.specifications1 = JsonUtils.getString(json, "specifications1", null);
        this.baseBarcode = JsonUtils.getString(json, "baseBarcode", null);
        this.disPlayProductDate = JsonUtils.getString(json, "disPlayProductDate", null);
        this.queryText = JsonUtils.getString(json, "queryText", null);
        this.sortTimestamp = JsonUtils.getLong(json, "sortTimestamp");
        this.typeInput = JsonUtils.getInt(json, "typeInput");
        this.overAvalibleStock = JsonUtils.getBoolean(json, "overAvalibleStock", false);
        this.showProductDate = JsonUtils.getBoolean(json, "showProductDate", false);
        this.pkgRealPrice = JsonUtils.getDouble(json, "pkgRealPrice");
        this.midRealPrice = JsonUtils.getDouble(json, "midRealPrice");
        this.baseRealPrice = JsonUtils.getDouble(json, "baseRealPrice");
        this.pkgOrigPrice = JsonUtils.getDouble(json, "pkgOrigPrice");
        this.midOrigPrice = JsonUtils.getDouble(json, "midOrigPrice");
        this.baseOrigPrice = JsonUtils.getDouble(json, "baseOrigPrice");
        this.showProductDateSelect = JsonUtils.getBoolean(json, "showProductDateSelect", false);
        this.disPlayRealStockStr = JsonUtils.getString(json, "disPlayRealStockStr", null);
        this.disPlayRealStockName = JsonUtils.getString(json, "disPlayRealStockName", null);
        this.pkgQuantity = JsonUtils.getDouble(json, "pkgQuantity");
        this.pkgSubAmounte = JsonUtils.getDouble(json, "pkgSubAmounte");
        this.midQuantity = JsonUtils.getDouble(json, "midQuantity");
        this.midSubAmounte = JsonUtils.getDouble(json, "midSubAmounte");
        this.baseQuantity = JsonUtils.getDouble(json, "baseQuantity");
        this.baseSubAmounte = JsonUtils.getDouble(json, "baseSubAmounte");
        this.baseGiveQuantity = JsonUtils.getDouble(json, "baseGiveQuantity");
        this.midGiveQuantity = JsonUtils.getDouble(json, "midGiveQuantity");
        this.pkgGiveQuantity = JsonUtils.getDouble(json, "pkgGiveQuantity");
        this.cal = JsonUtils.getBoolean(json, "cal", false);
        this.negativeStock = JsonUtils.getBoolean(json, "negativeStock", false);
        this.needCheckGoodsDate = JsonUtils.getBoolean(json, "needCheckGoodsDate", false);
        this.originaTypeInput = JsonUtils.getInt(json, "originaTypeInput");
        this.typeSelect = JsonUtils.getInt(json, "typeSelect");
        this.specialPrice = JsonUtils.getBoolean(json, "specialPrice", false);
        this.pkgRemark = JsonUtils.getString(json, "pkgRemark", null);
        this.midRemark = JsonUtils.getString(json, "midRemark", null);
        this.baseRemark = JsonUtils.getString(json, "baseRemark", null);
        this.showGive = JsonUtils.getBoolean(json, "showGive", false);
        this.specifyDateValueOrig = JsonUtils.getString(json, "specifyDateValueOrig", null);
        this.specifyDateOptOrig = JsonUtils.getString(json, "specifyDateOptOrig", null);
        this.acceptAdjustOrig = JsonUtils.getInt(json, "acceptAdjustOrig");
        this.giveRemark = JsonUtils.getString(json, "giveRemark", null);
        this.showSaleReject = JsonUtils.getBoolean(json, "showSaleReject", false);
        this.modPrice = JsonUtils.getBoolean(json, "modPrice", false);
        this.mustInputNumInSpecif = JsonUtils.getBoolean(json, "mustInputNumInSpecif", false);
        this.pkgUnitId = JsonUtils.getString(json, "pkgUnitId", null);
        this.midUnitId = JsonUtils.getString(json, "midUnitId", null);
        this.baseUnitId = JsonUtils.getString(json, "baseUnitId", null);
        this.origPkgQuantity = JsonUtils.getDouble(json, "origPkgQuantity");
        this.origMidQuantity = JsonUtils.getDouble(json, "origMidQuantity");
        this.origBaseQuantity = JsonUtils.getDouble(json, "origBaseQuantity");
        this.currInputStockNum = JsonUtils.getDouble(json, "currInputStockNum");
        this.overRealStock = JsonUtils.getBoolean(json, "overRealStock", false);
        this.disPlayAvalibleStockStr = JsonUtils.getString(json, "disPlayAvalibleStockStr", null);
        this.orderBillIdFromSaleBill = JsonUtils.getLong(json, "orderBillIdFromSaleBill");
        this.warehouseId = JsonUtils.getLong(json, "warehouseId");
        // org.json optJSONObject returns null when the key is missing or its value is not an
        // object, so type is replaced only when a nested object is present; otherwise the earlier
        // type stays.
        JSONObject typeJson = json.optJSONObject("type");
        if (typeJson != null) {
            // A fresh GoodsType is built each time instead of filling the existing one, so any
            // earlier reference to the old type stays unchanged.
            this.type = new GoodsType();
            this.type.setId(JsonUtils.getLong(typeJson, "id"));
            this.type.setName(JsonUtils.getString(typeJson, "name", null));
            this.type.setTypeChain(JsonUtils.getString(typeJson, "typeChain", null));
        }
        // Same pattern as type: brand is replaced only when a nested object is present, and a new
        // Brand receives just id and name.
        JSONObject brandJson = json.optJSONObject("brand");
        if (brandJson != null) {
            this.brand = new Brand();
            this.brand.setId(JsonUtils.getLong(brandJson, "id"));
            this.brand.setName(JsonUtils.getString(brandJson, "name", null));
        }
        this.tmpBillType = JsonUtils.getInt(json, "tmpBillType");
        this.cid = JsonUtils.getLong(json, "cid");
        this.costPrice = JsonUtils.getDouble(json, "costPrice");
        this.hasBillRecord = JsonUtils.getInt(json, "hasBillRecord");
        this.picture1 = JsonUtils.getString(json, "picture1", null);
        this.picture2 = JsonUtils.getString(json, "picture2", null);
        this.picture3 = JsonUtils.getString(json, "picture3", null);
        this.shortName = JsonUtils.getString(json, "shortName", null);
        this.pkgBarcode = JsonUtils.getString(json, "pkgBarcode", null);
        this.midBarcode = JsonUtils.getString(json, "midBarcode", null);
        this.parentState = JsonUtils.getInt(json, "parentState");
        this.pkgRetail = JsonUtils.getDouble(json, "pkgRetail");
        this.pkgSpecials1 = JsonUtils.getDouble(json, "pkgSpecials1");
        this.pkgSpecials2 = JsonUtils.getDouble(json, "pkgSpecials2");
        this.pkgSpecials3 = JsonUtils.getDouble(json, "pkgSpecials3");
        this.midRetail = JsonUtils.getDouble(json, "midRetail");
        this.midSpecials1 = JsonUtils.getDouble(json, "midSpecials1");
        this.midSpecials2 = JsonUtils.getDouble(json, "midSpecials2");
        this.midSpecials3 = JsonUtils.getDouble(json, "midSpecials3");
        // 0 is passed as the default here, while the other numeric fields use getDouble, getLong
        // and getInt with no default argument.
        this.state = JsonUtils.getByte(json, "state", 0);
        this.createTime = JsonUtils.getString(json, "createTime", null);
        this.updateTime = JsonUtils.getString(json, "updateTime", null);
        this.calStockByTaste = JsonUtils.getInt(json, "calStockByTaste");
        this.parentId = JsonUtils.getLong(json, "parentId");
        this.editUncompleted = JsonUtils.getBoolean(json, "editUncompleted", false);
        this.pkgDiscount = JsonUtils.getDouble(json, "pkgDiscount");
        this.midDiscount = JsonUtils.getDouble(json, "midDiscount");
        this.loanBillDetailId = JsonUtils.getLong(json, "loanBillDetailId");
        this.baseDiscount = JsonUtils.getDouble(json, "baseDiscount");
        this.avalibleStockNum = JsonUtils.getDouble(json, "avalibleStockNum");
        this.realStockNum = JsonUtils.getDouble(json, "realStockNum");
        this.baseLeftQuantity = JsonUtils.getDouble(json, "baseLeftQuantity");
        this.limitPriceStr = JsonUtils.getString(json, "limitPriceStr", null);
        this.overLimitQuantity = JsonUtils.getBoolean(json, "overLimitQuantity", false);
        this.baseSpecials1 = JsonUtils.getDouble(json, "baseSpecials1");
        this.baseSpecials2 = JsonUtils.getDouble(json, "baseSpecials2");
        this.baseSpecials3 = JsonUtils.getDouble(json, "baseSpecials3");
        this.baseRetail = JsonUtils.getDouble(json, "baseRetail");
        this.limitQuantityStr = JsonUtils.getString(json, "limitQuantityStr", null);
        this.preOrderBillNo = JsonUtils.getString(json, "preOrderBillNo", null);
        this.unitFactorNew = JsonUtils.getDouble(json, "unitFactorNew");
    }

    /**
     * Plain public-field holder for one promotion's pkg, mid and base prices, its ids, name, type
     * and remark. As a static nested class it holds no reference to an enclosing Goods, and being
     * Serializable lets deepClone copy it along with the Goods that points to it.
     */
    public static class SpecialPriceBean implements Serializable {
        public Double pkgPrice;
        public Double midPrice;
        public Double basePrice;
        public String remark;
        public Long promotionId;
        public Long promotionGoodsId;
        public String promotionName;
        public Integer promotionType;
    }

    /**
     * True only for a non-null value above zero: null, 0.0 and negatives all count as no guide
     * price, and NaN fails the > test as well.
     */
    public boolean hasPkgGuidePrice() {
        return pkgGuidePrice != null && pkgGuidePrice > 0;
    }

    /**
     * Same test as hasPkgGuidePrice, applied to midGuidePrice.
     */
    public boolean hasMidGuidePrice() {
        return midGuidePrice != null && midGuidePrice > 0;
    }

    /**
     * Same test as hasPkgGuidePrice, applied to baseGuidePrice.
     */
    public boolean hasBaseGuidePrice() {
        return baseGuidePrice != null && baseGuidePrice > 0;
    }

    /**
     * 任一单位有指导价
     */
    public boolean hasGuidePrice() {
        // Checks pkg, then mid, then base and stops at the first hit; with pkg null, mid 0.0 and
        // base 2.5 the result is true from the base check.
        return hasPkgGuidePrice() || hasMidGuidePrice() || hasBaseGuidePrice();
    }

    /**
     * unitKey以P、M、B开头分别表示大、中、小单位
     */
    public Double getGuidePriceByUnit(String unitKey) {
        // A null key yields null rather than throwing.
        if (unitKey == null) {
            return null;
        }
        // Prefixes are tested in the order P, M, B with case-sensitive startsWith, so "PKG" picks
        // pkg, "MID" mid and "BASE" base, while "pkg" or "X" fall through to null; only the first
        // character decides.
        if (unitKey.startsWith("P")) {
            return pkgGuidePrice;
        } else if (unitKey.startsWith("M")) {
            return midGuidePrice;
        } else if (unitKey.startsWith("B")) {
            return baseGuidePrice;
        }
        return null;
    }

    /**
     * Same P, M and B dispatch as getGuidePriceByUnit, reading the real price fields that
     * setRealPriceByUnit writes.
     */
    public Double getRealPriceByUnit(String unitKey) {
        if (unitKey == null) {
            return null;
        }
        if (unitKey.startsWith("P")) {
            return pkgRealPrice;
        } else if (unitKey.startsWith("M")) {
            return midRealPrice;
        } else if (unitKey.startsWith("B")) {
            return baseRealPrice;
        }
        return null;
    }

    /**
     * Same P, M and B dispatch, returning the cheapest price for the chosen unit level, or null
     * for a null or unrecognised key.
     */
    public Double getCheapestByUnit(String unitKey) {
        if (unitKey == null) {
            return null;
        }
        if (unitKey.startsWith("P")) {
            return pkgCheapest;
        } else if (unitKey.startsWith("M")) {
            return midCheapest;
        } else if (unitKey.startsWith("B")) {
            return baseCheapest;
        }
        return null;
    }

    /**
     * Counterpart of getRealPriceByUnit: a null or unrecognised key changes nothing, and a null
     * price clears the chosen field.
     */
    public void setRealPriceByUnit(Double price, String unitKey) {
        if (unitKey == null) {
            return;
        }
        if (unitKey.startsWith("P")) {
            pkgRealPrice = price;
        } else if (unitKey.startsWith("M")) {
            midRealPrice = price;
        } else if (unitKey.startsWith("B")) {
            baseRealPrice = price;
        }
    }

    /**
     * 按该单位数量计算金额，没有数量时金额为空
     */
    public void setSubAmountByUnit(Double price, String unitKey) {
        // A null key changes nothing, and a key with no P, M or B prefix also leaves all three
        // sub-amounts as they were.
        if (unitKey == null) {
            return;
        }
        if (unitKey.startsWith("P")) {
            // Example: with pkgQuantity 4.0 and price 2.5, pkgSubAmounte becomes
            // Utils.multiply(4.0, 2.5); if either value is null, pkgSubAmounte is set to null,
            // replacing any earlier amount.
            pkgSubAmounte = pkgQuantity == null || price == null ? null : Utils.multiply(pkgQuantity, price);
        } else if (unitKey.startsWith("M")) {
            midSubAmounte = midQuantity == null || price == null ? null : Utils.multiply(midQuantity, price);
        } else if (unitKey.startsWith("B")) {
            baseSubAmounte = baseQuantity == null || price == null ? null : Utils.multiply(baseQuantity, price);
        }
    }

    /**
     * Shortcut that has the same effect as setEditUncompleted(false); the no-argument
     * setEditUncompleted sets true.
     */
    public void setEditCompleted() {
        this.editUncompleted = false;
    }

    public void setEditUncompleted() {
        this.editUncompleted = true;
    }

    /**
     * 深拷贝
     */
    public Goods deepClone() {
        // Serializes this object into a byte array and reads it back, so every reachable object
        // (the lists, Stock, GoodsType, Brand, StockInfo and SpecialPriceBean) is copied too, and
        // the clone shares no mutable state with the source. If any object in that graph is not
        // Serializable, writeObject throws; the catch then logs the message and returns null, so
        // callers must check the result for null.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray()));
            // readObject returns Object, hence the cast; the bytes hold just the Goods written
            // above.
            return (Goods) oi.readObject();
        } catch (Exception e) {
            Log.e("Goods", "deepClone" + e.getMessage());
            return null;
        }
    }

    /**
     * 口味商品按口味（子商品）计算库存
     */
    public boolean isCalStockByTast() {
        // The null check keeps the unboxing from throwing; only the value 1 returns true, and 0, 2
        // or null return false.
        return calStockByTaste != null && calStockByTaste == 1;
    }
}
