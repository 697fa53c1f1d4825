/*
 * Holds one stock-count line for a good: its ID and name, unit names, ids and factors, the
 * original quantity, an optional production date, and the counted amounts entered separately for
 * the package, mid and base units. Two static factories fill it, one from a Goods record and one
 * from a StockCheckBillDetail; the second also splits the stored real quantity into per-unit
 * counts. getNewQuantity folds those per-unit counts back into one base-unit total, and
 * isInventoried reports whether any named unit has a count. Equality and hashing use goods ID plus
 * production date, so the same good under two dates gives two distinct entries.
 */
package com.calnoren.saas.mvp.inventory.model;

import android.annotation.SuppressLint;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.Goods;

import java.io.Serializable;
import java.util.Objects;

/**
 * 盘点单的明细
 */
public class InventoryBillDetail implements Serializable {

	private Long goodID;						// 商品ID
	private String goodName;
	/**
	 * Null means no original quantity was set; getCountQuantity returns this value only when no
	 * production date is present.
	 */
	private Double quantity = null;   			// 数量
	private String productionDate; 				// 生产日期
	private Double unitFactor;    				// 商品单位系数
	private Double midUnitFactor;
	private String pkgUnitName;
	/**
	 * Starts at -1, so a detail whose source gave no state is neither 0 nor 1; isOpenProduct is
	 * true only for exactly 1.
	 */
	private int productDateState = -1;          // 0未启用 1启用
	private String unitFactorName;
	private String pkgUnitId;
	private String midUnitId;
	
	private String midUnitName;
	private String baseUnitName;
	/**
	 * The three new*Quantity fields hold counts per unit, and null means nothing was entered for
	 * that unit, which is not the same as 0; isInventoried and getNewQuantity both rely on that
	 * difference.
	 */
	private Double newPkgQuantity;
	private Double newMidQuantity;
	private Double newBaseQuantity;
	/**
	 * Set from the source's original quantity only when that source carries a production date;
	 * getCountQuantity reads it whenever a production date is present.
	 */
	private Double productQuantity = null;    // 生产日期商品数量

	private boolean isDuplicate = false;//是否产品日期重复提交
	/**
	 * Defaults to an empty string rather than null; builderByStockBillDetail fills it with the
	 * date rewritten as yyyyMMdd.
	 */
	private String productionDateInputStr = "";//手动录入的生产日期
	
	public boolean isDuplicate() {
		return isDuplicate;
	}

	public void setDuplicate(boolean isDuplicate) {
		this.isDuplicate = isDuplicate;
	}


    public String getProductionDateInputStr() {
        return productionDateInputStr;
    }

    public void setProductionDateInputStr(String productionDateInputStr) {
        this.productionDateInputStr = productionDateInputStr;
    }

    /**
     * A null goods yields an empty detail instead of null. Quantities and the production date are
     * left unset, so a detail built here starts uncounted and isInventoried returns false.
     */
    public static InventoryBillDetail builderByGoods(Goods goods){
		if (goods == null) {
			return new InventoryBillDetail();
		}
		InventoryBillDetail inventoryBillDetail = new InventoryBillDetail();
		inventoryBillDetail.setGoodID(goods.getId());
		inventoryBillDetail.setGoodName(goods.getName());
		inventoryBillDetail.setUnitFactor(goods.getUnitFactor());
		inventoryBillDetail.setMidUnitFactor(goods.getMidUnitFactor());
		inventoryBillDetail.setPkgUnitName(goods.getPkgUnitName());
		inventoryBillDetail.setMidUnitName(goods.getMidUnitName());
		inventoryBillDetail.setBaseUnitName(goods.getBaseUnitName());
		// The setter takes a primitive int, so a null state would throw on unboxing; skipping the
		// call keeps the default -1.
		if (goods.getProductionDateState() != null)
			inventoryBillDetail.setProductDateState(goods.getProductionDateState());
		
		inventoryBillDetail.setUnitFactorName(goods.getUnitFactorName());
		
		inventoryBillDetail.setPkgUnitId(goods.getPkgUnitId());
		inventoryBillDetail.setMidUnitId(goods.getMidUnitId());
		return inventoryBillDetail;
	}

