/*
 * Carries one expenditure bill between layers as a serializable bean: header identifiers, operator
 * and approval data, settlement customer, and a list of CostPay detail lines, all read and written
 * only through plain getters and setters. No method computes or checks anything, so totals are not
 * derived from the details and must be filled in by whoever builds the object. Money values such
 * as the total, paid and now-left amounts are held as Strings, which leaves parsing and arithmetic
 * to callers. Boxed fields start as null, while the primitive state and redFlag start at 0.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

public class ExpenditureBill implements Serializable {

	private Long id;
	private Long operId;
	private String operTime;
	private Long cid;
	private String billNo;
	private String workTime;
	private String submitTime;
	/**
	 * Kept as text rather than a number; this class never parses it, so an empty or unparsable
	 * value is stored exactly as given, and the same holds for payAmount and nowLeftAmount.
	 */
	private String totalAmount;
	private String payAmount;
	private String nowLeftAmount;
	/**
	 * Boxed, so it is null until set, unlike state just below, which reads 0 on a new object even
	 * if setState is never called.
	 */
	private Integer approveFlag;
	private int state;
	private String uuid;
	private Long approveOperId;
	private String paymentAccountName;
	/**
	 * 0独立   1关联销售初审退单
	 */
	private int redFlag=0;
	/**
	 * 支出详情
	 */
	private List<CostPay> details;
	private String payMethodAmount;
	private Long payAmountId;
	/**
	 * 结算客户Id
	 */
	private Long settleConsumerId;
	/**
	 * 结算客户
	 */
	private String settleConsumerName;
	private Long deptid;
	private Long csId;
	private String csName;
/**
 * These accessors use fields that are declared further down the class; Java resolves fields
 * regardless of where they appear, so moving the declarations changes nothing.
 */
public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWorkOperName() {
		return workOperName;
	}

	public void setWorkOperName(String workOperName) {
		this.workOperName = workOperName;
	}

	public String getWorkOperPhone() {
		return workOperPhone;
	}

	public void setWorkOperPhone(String workOperPhone) {
		this.workOperPhone = workOperPhone;
	}

	public Long getWorkOperId() {
		return workOperId;
	}

	public void setWorkOperId(Long workOperId) {
		this.workOperId = workOperId;
	}

		private String remark;
		private String workOperName;
		private String workOperPhone;
		private Long workOperId;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getApproveOperId() {
		return approveOperId;
	}

	public void setApproveOperId(Long approveOperId) {
		this.approveOperId = approveOperId;
	}

	public Long getPayAmountId() {
		return payAmountId;
	}

	public void setPayAmountId(Long payAmountId) {
		this.payAmountId = payAmountId;
	}

	public Long getOperId() {
		return operId;
	}

	public void setOperId(Long operId) {
		this.operId = operId;
	}

	public Long getCid() {
		return cid;
	}
	
	

	public String getPaymentAccountName() {
		return paymentAccountName;
	}

	public void setPaymentAccountName(String paymentAccountName) {
		this.paymentAccountName = paymentAccountName;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getWorkTime() {
		return workTime;
	}

	/**
	 * Returns the stored list itself, so a caller that adds to or removes from it changes this
	 * bill's details; it is null until setDetails is called.
	 */
	public List<CostPay> getDetails() {
		return details;
	}

	/**
	 * Stores the caller's list reference as is, with no copy and no null check.
	 */
	public void setDetails(List<CostPay> details) {
		this.details = details;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public Integer getApproveFlag() {
		return approveFlag;
	}

	public void setApproveFlag(Integer approveFlag) {
		this.approveFlag = approveFlag;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getOperTime() {
		return operTime;
	}

	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}

	/**
	 * Reads 0 on a fresh object because of the field initialiser, even if the setter is never
	 * called.
	 */
	public int getRedFlag() {
		return redFlag;
	}

	public void setRedFlag(int redFlag) {
		this.redFlag = redFlag;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getDeptid() {
		return deptid;
	}

	public void setDeptid(Long deptid) {
		this.deptid = deptid;
	}

	public String getNowLeftAmount() {
		return nowLeftAmount;
	}

	public void setNowLeftAmount(String nowLeftAmount) {
		this.nowLeftAmount = nowLeftAmount;
	}

	public Long getCsId() {
		return csId;
	}

	public void setCsId(Long csId) {
		this.csId = csId;
	}

	public String getCsName() {
		return csName;
	}

	public void setCsName(String csName) {
		this.csName = csName;
	}

	public Long getSettleConsumerId() {
		return settleConsumerId;
	}

	public void setSettleConsumerId(Long settleConsumerId) {
		this.settleConsumerId = settleConsumerId;
	}

	public String getSettleConsumerName() {
		return settleConsumerName;
	}

	public void setSettleConsumerName(String settleConsumerName) {
		this.settleConsumerName = settleConsumerName;
	}
}
