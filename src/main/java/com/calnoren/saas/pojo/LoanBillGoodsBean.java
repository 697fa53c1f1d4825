/*
 * Holds one goods line of a loan bill, as its comments say, the server returns it. It carries ids,
 * name, a display price string, guide and unit prices for the package, middle and base units,
 * remaining credit quantity, production-date state and date, current-unit stock values and an
 * available-quantity string. The fields are plain get/set pairs, except that the three guide
 * prices have getters only. getUnitKey joins the goods id and the detail id into one string key.
 */
package com.calnoren.saas.pojo;

/**
 * 借货单商品
 *
 */
public class LoanBillGoodsBean {

	//服务器返回：
	private Long loanBillDetailId;
	private Long goodsId;
	private String goodsName;
	private String priceStr;  //价格：
	//服务器返回：//价格（大中小）
	private Double pkgGuidePrice;   //大单位参考价格
	private Double midGuidePrice;   //中单位参考价格
	private Double baseGuidePrice;  //散单位参考价格
	/**
	 * The unit prices are primitives, so an unset price reads as 0.0 rather than null.
	 */
	private double basePrice;
	private double midPrice;
	private double pkgPrice;
	
	//服务器返回：信用额度相关：（信用额度的基本单位（如斤）,仅借货关联的生效单据有值）
	private double baseLeftQuantity;
	private String leftQuantityStr;
	
	//服务器返回：生产日期：
	private int productionDateState;  //生产日期状态：0-生产日期不启用/1-生产日期启用/2-生产日期强制录入
	private String productionDate;  //生产日期：启用和强制启用时需要填充
	
	//服务器返回：库存：
	private String currUnitId;
	private String currUnitName;   //每件：
	/**
	 * Primitive like the prices above, so an unset factor reads as 0.0.
	 */
	private double currUnitFactor; //可用库存数量：
	private String currUnitFactorName; //底部提示：
	
	//服务器返回，仅当进入页面和刷库存时才会刷新该字段
	private String availableQuantityStr;  //可用库总

	public Double getPkgGuidePrice() {
		return pkgGuidePrice;
	}

	public Double getMidGuidePrice() {
		return midGuidePrice;
	}

	public Double getBaseGuidePrice() {
		return baseGuidePrice;
	}

	public Long getLoanBillDetailId() {
		return loanBillDetailId;
	}

	public void setLoanBillDetailId(Long loanBillDetailId) {
		this.loanBillDetailId = loanBillDetailId;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPriceStr() {
		return priceStr;
	}

	public void setPriceStr(String priceStr) {
		this.priceStr = priceStr;
	}

	public double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}

	public double getMidPrice() {
		return midPrice;
	}

	public void setMidPrice(double midPrice) {
		this.midPrice = midPrice;
	}

	public double getPkgPrice() {
		return pkgPrice;
	}

	public void setPkgPrice(double pkgPrice) {
		this.pkgPrice = pkgPrice;
	}

	public double getBaseLeftQuantity() {
		return baseLeftQuantity;
	}

	public void setBaseLeftQuantity(double baseLeftQuantity) {
		this.baseLeftQuantity = baseLeftQuantity;
	}

	public String getLeftQuantityStr() {
		return leftQuantityStr;
	}

	public void setLeftQuantityStr(String leftQuantityStr) {
		this.leftQuantityStr = leftQuantityStr;
	}

	public int getProductionDateState() {
		return productionDateState;
	}

	public void setProductionDateState(int productionDateState) {
		this.productionDateState = productionDateState;
	}

	public String getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(String productionDate) {
		this.productionDate = productionDate;
	}

	public String getCurrUnitId() {
		return currUnitId;
	}

	public void setCurrUnitId(String currUnitId) {
		this.currUnitId = currUnitId;
	}

	public String getCurrUnitName() {
		return currUnitName;
	}

	public void setCurrUnitName(String currUnitName) {
		this.currUnitName = currUnitName;
	}

	public double getCurrUnitFactor() {
		return currUnitFactor;
	}

	public void setCurrUnitFactor(double currUnitFactor) {
		this.currUnitFactor = currUnitFactor;
	}

	public String getCurrUnitFactorName() {
		return currUnitFactorName;
	}

	public void setCurrUnitFactorName(String currUnitFactorName) {
		this.currUnitFactorName = currUnitFactorName;
	}

	public String getAvailableQuantityStr() {
		return availableQuantityStr;
	}

	public void setAvailableQuantityStr(String availableQuantityStr) {
		this.availableQuantityStr = availableQuantityStr;
	}

	public String getUnitKey(){
		// String concatenation, so goodsId 12 with loanBillDetailId 345 gives "12_345", and a null
		// id shows up as the text "null", e.g. "12_null".
		return goodsId+"_"+ loanBillDetailId;
	}

}