	/**
	 * Builds a detail from a server-side stock-check line: the package factor goes into
	 * unitFactor, the original quantity into quantity, and the real (counted) quantity is split
	 * into per-unit counts.
	 */
	public static InventoryBillDetail builderByStockBillDetail(StockCheckBillDetail stockCheckBillDetail) {
		if (stockCheckBillDetail == null) {
			return new InventoryBillDetail();
		}
		InventoryBillDetail inventoryBillDetail = new InventoryBillDetail();
		inventoryBillDetail.setGoodID(stockCheckBillDetail.getGoodsId());
		inventoryBillDetail.setGoodName(stockCheckBillDetail.getGoodsName());
		inventoryBillDetail.setUnitFactor(stockCheckBillDetail.getPkgUnitFactor());
		inventoryBillDetail.setMidUnitFactor(stockCheckBillDetail.getMidUnitFactor());
		inventoryBillDetail.setPkgUnitName(stockCheckBillDetail.getPkgUnitName());
		inventoryBillDetail.setMidUnitName(stockCheckBillDetail.getMidUnitName());
		inventoryBillDetail.setBaseUnitName(stockCheckBillDetail.getBaseUnitName());
		// The state arrives as a string and is converted to int with Utils.parseInt before it is
		// stored.
		inventoryBillDetail.setProductDateState(Utils.parseInt(stockCheckBillDetail.getProductionDateState()));

		inventoryBillDetail.setUnitFactorName(stockCheckBillDetail.getUnitFactorName());
		inventoryBillDetail.setPkgUnitId(stockCheckBillDetail.getPkgUnitId());
		inventoryBillDetail.setMidUnitId(stockCheckBillDetail.getMidUnitId());

		inventoryBillDetail.setQuantity(stockCheckBillDetail.getOrigQuantity());
		// Reads only the source line, not this object, so it does not depend on the unit fields
		// set above.
		inventoryBillDetail.updateInventoryBillQuantity(stockCheckBillDetail);
		if (!StringUtils.isEmpty(stockCheckBillDetail.getProductionDate())) {
			inventoryBillDetail.setProductionDate(stockCheckBillDetail.getProductionDate());
			// Rewrites the stored yyyy-MM-dd date into the yyyyMMdd form that the manual-entry
			// field holds.
			inventoryBillDetail.setProductionDateInputStr(Utils.parseDate(Utils.parseDateFormat(inventoryBillDetail.getProductionDate(), "yyyy-MM-dd"), "yyyyMMdd"));
			// Uses the same original quantity as quantity, so getCountQuantity returns the same
			// number either way for details built here.
			inventoryBillDetail.setProductQuantity(stockCheckBillDetail.getOrigQuantity());
		}
		return inventoryBillDetail;
	}

	/**
	 * 是否开启了生产日期功能
	 * @return true 开启 false 关闭
	 */
	public boolean isOpenProduct() {
		return getProductDateState() == 1;
	}
	/**
	 * Result slots are read as 0 = package, 1 = mid, 2 = base. If the parse yields null or fewer
	 * than three entries, the counts stay null and the detail reads as uncounted.
	 */
	private void updateInventoryBillQuantity(StockCheckBillDetail stockCheckBillDetail) {
		Double[] realQuantity = Utils.parseQuantityWithUnitDiff(stockCheckBillDetail.getRealQuantity(), stockCheckBillDetail.getMidUnitFactor(),
				stockCheckBillDetail.getPkgUnitFactor(), stockCheckBillDetail.getBaseUnitName(), stockCheckBillDetail.getMidUnitName(),
				stockCheckBillDetail.getPkgUnitName());
		if (realQuantity != null && realQuantity.length >= 3) {
			this.setNewPkgQuantity(realQuantity[0]);
			this.setNewMidQuantity(realQuantity[1]);
			this.setNewBaseQuantity(realQuantity[2]);
		}
	}
	public void setMidUnitId(String midUnitId) {
		this.midUnitId = midUnitId;
	}

	public void setPkgUnitId(String pkgUnitId) {
		this.pkgUnitId = pkgUnitId;
	}

	public String getPkgUnitId() {
		return pkgUnitId;
	}

	public String getMidUnitId() {
		return midUnitId;
	}

	public void setProductQuantity(Double productQuantity) {
		this.productQuantity = productQuantity;
	}

	public Double getProductQuantity() {
		return productQuantity;
	}



	public void setUnitFactorName(String unitFactorName){
		this.unitFactorName=unitFactorName;
	}
	public String getUnitFactorName(){
		return unitFactorName;
	}
	public Double getNewPkgQuantity() {
		return newPkgQuantity;
	}
	public void setProductDateState(int productDateState) {
		this.productDateState = productDateState;
	}

	public int getProductDateState() {
		return productDateState;
	}

	public void setNewPkgQuantity(Double pkgQuantity) {
		this.newPkgQuantity = pkgQuantity;
	}
	
