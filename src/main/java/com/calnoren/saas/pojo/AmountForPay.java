/*
 * Serializable holder for one charge line: a numeric type code, an item label, an amount, a check
 * flag and a flag for auto-computing the previous sales bill's rounding and discount. It only
 * stores and returns these values.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class AmountForPay implements Serializable {


	private int chargeType;	
	private String chargeItem;
	/**
	 * Stored as a double, so amounts added together can carry binary rounding error unless callers
	 * round them.
	 */
	private double chargeAmount;
	private boolean needCheck;
	
	/** 是否需要自动计算：针对上笔销售单抹零和优惠的金额 */
	private boolean needAutoCompute;

	public boolean isNeedAutoCompute() {
		return needAutoCompute;
	}

	public void setNeedAutoCompute(boolean needAutoCompute) {
		this.needAutoCompute = needAutoCompute;
	}
	
	public int getChargeType() {
		return chargeType;
	}
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}
	public String getChargeItem() {
		return chargeItem;
	}
	public void setChargeItem(String chargeItem) {
		this.chargeItem = chargeItem;
	}
	public double getChargeAmount() {
		return chargeAmount;
	}
	public void setChargeAmount(double chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public boolean isNeedCheck() {
		return needCheck;
	}

	public void setNeedCheck(boolean needCheck) {
		this.needCheck = needCheck;
	}

}
