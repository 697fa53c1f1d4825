/*
 * Holds one purchase bill as a serializable bean: header and operator data, supplier, warehouse,
 * money figures, payment accounts, approval, print and sync state, plus its PurchaseBillDetail
 * lines. The constructor seeds most Double amounts with 0.0 so that a new bill reads zero for them
 * instead of null; every other boxed field, including otherAmount, stays null until set. Apart
 * from accessors, the only logic is isApproved, which reads approveFlag, and the nested MPState
 * enum, which maps sync states to byte codes for comparison with mpState. Nothing here keeps ids
 * and their names, the accounts list and accountJson, or totals and detail lines consistent, so
 * callers must fill them together.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

/**
 * 采购单
 */
public class PurchaseBill implements Serializable{

    private String orderBillNo;
    private Long orderBillId;

	private String footerStatitData; // 采购单底部数据
    private String supplierJSON; // 采购订单供应商字段
	private String supplierMoney; // 采购单收款金额
    /**
     * A text field separate from operTime; no method here derives one from the other.
     */
    private String operTimeDes;
	public String getFooterStatitData() {
        return footerStatitData;
    }

    public void setFooterStatitData(String footerStatitData) {
        this.footerStatitData = footerStatitData;
    }

	public String getOperTimeDes() {
        return operTimeDes;
    }

    public String getSupplierJSON() {
        return supplierJSON;
    }

    public void setSupplierJSON(String supplierJSON) {
        this.supplierJSON = supplierJSON;
    }

    public void setOperTimeDes(String operTimeDes) {
        this.operTimeDes = operTimeDes;
    }

    public String getSupplierMoney() {
		return supplierMoney;
	}

	public void setSupplierMoney(String supplierMoney) {
		this.supplierMoney = supplierMoney;
	}

	/**
	 * Reads uuid, which is declared further down the class; Java lets a method use a field
	 * declared later.
	 */
	public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    //单据id
	private Long id;
	//单据流水号
	private Long lid;
	//所属客户族id
	private Long cid;
	//单据编码
	private String billNo;
	//配送类型:1、一批付清 2、分批付清
	private Integer deliveryType;
	//单据类型
    private int billType;
    //签字人填入时间
	private String approveTime;
	//备注
	private String remark;
	//提交时间
	private String submitTime;
	//供应商ID
	private Long supplierId;
	/**
	 * Paired with supplierId only by convention: setting the id leaves this name unchanged, so
	 * both must be set together.
	 */
	private String supplierName;
	//电话号码
	private String supplierPhoneNumber;
	//总金额
	private Double totalAmount;
	//已结金额
	private Double paidAmount;
	//现优惠
	private Double discountAmount;
	//优惠后金额
	private Double afterDiscountAmount;
	//本次欠款
	private Double leftAmount; 
	//实付现金
	private Double cashAmount;
	//实付银行账户
	private Long bankAccountId;
	//实付现金账户
	private Long cashAccountId;
	//实付银行
	private Double bankAmount;
	//预收可抵
	private Double prepayAmount;
	//预收账户ID
	private Long prepayAccountId;
	//预收账户名称
	private String prepayAmountName;
	//更新之后预付余额
	private Double prepayLeftAmount;
	//总销售额
	private Double totalSaleamount;
	//整单折扣率
	private Double totalRateamount;
	//发货方仓库ID
	private Long warehouseId;
	/**
	 * Same pattern as supplierName: the name is never looked up from warehouseId.
	 */
	private String warehouseName;
	//操作时间
	private String operTime;

    //录单人
	private Long operId;
	/**
	 * Display name beside operId; like the other name fields, it is stored and never resolved.
	 */
	private String operName;
	//经办人ID
	private Long workOperId;
	private String workOperName;
	/**
	 * Phone and name for the workOperId person are plain copies and go stale if only the id is
	 * changed.
	 */
	private String workOperPhone;
	//生效时间
	private String workTime;
	//签字人
	private Long approveOperId;
	/**
	 * Name for approveOperId, filled independently of approveFlag and approveTime.
	 */
	private String approveOperName;
	//签字状态
	private Integer approveFlag;
	//0：订单 1：退货单
	private Integer type;
	//是否作废 0 未作废，1 已作废
	private Integer redFlag;
	//打印次数
	private Integer printCount;
	//打印时间
	private String printTime;
	//单据状态
	private Integer state;
	//其他优惠账户ID
	private Long otherAccountId;
	//其他优惠
	private Double otherAmount;
	//部门id
	private Long deptid;
    /**
     * Used through getUuid and setUuid, which are defined near the top of the class.
     */
    private String uuid;
    //账号表
    private List<Account> accounts;
    /**
     * Text form beside the accounts list; neither setter updates the other, so a bill can hold an
     * accounts list and an accountJson that disagree.
     */
    private String accountJson;
    /**
     * Not set by the constructor, so it is null on a new bill and getDetails returns null until
     * setDetails is called.
     */
    private List<PurchaseBillDetail> details;
    //单据类型标识
    private Long billTypeFlag;
    //MP标识 0：已作废 1：同步中 2:同步完成
    private Integer mpState;
    