	public Double getNewMidQuantity() {
		return newMidQuantity;
	}
	public void setNewMidQuantity(Double midQuantity) {
		this.newMidQuantity = midQuantity;
	}
	public Double getNewBaseQuantity() {
		return newBaseQuantity;
	}
	public void setNewBaseQuantity(Double baseQuantity) {
		this.newBaseQuantity = baseQuantity;
	}

    public String getPkgUnitName() {
        return pkgUnitName;
    }

    public void setPkgUnitName(String packageUnitName) {
        this.pkgUnitName = packageUnitName;
    }

    public String getMidUnitName() {
        return midUnitName;
    }
    public void setMidUnitName(String midUnitName) {
        this.midUnitName = midUnitName;
    }
    public String getBaseUnitName() {
        return baseUnitName;
    }
    public void setBaseUnitName(String boxUnitName) {
        this.baseUnitName = boxUnitName;
    }

    public Long getGoodID() {
		return goodID;
	}

	public void setGoodID(Long goodID) {
		this.goodID = goodID;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(String productionDate) {
		this.productionDate = productionDate;
	}

	public Double getQuantity() {
		return quantity;
	}
	/**
	 * When a production date is set this returns productQuantity, which can be null even though
	 * quantity is set.
	 */
	public Double getCountQuantity() {
		/**
		 * 有生产日期的要取生产日期下的数量,原始数量跟生产日期下的数量不一致;
		*/
		if (!StringUtils.isEmpty(getProductionDate())){
			return getProductQuantity();
		}
		return getQuantity();
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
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

	/**
	 * A unit counts only if its name is non-empty; a count stored for an unnamed unit is ignored,
	 * for example newPkgQuantity 5 with an empty package name.
	 */
	public boolean isInventoried() {
		//盘点过，则必定录入过至少一个单位的数量（包括录入0）
		return (!StringUtils.isEmpty(getPkgUnitName()) && newPkgQuantity != null) ||
				(!StringUtils.isEmpty(getMidUnitName()) && newMidQuantity != null) ||
				(!StringUtils.isEmpty(getBaseUnitName()) && newBaseQuantity != null) ;
	}

	/**
	 * 盘点后数量
	 * @return
	 */
	public Double getNewQuantity() {
		// Stays null when no named unit has a count, so callers can tell "not counted" apart from
		// a counted total of zero.
		Double newQuantity = null;
		if (this.getNewPkgQuantity() != null && !StringUtils.isEmpty(this.getPkgUnitName())) {
			// A zero count skips the unit conversion but still adds 0, so the total becomes
			// non-null and the item counts as counted.
			if (!Utils.isZero(this.getNewPkgQuantity())) {
				// The package count is converted to base units with the package unit id and both
				// factors; the mid branch below does the same with the mid unit id.
				newQuantity = Utils.addTwoDouble(null,
						Utils.toBaseUnitQuantityByUnitIdWithFour(this.getPkgUnitId(), getNewPkgQuantity(), getUnitFactor(), getMidUnitFactor()));
			}else {
				newQuantity = Utils.addTwoDouble(null, (double)0);
			}
		}
		if (getNewMidQuantity() != null && !StringUtils.isEmpty(getMidUnitName())) {
			if (!Utils.isZero(this.getNewMidQuantity())) {
				newQuantity = Utils.addTwoDouble(newQuantity,
						Utils.toBaseUnitQuantityByUnitIdWithFour(this.getMidUnitId(), getNewMidQuantity(), getUnitFactor(), getMidUnitFactor()));
			}else {
				newQuantity = Utils.addTwoDouble(newQuantity, (double)0);
			}
		}
		if (getNewBaseQuantity() != null && !StringUtils.isEmpty(getBaseUnitName())) {
			if (!Utils.isZero(getNewBaseQuantity())) {
				// Base-unit counts are already in base units and are added without conversion.
				newQuantity = Utils.addTwoDouble(newQuantity, getNewBaseQuantity());
			}else {
				newQuantity = Utils.addTwoDouble(newQuantity, (double)0);
			}
		}
		return newQuantity;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		InventoryBillDetail that = (InventoryBillDetail) o;
		// The key joins the ID and date as text, so a missing date becomes "null"; for example ID
		// 12 with no date gives "12null".
		String thisKey = goodID + productionDate;
		String inputKey = that.getGoodID() + that.getProductionDate();
		return thisKey.equals(inputKey);
	}

	@Override
	@SuppressLint("NewApi")
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal details land in the same hash
		// bucket.
		return Objects.hash(goodID, productionDate);
	}
}
