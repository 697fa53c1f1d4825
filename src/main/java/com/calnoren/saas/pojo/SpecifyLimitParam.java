/*
 * Adds sale-line shipping limits to SpecifyProductDateParam: limits in package, middle and base
 * units, a limit display string and the loan bill detail id. It also holds the remaining base
 * quantity, a price string for the specified date that its comment says may be empty, and an
 * over-limit flag. All of these are plain get/set pairs.
 */
package com.calnoren.saas.pojo;

/**
 * 销售时,对应订单的限定出货数量信息：
 *主要用于当生产日期为【启用】/【强制】状态且启用了指定临期功能
 *
 */
public class SpecifyLimitParam extends SpecifyProductDateParam {

	//3个单位的限定出货数据：
	private Double PkLimitQuantity;
	/**
	 * The limits are boxed Doubles, so an unset unit limit is null rather than 0, and unboxing it
	 * throws.
	 */
	private Double midLimitQuantity;
	private Double baseLimitQuantity;
	
	private String limitQuantityStr;  //服务器返回：限定出货数量：
	private Long loanBillDetailId;
	private Double baseLeftQuantity;  //服务器返回：当前可卖散数量：比如向服务器提交返货电子称剩余份数
	private String limitPriceStr;  //对应指定临期的价格字段  有可能为空！！！
	
	/**
	 * Primitive, so it is false until set; the accessors are named isOverLimitQuantity and
	 * setOverLimitQuantity without the extra "is".
	 */
	private boolean isOverLimitQuantity;  //是否超出限定出货数量换算我们的散单位过程中使用这个bool值

	public Double getPkLimitQuantity() {
		return PkLimitQuantity;
	}

	public void setPkLimitQuantity(Double pkLimitQuantity) {
		// The parameter differs from the capitalised field PkLimitQuantity only in case, so the
		// bare name refers to the field and no this prefix is needed.
		PkLimitQuantity = pkLimitQuantity;
	}

	public Double getMidLimitQuantity() {
		return midLimitQuantity;
	}

	public void setMidLimitQuantity(Double midLimitQuantity) {
		this.midLimitQuantity = midLimitQuantity;
	}

	public Double getBaseLimitQuantity() {
		return baseLimitQuantity;
	}

	public void setBaseLimitQuantity(Double baseLimitQuantity) {
		this.baseLimitQuantity = baseLimitQuantity;
	}

	public String getLimitQuantityStr() {
		return limitQuantityStr;
	}

	public void setLimitQuantityStr(String limitQuantityStr) {
		this.limitQuantityStr = limitQuantityStr;
	}

	public Long getLoanBillDetailId() {
		return loanBillDetailId;
	}

	public void setLoanBillDetailId(Long loanBillDetailId) {
		this.loanBillDetailId = loanBillDetailId;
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
		return isOverLimitQuantity;
	}

	public void setOverLimitQuantity(boolean isOverLimitQuantity) {
		this.isOverLimitQuantity = isOverLimitQuantity;
	}

}