    /**
     * These three are separate from leftAmount, paidAmount and discountAmount; all six start at
     * 0.0 and no method relates them.
     */
    private Double nowLeftAmount;
    private Double nowPaidAmount;
    private Double nowDiscountAmount;

    /**
     * Seeds fourteen amount fields with 0.0 so that arithmetic on a new bill does not unbox null.
     * otherAmount is not in the list, so new PurchaseBill().getOtherAmount() is null while
     * getCashAmount() is 0.0, and unboxing the former throws NullPointerException. Integer flags
     * such as approveFlag and state stay null, while the primitive billType reads 0.
     */
    public PurchaseBill() {
        totalAmount = 0.0;
        paidAmount = 0.0;
        discountAmount = 0.0;
        afterDiscountAmount = 0.0;
        leftAmount = 0.0;
        nowPaidAmount = 0.0;
        nowDiscountAmount = 0.0;
        nowLeftAmount = 0.0;
        cashAmount = 0.0;
        bankAmount = 0.0;
        prepayAmount = 0.0;
        prepayLeftAmount = 0.0;
        totalSaleamount = 0.0;
        totalRateamount = 0.0;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    public Long getCid() {
        return cid;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getOrderBillId() {
        return orderBillId;
    }

    public void setOrderBillId(Long orderBillId) {
        this.orderBillId = orderBillId;
    }

    public String getOrderBillNo() {
        return orderBillNo;
    }

    public void setOrderBillNo(String orderBillNo) {
        this.orderBillNo = orderBillNo;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    /**
     * Boxed Integer, so it returns null on a new bill, and comparing it to an int literal then
     * unboxes and throws NullPointerException.
     */
    public Integer getRedFlag() {
        return redFlag;
    }

    public void setRedFlag(Integer redFlag) {
        this.redFlag = redFlag;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierPhoneNumber() {
        return supplierPhoneNumber;
    }

    public void setSupplierPhoneNumber(String supplierPhoneNumber) {
        this.supplierPhoneNumber = supplierPhoneNumber;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    /**
     * Accepts null, which replaces the 0.0 seeded by the constructor; the same holds for every
     * Double setter here.
     */
    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getAfterDiscountAmount() {
        return afterDiscountAmount;
    }

    public void setAfterDiscountAmount(Double afterDiscountAmount) {
        this.afterDiscountAmount = afterDiscountAmount;
    }

    public Double getLeftAmount() {
        return leftAmount;
    }

    public void setLeftAmount(Double leftAmount) {
        this.leftAmount = leftAmount;
    }
    

    public Double getNowPaidAmount() {
		return nowPaidAmount;
	}

	public void setNowPaidAmount(Double nowPaidAmount) {
		this.nowPaidAmount = nowPaidAmount;
	}

	public Double getNowDiscountAmount() {
		return nowDiscountAmount;
	}

	public void setNowDiscountAmount(Double nowDiscountAmount) {
		this.nowDiscountAmount = nowDiscountAmount;
	}

	public Double getNowLeftAmount() {
		return nowLeftAmount;
	}

	public void setNowLeftAmount(Double nowLeftAmount) {
		this.nowLeftAmount = nowLeftAmount;
	}

	public Long getCashAccountId() {
        return cashAccountId;
    }

    public void setCashAccountId(Long cashAccountId) {
        this.cashAccountId = cashAccountId;
    }

    public Double getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(Double cashAmount) {
        this.cashAmount = cashAmount;
    }

    public Long getBankAccountId() {
        return bankAccountId;
    }

    public void setBankAccountId(Long bankAccountId) {
        this.bankAccountId = bankAccountId;
    }

    public Double getBankAmount() {
        return bankAmount;
    }

    public void setBankAmount(Double bankAmount) {
        this.bankAmount = bankAmount;
    }

    public Long getOtherAccountId() {
        return otherAccountId;
    }

    public void setOtherAccountId(Long otherAccountId) {
        this.otherAccountId = otherAccountId;
    }

    public Double getOtherAmount() {
        // Returns null on a new bill because the constructor does not seed otherAmount.
        return otherAmount;
    }

    public void setOtherAmount(Double otherAmount) {
        this.otherAmount = otherAmount;
    }

    public Double getPrepayAmount() {
        return prepayAmount;
    }

    public void setPrepayAmount(Double prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public Long getPrepayAccountId() {
        return prepayAccountId;
    }

    public void setPrepayAccountId(Long prepayAccountId) {
        this.prepayAccountId = prepayAccountId;
    }

    public Double getPrepayLeftAmount() {
        return prepayLeftAmount;
    }

    public void setPrepayLeftAmount(Double prepayLeftAmount) {
        this.prepayLeftAmount = prepayLeftAmount;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public Long getOperId() {
        return operId;
    }

    public void setOperId(Long operId) {
        this.operId = operId;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public Long getWorkOperId() {
        return workOperId;
    }

    public void setWorkOperId(Long workOperId) {
        this.workOperId = workOperId;
    }

    /**
     * Raw value behind isApproved; it may be null on a new bill.
     */
    public Integer getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(Integer approveFlag) {
        this.approveFlag = approveFlag;
    }

    public Long getApproveOperId() {
        return approveOperId;
    }

    public void setApproveOperId(Long approveOperId) {
        this.approveOperId = approveOperId;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public Double getTotalSaleamount() {
        return totalSaleamount;
    }

    public void setTotalSaleamount(Double totalSaleamount) {
        this.totalSaleamount = totalSaleamount;
    }

    public Double getTotalRateamount() {
        return totalRateamount;
    }

    public void setTotalRateamount(Double totalRateamount) {
        this.totalRateamount = totalRateamount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bill's details.
     */
    public List<PurchaseBillDetail> getDetails() {
        return details;
    }

    /**
     * Keeps the given list reference without copying it or checking for null.
     */
    public void setDetails(List<PurchaseBillDetail> details) {
        this.details = details;
    }

    /**
     * Same reference behaviour as getDetails; it is null until setAccounts is called.
     */
    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

	public String getAccountJson() {
		return accountJson;
	}

	public void setAccountJson(String accountJson) {
		this.accountJson = accountJson;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getWorkOperPhone() {
		return workOperPhone;
	}

	public void setWorkOperPhone(String workOperPhone) {
		this.workOperPhone = workOperPhone;
	}

	public String getWorkOperName() {
		return workOperName;
	}

	public void setWorkOperName(String workOperName) {
		this.workOperName = workOperName;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public String getApproveOperName() {
		return approveOperName;
	}

	public void setApproveOperName(String approveOperName) {
		this.approveOperName = approveOperName;
	}

	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public String getPrepayAmountName() {
		return prepayAmountName;
	}

	public void setPrepayAmountName(String prepayAmountName) {
		this.prepayAmountName = prepayAmountName;
	}

	public String getPrintTime() {
		return printTime;
	}

	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}

	public Integer getPrintCount() {
		return printCount;
	}

	public void setPrintCount(Integer printCount) {
		this.printCount = printCount;
	}

	public Long getBillTypeFlag() {
		return billTypeFlag;
	}

	public void setBillTypeFlag(Long billTypeFlag) {
		this.billTypeFlag = billTypeFlag;
	}

	/**
	 * Boxed, so it may return null, unlike getBillType, which returns 0 when never set.
	 */
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public int getBillType() {
		return billType;
	}


	public void setBillType(int billType) {
		this.billType = billType;
	}

	public Long getDeptid() {
		return deptid;
	}

	public void setDeptid(Long deptid) {
		this.deptid = deptid;
	}

	/**
	 * Integer that is null until set; the class does not restrict it to the two delivery codes.
	 */
	public Integer getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(Integer deliveryType) {
		this.deliveryType = deliveryType;
	}

	/**
	 * Raw Integer code; compare it with MPState.getValue(). For example,
	 * MPState.SYNCHFAILED.getValue() is the byte -1, which widens to int -1 and equals an mpState
	 * of -1.
	 */
	public Integer getMpState() {
		return mpState;
	}

	public void setMpState(Integer mpState) {
		this.mpState = mpState;
	}

	/**
	 * 该单据是否已签字
	 */
	public boolean isApproved() {
		// The null check comes first because approveFlag == 1 unboxes the Integer; null gives
		// false, 1 gives true, and 0, 2 or any other value gives false.
		return approveFlag != null && approveFlag == 1;
	}


	/**
	 * MP标识
	 */
	public enum MPState {
		//已作废
		CANCELED(0),
		//同步中
		SYNCHING(1),
		//同步完成
		SYNCHED(2),
		//进行出入库中
		STORAGED(3),
		//同步失败
		SYNCHFAILED(-1);

		/**
		 * Stored as a byte; the constructor casts each int code, and all five codes from -1 to 3
		 * fit in the byte range of -128 to 127, so none change.
		 */
		private final byte value;

		public byte getValue() {
			return value;
		}

		/**
		 * The narrowing cast keeps only the low eight bits, so a code above 127, such as 200,
		 * would read back as -56.
		 */
		MPState(int i){
			this.value = (byte) i;
		}

	}
}
