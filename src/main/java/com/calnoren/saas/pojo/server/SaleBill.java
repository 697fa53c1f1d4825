/*
 * Holds one sale bill as a mutable, serializable value object. It carries header data (ids,
 * numbers, state and flags), consumer, department and warehouse references, and the amounts owed,
 * paid, discounted and left. It also records how a payment is split across cash, bank, other,
 * prepaid, WeChat and two named accounts, plus child lists of detail lines, accounts, paid-debt
 * records and promotion lines. Nearly all members are plain get/set pairs. A few setters normalize
 * input: several id setters turn 0 into null, and the two payment-account name setters drop one
 * trailing colon. A few read-only helpers derive booleans from stored values, and copies come from
 * clone, which shares the child lists, or deepClone, which round-trips the bill through Java
 * serialization and returns null on failure.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable so deepClone can copy it through an object stream, and Cloneable so the
 * Object.clone call inside clone does not throw; every non-transient field, including the lists
 * and everything they hold, is part of the serialized form.
 */
public class SaleBill implements Serializable, Cloneable
{
    /**
     * Fixed stream version for this class; reading a serialized SaleBill whose stored value
     * differs from this one fails with InvalidClassException, so changing it makes streams written
     * with the old value unreadable.
     */
    private static final long serialVersionUID = -6940101670799034925L;
    private Long id; 		//主键id
    private String billNo;
    /**
     * Boxed, so null when never set; comparing it with an int unboxes it and throws
     * NullPointerException on null, unlike the primitive int flags further down.
     */
    private Integer state;      //单据状态
    private String saleBillNo;  //客户业务单号
    private Long saleBillId;// 销售单Id
    private Long consumerId;    //网点Id
    private String consumerName; //网点名称
    /**
     * The money fields initialized to 0.0 start as zero, so unboxing them on a new bill is safe;
     * Double fields without an initializer, such as nowLeftAmount, payAmount, pay1Amount,
     * pay2Amount and the orig amounts, start as null and throw NullPointerException if unboxed
     * before being set, and any setter can still store null.
     */
    private Double totalAmount = 0.0;   //总应付金额
    private Double paidAmount = 0.0;    //已收金额
    //是否红冲单
    private int redFlag = 0;
    /**
     * Stored separately from totalAmount; no method here links the two, so setting one never
     * changes the other.
     */
    private Double contracTotaltAmount = 0.0;
    
    /**
     * Public and read or written directly as a field since it has no accessor; being primitive it
     * is false when never set.
     */
    public boolean isSupportResetOrderState = false;       //支持重置订单状态
    /**
     * Public Boolean with no accessor; unlike the primitive flag above it can hold null, so
     * unboxing it in a condition throws when it was set to null.
     */
    public Boolean needCheckSavedStock = false;            //需要校验库存  
    
    /**
     * 返现／抵现金额
     */
    private Double backAmount = 0.0;
    private String paidAccountName; //收款入现方式名称
    
    public String getPaidAccountName()
    {
        return paidAccountName;
    }

    public void setPaidAccountName(String paidAccountName)
    {
        this.paidAccountName = paidAccountName;
    }

    /**
     * Nothing in the class derives leftAmount from totalAmount, paidAmount and discountAmount:
     * with totalAmount 100, calling setPaidAmount(30) leaves leftAmount at whatever it held
     * before, so callers must set each amount themselves.
     */
    private Double discountAmount = 0.0;   //优惠金额
    private Double leftAmount = 0.0;       //未收金额
    
    //本次操作
    private Double nowPaidAmount = 0.0;    //本次收款金额
    private Double nowDiscountAmount = 0.0;    //本次优惠金额
    /**
     * The only now amount without a default, so it is null until set while nowPaidAmount and
     * nowDiscountAmount start at 0.0.
     */
    private Double nowLeftAmount;      //本次未收金额
    
    private Long cashAccountId;     //现金账户
    private Double cashAmount = 0.0;      //现金收款金额

    private Long bankAccountId;     //银行账户
    private Double bankAmount = 0.0;         //银行收款金额
    
    private Long otherAccountId;    //其他账户
    private Double otherAmount = 0.0;       //其他收款金额
    /**
     * A different field from preOrderAmount even though both getters carry the same doc text;
     * likewise prepayAccountId and preOrderAccountId are separate, and nothing here copies values
     * between the two pairs.
     */
    private Double prepayAmount = 0.0;       //生成预存款金额
    /**
     * 预存款账户id
     */
    private Long prepayAccountId;
    /**
     * 预存款账户名称
     */
    private String prepayAccountName;
    /**
     * 预存款账户余额
     */
    private Double prepayLeftAmount = 0.0;
    private String operTime;     //  下单日期
    private Long operId;    //  下单人
    
    private String workTime;     //  工作日期
    private Long workOperId;     //  经办人
    /**
     * Primitive int, like abortFlag, so a bill that never had it set reads as 0 and it can never
     * be null.
     */
    private int approveFlag;        //审核标识
    private int abortFlag;         //是否作废
    private Long approveOperId;   //审核人
    private String approveTime;         //审核时间
    private String remark;
    
    private String submitTime;          //提交时间
    
    /**
     * Null until setDetails is called, unlike promotionDetails which starts as an empty list; the
     * list reference is kept as given, so the caller and this bill share it.
     */
    private List<SaleBillDetail> details;   //销售单明细
    
    /**
     * Null until setAccounts; none of the cash, bank, other or pay1/pay2 amount fields is computed
     * from this list by the class.
     */
    private List<Account> accounts;   //多账户收款明细
 
    //关联名字       
    
    //经办员工名
    private String workOperName;
    //下单员工名称
    private String operName;
    //审核人名字
    private String approveOperName;
    //供应商名称
    private String supplierName;
    
    private String deptName; //部门名称
    
    //代客下单时的关联字段
    private Long serId;
    //------------------------------------------- 欠款注明时账户信息 begin -------------------------------------------------------
    //付款账户1
    private Long pay1AccountId;
    //付款账户2
    private Long pay2AccountId;
    //付款账户1类型
    private String pay1AccountType;
    //付款账户1名称
    private String pay1AccountName;
    //付款账户2类型
    private String pay2AccountType;
    //付款账户2名称
    private String pay2AccountName;
    //付款账户1金额
    private Double pay1Amount;
    //付款账户2金额
    private Double pay2Amount;
    //------------------------------------------- 欠款注明时账户信息 end -------------------------------------------------------
    private Long  cid;
    private int type;
    private Long orderBillId;//订单Id
    private String orderBillNo;//订单单号

    private Long parentBillId;//父单id
    private String parentBillNo;//父单单号
    
    /**
     * This warehouse pair and the inWareHouse and outWareHouse pairs are stored independently; no
     * setter fills one from another.
     */
    private Long warehouseId ; // 仓库编码
    private String warehouseName; //仓库名称
    
    private Long inWareHouseId;   //仓库编码  入
    private String inWareHouseName; //仓库名称 入
    private Long outWareHouseId;   //仓库编码
    private String outWareHouseName; //仓库名称
    private Long lid;   //业务分单id
    
    /**
     * Starts at 0.0 and pairs with preOrderAccountId; reading getPrepayAmount never returns this
     * value.
     */
    private Double preOrderAmount = 0.0;//预存款金额
    private Long preOrderAccountId;//预存款账户id
    //签收时间
    private String signTime;
    //签收标识
    private int signState;
    private Long deptid;//部门 id
    /**
     * Public list, so it may be assigned directly as well as through setPaidBillDetails; null
     * until assigned.
     */
    public List<ConsumerPaidBillDetail> paidBillDetails; //所交欠款金额
    
    private Double payAmount; //应付金额
    /**
     * Starts as an empty ArrayList so callers can add to it at once, but setPromotionDetails can
     * replace it with null or with a list the caller keeps using.
     */
    private List<SalePromotionDetail> promotionDetails = new ArrayList<>(); //后返促销列表
    
    private Double afterDiscountAmount = 0.0; // 整单折扣金额
    
    //车辆ID，车牌号一起使用
    private Long carId;
    private String carName;
    //关联的借货单
    private Long loanBillId;
    /**
     * Reached only through getLoanBillNo and setLoanBillNo, so accessor-based mapping sees a
     * property named loanBillNo while Java serialization records the field name loanBillNum;
     * planBackTime is split the same way, exposed as expectBackTime.
     */
    private String loanBillNum;
    /**
     * 预计还货时间
     */
    private String planBackTime;
    /**
     * 移动端单据来源
     */
    private int moveBillType =1;
    //联销单拒收
    private boolean hasReject;
    public String getLoanBillNo() {
        return loanBillNum;
    }
    public void setLoanBillNo(String loanBillNo) {
        this.loanBillNum = loanBillNo;
    }

    public Long getLoanBillId() {
        return loanBillId;
    }
    public void setLoanBillId(Long loanBillId) {
        // Stores 0 as null so a zero id is kept as absent; equals on a boxed 0L is null-safe, so
        // null stays null. Example: 0L gives null, 42L stays 42.
        if(Long.valueOf(0l).equals(loanBillId)){
            this.loanBillId = null;
        }else{
            this.loanBillId = loanBillId;
        }
    }
    public String getExpectBackTime() {
        return planBackTime;
    }
    public void setExpectBackTime(String planBackTime) {
        this.planBackTime = planBackTime;
    }
    public int getMoveBillType() {
        return moveBillType;
    }
    public void setMoveBillType(int moveBillType) {
        this.moveBillType = moveBillType;
    }
    private Long weChatBillId;

    public Long getWeChatBillId() {
        return weChatBillId;
    }

    public void setWeChatBillId(Long weChatBillId) {
        this.weChatBillId = weChatBillId;
    }
    /**
     * 单据来源
     */
    private String billFrom;
    
    /**
     * 使用的红包金额
     */
    private double useRedEnvelopeAmount;

    public double getUseRedEnvelopeAmount() {
        return useRedEnvelopeAmount;
    }

    public void setUseRedEnvelopeAmount(double useRedEnvelopeAmount) {
        this.useRedEnvelopeAmount = useRedEnvelopeAmount;
    }
    
    public Double getContracTotaltAmount() {
        return contracTotaltAmount;
    }
    public void setContracTotaltAmount(Double contracTotaltAmount) {
        this.contracTotaltAmount = contracTotaltAmount;
    }
    /**
     * True only for a strictly positive amount; the primitive field defaults to 0.0, and both 0.0
     * and negative values give false.
     */
    public boolean hasRedEnvelope(){
        return this.useRedEnvelopeAmount > 0;
    }
    public String getBillFrom() {
        return billFrom;
    }

    public void setBillFrom(String billFrom) {
        this.billFrom = billFrom;
    }

    public void setSelectWorker(String selectWorker) {
        this.selectWorker = selectWorker;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    private String selectWorker;
    private String selectTime;
    
    public String getSelectWorker() {
        return selectWorker;
    }

    public String getSelectTime() {
        return selectTime;
    }
    /**
     * Boxed, so null when never set; the getter returns it as stored and unboxing that null
     * throws.
     */
    private Integer isCalStock;
    
    public Integer getIsCalStock() {
        return isCalStock;
    }

    public void setIsCalStock(Integer isCalStock) {
        this.isCalStock = isCalStock;
    }
    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }
    /**
     * 预存款账户名称
     * @return
     */
    public String getPrepayAccountName()
    {
        return prepayAccountName;
    }
    /**
     * 预存款账户名称
     * @param prepayAccountName
     */
    public void setPrepayAccountName(String prepayAccountName)
    {
        this.prepayAccountName = prepayAccountName;
    }
    /**
     * 付款入现方式名称1
     * @return
     */
    public String getPay1AccountName()
    {
        return pay1AccountName;
    }
    /**
     * 付款入现方式名称1
     * @param pay1AccountName
     */
    public void setPay1AccountName(String pay1AccountName)
    {
    	// Removes exactly one trailing colon from a non-empty name, as judged by
    	// StringUtils.isNotEmpty, before storing it: "Cash:" is stored as "Cash", "Cash::" as
    	// "Cash:", and a name not ending in ':' is stored unchanged.
    	if(StringUtils.isNotEmpty(pay1AccountName) && pay1AccountName.endsWith(":")){
    		pay1AccountName = pay1AccountName.substring(0,pay1AccountName.length()-1);
    	}
        this.pay1AccountName = pay1AccountName;
    }
    /**
     * 付款入现方式名称2
     * @return
     */
    public String getPay2AccountName()
    {
        return pay2AccountName;
    }
    /**
     * 付款入现方式名称2
     * @param pay2AccountName
     */
    public void setPay2AccountName(String pay2AccountName)
    {
    	// Same rule as setPay1AccountName for the second account name: a single trailing ':' is
    	// removed, so "Bank:" is stored as "Bank".
    	if(StringUtils.isNotEmpty(pay2AccountName) && pay2AccountName.endsWith(":")){
    		pay2AccountName = pay2AccountName.substring(0,pay2AccountName.length()-1);
    	}
        this.pay2AccountName = pay2AccountName;
    }
    /**
     * 预存款账户id
     * @return
     */
    public Long getPreOrderAccountId() {
        return preOrderAccountId;
    }
    /**
     * 预存款账户id
     * @param preOrderAccountId
     */
    public void setPreOrderAccountId(Long preOrderAccountId) {
        this.preOrderAccountId = preOrderAccountId;
    }
    
    public Long getDeptid() {
        return deptid;
    }

    public void setDeptid(Long deptid) {
        
        // Stores 0 as null, as setLoanBillId does; setDeptidForPaid has no such rule and keeps 0.
        // Example: 0L becomes null, 12L stays 12, null stays null.
        if(Long.valueOf(0l).equals(deptid)){
            this.deptid = null;
        }else{
            this.deptid = deptid;
        }
    }



    public String getDeptName() {
        return deptName;
    }



    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }



    /**
     * 预存款金额
     * @return
     */
    public Double getPreOrderAmount() {
        return preOrderAmount;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }
    
    /**
     * 预存款金额
     * @param preOrderAmount
     */
    public void setPreOrderAmount(Double preOrderAmount) {
        this.preOrderAmount = preOrderAmount;
    }
    /**
     * 代客下单ID
     * @return
     */
    public Long getSerid() {
        // The accessor pair names the property serid while the field is serId, so field-based
        // mapping and Java serialization see serId and accessor-based mapping sees serid.
        return serId;
    }
    /**
     * 代客下单ID
     * @param serid
     */
    public void setSerid(Long serid) {
        this.serId = serid;
    }
    /**
     * 付款账户id1
     * @return
     */
    public Long getPay1AccountId()
    {
        return pay1AccountId;
    }
    /**
     * 付款账户id1
     * @param pay1AccountId
     */
    public void setPay1AccountId(Long pay1AccountId)
    {
        this.pay1AccountId = pay1AccountId;
    }
    /**
     * 付款账户id2
     * @return
     */
    public Long getPay2AccountId()
    {
        return pay2AccountId;
    }
    /**
     * 付款账户id2
     * @param pay2AccountId
     */
    public void setPay2AccountId(Long pay2AccountId)
    {
        this.pay2AccountId = pay2AccountId;
    }
    /**
     * 付款账户类型1
     * @return
     */
    public String getPay1AccountType()
    {
        return pay1AccountType;
    }
    /**
     * 付款账户类型1
     * @param pay1AccountType
     */
    public void setPay1AccountType(String pay1AccountType)
    {
        this.pay1AccountType = pay1AccountType;
    }
    /**
     * 付款账户类型2
     * @return
     */
    public String getPay2AccountType()
    {
        return pay2AccountType;
    }
    /**
     * 付款账户类型2
     * @param pay2AccountType
     */
    public void setPay2AccountType(String pay2AccountType)
    {
        this.pay2AccountType = pay2AccountType;
    }
    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
    public String getWorkOperPhone()
    {
        return workOperPhone;
    }

    public void setWorkOperPhone(String workOperPhone)
    {
        this.workOperPhone = workOperPhone;
    }

    /**
     * 往来单位网点经办员工电话(客户)
     */
    private String workOperPhone;
    /**
     * 付款金额1
     * @return
     */
    public Double getPay1Amount()
    {
        return pay1Amount;
    }
    /**
     * 付款金额1
     * @param pay1Amount
     */
    public void setPay1Amount(Double pay1Amount)
    {
        this.pay1Amount = pay1Amount;
    }
    /**
     * 付款金额2
     * @return
     */
    public Double getPay2Amount()
    {
        return pay2Amount;
    }
    /**
     * 付款金额2
     * @param pay2Amount
     */
    public void setPay2Amount(Double pay2Amount)
    {
        this.pay2Amount = pay2Amount;
    }
    public Long getCid()
    {
        return cid;
    }
    public void setCid(Long cid)
    {
        this.cid = cid;
    }
    public int getType()
    {
        return type;
    }
    public void setType(int type)
    {
        this.type = type;
    }
    
    public Long getOrderBillId()
    {
        return orderBillId;
    }
    public void setOrderBillId(Long orderBillId)
    {
        // Null is tested first because orderBillId != 0l unboxes the Long and would throw on null;
        // both null and 0 end up stored as null, and any other id is kept.
        if(orderBillId !=null && orderBillId !=0l)
        {
            this.orderBillId = orderBillId;
        }else
        {
            this.orderBillId = null;
        }
    }
    public String getOrderBillNo()
    {
        return orderBillNo;
    }
    public void setOrderBillNo(String orderBillNo)
    {
        this.orderBillNo = orderBillNo;
    }
    public Long getParentBillId()
    {
        return parentBillId;
    }
    public void setParentBillId(Long parentBillId)
    {
        // Unlike setOrderBillId, keeps 0 as given, so an absent parent may be stored as either 0
        // or null depending on the caller.
        this.parentBillId = parentBillId;
    }
    public String getParentBillNo()
    {
        return parentBillNo;
    }
    public void setParentBillNo(String parentBillNo)
    {
        this.parentBillNo = parentBillNo;
    }
    public Long getWarehouseId()
    {
        return warehouseId;
    }
    public void setWarehouseId(Long warehouseId)
    {
        this.warehouseId = warehouseId;
    }
    public int getRedFlag()
    {
        return redFlag;
    }
    public void setRedFlag(int redFlag)
    {
        this.redFlag = redFlag;
    }
  
    public Long getConsumerId()
    {
        return consumerId;
    }
    public void setConsumerId(Long consumerId)
    {
        this.consumerId = consumerId;
    }
    public Double getTotalAmount()
    {
        return totalAmount;
    }
    public void setTotalAmount(Double totalAmount)
    {
        this.totalAmount = totalAmount;
    }
    public Double getPaidAmount()
    {
        return paidAmount;
    }
    public void setPaidAmount(Double paidAmount)
    {
        this.paidAmount = paidAmount;
    }
    public Double getDiscountAmount()
    {
        return discountAmount;
    }
    public void setDiscountAmount(Double discountAmount)
    {
        this.discountAmount = discountAmount;
    }
    public Double getLeftAmount()
    {
        return leftAmount;
    }
    public void setLeftAmount(Double leftAmount)
    {
        this.leftAmount = leftAmount;
    }
    public Double getNowPaidAmount()
    {
        return nowPaidAmount;
    }
    public void setNowPaidAmount(Double nowPaidAmount)
    {
        this.nowPaidAmount = nowPaidAmount;
    }
    public Double getNowDiscountAmount()
    {
        return nowDiscountAmount;
    }
    public void setNowDiscountAmount(Double nowDiscountAmount)
    {
        this.nowDiscountAmount = nowDiscountAmount;
    }
    public Long getCashAccountId()
    {
        return cashAccountId;
    }
    public void setCashAccountId(Long cashAccountId)
    {
        this.cashAccountId = cashAccountId;
    }
    public Double getCashAmount()
    {
        return cashAmount;
    }
    public void setCashAmount(Double cashAmount)
    {
        this.cashAmount = cashAmount;
    }
    public Long getBankAccountId()
    {
        return bankAccountId;
    }
    public void setBankAccountId(Long bankAccountId)
    {
        this.bankAccountId = bankAccountId;
    }
    public Double getBankAmount()
    {
        return bankAmount;
    }
    public void setBankAmount(Double bankAmount)
    {
        this.bankAmount = bankAmount;
    }
    public Long getOtherAccountId()
    {
        return otherAccountId;
    }
    public void setOtherAccountId(Long otherAccountId)
    {
        this.otherAccountId = otherAccountId;
    }
    public Double getOtherAmount()
    {
        return otherAmount;
    }
    public void setOtherAmount(Double otherAmount)
    {
        this.otherAmount = otherAmount;
    }
    /**
     * 预存款金额
     * @return
     */
    public Double getPrepayAmount()
    {
        return prepayAmount;
    }
    /**
     * 预存款金额
     * @param prepayAmount
     */
    public void setPrepayAmount(Double prepayAmount)
    {
        this.prepayAmount = prepayAmount;
    }
    /**
     * 预存款账户id
     * @return
     */
    public Long getPrepayAccountId()
    {
        return prepayAccountId;
    }
    /**
     * 预存款账户id
     * @param prepayAccountId
     */
    public void setPrepayAccountId(Long prepayAccountId)
    {
        this.prepayAccountId = prepayAccountId;
    }
    public Double getPrepayLeftAmount()
    {
        return prepayLeftAmount;
    }
    public void setPrepayLeftAmount(Double prepayLeftAmount)
    {
        this.prepayLeftAmount = prepayLeftAmount;
    }
    public String getOperTime()
    {
        return operTime;
    }
    public void setOperTime(String operTime)
    {
        this.operTime = operTime;
    }
    public Long getOperId()
    {
        return operId;
    }
    public void setOperId(Long operId)
    {
        this.operId = operId;
    }
    public String getWorkTime()
    {
        return workTime;
    }
    public void setWorkTime(String workTime)
    {
        this.workTime = workTime;
    }
    public Long getWorkOperId()
    {
        return workOperId;
    }
    public void setWorkOperId(Long workOperId)
    {
        this.workOperId = workOperId;
    }
    public int getApproveFlag()
    {
        return approveFlag;
    }
    public void setApproveFlag(int approveFlag)
    {
        this.approveFlag = approveFlag;
    }
    public int getAbortFlag()
    {
        return abortFlag;
    }
    public void setAbortFlag(int abortFlag)
    {
        this.abortFlag = abortFlag;
    }
    public Long getApproveOperId()
    {
        return approveOperId;
    }
    public void setApproveOperId(Long approveOperId)
    {
        this.approveOperId = approveOperId;
    }
    public String getApproveTime()
    {
        return approveTime;
    }
    public void setApproveTime(String approveTime)
    {
        this.approveTime = approveTime;
    }
    public String getRemark()
    {
        return remark;
    }
    public void setRemark(String remark)
    {
        this.remark = remark;
    }
    public String getSubmitTime()
    {
        return submitTime;
    }
    public void setSubmitTime(String submitTime)
    {
        this.submitTime = submitTime;
    }
    
    /**
     * Returns the stored list itself, so changes made through it show in this bill and in any
     * shallow clone of it.
     */
    public List<SaleBillDetail> getDetails()
    {
        return details;
    }
    public void setDetails(List<SaleBillDetail> details)
    {
        this.details = details;
    }
    public List<Account> getAccounts()
    {
        return accounts;
    }
    public void setAccounts(List<Account> accounts)
    {
        this.accounts = accounts;
    }
    public String getConsumerName()
    {
        return consumerName;
    }
    public void setConsumerName(String consumerName)
    {
        this.consumerName = consumerName;
    }
    public String getWorkOperName()
    {
        return workOperName;
    }
    public void setWorkOperName(String workOperName)
    {
        this.workOperName = workOperName;
    }
    public String getOperName()
    {
        return operName;
    }
    public void setOperName(String operName)
    {
        this.operName = operName;
    }
    public String getApproveOperName()
    {
        return approveOperName;
    }
    public void setApproveOperName(String approveOperName)
    {
        this.approveOperName = approveOperName;
    }
    public String getWarehouseName()
    {
        return warehouseName;
    }
    public void setWarehouseName(String warehouseName)
    {
        this.warehouseName = warehouseName;
    }
    public Long getInWareHouseId()
    {
        return inWareHouseId;
    }
    public void setInWareHouseId(Long inWareHouseId)
    {
        this.inWareHouseId = inWareHouseId;
    }
    public String getInWareHouseName()
    {
        return inWareHouseName;
    }
    public void setInWareHouseName(String inWareHouseName)
    {
        this.inWareHouseName = inWareHouseName;
    }
    public Long getOutWareHouseId()
    {
        return outWareHouseId;
    }
    public void setOutWareHouseId(Long outWareHouseId)
    {
        this.outWareHouseId = outWareHouseId;
    }
    public String getOutWareHouseName()
    {
        return outWareHouseName;
    }
    public void setOutWareHouseName(String outWareHouseName)
    {
        this.outWareHouseName = outWareHouseName;
    }
    public Long getLid()
    {
        return lid;
    }
    public void setLid(Long lid)
    {
        this.lid = lid;
    }
    public Double getAfterDiscountAmount()
    {
        return afterDiscountAmount;
    }
    public void setAfterDiscountAmount(Double afterDiscountAmount)
    {
        this.afterDiscountAmount = afterDiscountAmount;
    }
    public Integer getState()
    {
        return state;
    }
    public void setState(Integer state)
    {
        this.state = state;
    }
    public String getBillNo()
    {
        return billNo;
    }
    public void setBillNo(String billNo)
    {
        this.billNo = billNo;
    }
    public String getSaleBillNo()
    {
        return saleBillNo;
    }
    public void setSaleBillNo(String saleBillNo)
    {
        this.saleBillNo = saleBillNo;
    }
    public Long getSaleBillId()
    {
        return saleBillId;
    }
    public void setSaleBillId(Long saleBillId)
    {
        this.saleBillId = saleBillId;
    }
    public Long getId()
    {
        return id;
    }
    public void setId(Long id)
    {
        this.id = id;
    }
    public Double getNowLeftAmount()
    {
        return nowLeftAmount;
    }
    public void setNowLeftAmount(Double nowLeftAmount)
    {
        this.nowLeftAmount = nowLeftAmount;
    }
    public List<ConsumerPaidBillDetail> getPaidBillDetails()
    {
        return paidBillDetails;
    }
    public void setPaidBillDetails(List<ConsumerPaidBillDetail> paidBillDetails)
    {
        this.paidBillDetails = paidBillDetails;
    }
    public Double getPayAmount()
    {
        return payAmount;
    }
    public void setPayAmount(Double payAmount)
    {
        this.payAmount = payAmount;
    }
    /**
     * Returns the live list, which after construction is the initial empty ArrayList rather than
     * null unless a setter replaced it.
     */
    public List<SalePromotionDetail> getPromotionDetails()
    {
        return promotionDetails;
    }
    public void setPromotionDetails(List<SalePromotionDetail> promotionDetails)
    {
        this.promotionDetails = promotionDetails;
    }
    public Long getDeliverId()
    {
        return deliverId;
    }
    public void setDeliverId(Long deliverId)
    {
        // Stores 0 as null; the null check comes first because 0l == deliverId unboxes deliverId.
        // Example: 0L gives null, 8L stays 8, null stays null.
        if (null != deliverId && 0l == deliverId)
            this.deliverId = null;
        else
            this.deliverId = deliverId;
    }


    public String getDeliverName()
    {
        return deliverName;
    }

    public void setDeliverName(String deliverName)
    {
        this.deliverName = deliverName;
    }

    private Long deliverId;// 送货员ID
    private String deliverName;// 送货员名称

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    private String uuid;// 销售单客户编码

    public String getPriceType()
    {
        return priceType;
    }

    public void setPriceType(String priceType)
    {
        this.priceType = priceType;
    }

    // 价格类型
    private String priceType;

    // 结算方式
    private Integer settleMethod;

    public Integer getSettleMethod()
    {
        return settleMethod;
    }

    public void setSettleMethod(Integer settleMethod)
    {
        this.settleMethod = settleMethod;
    }

    /**
     * 是否是月结订单
     */
    public boolean isMonthlySettle()
    {
        // Integer.valueOf(2).equals(settleMethod) is null-safe, so a null settleMethod gives
        // false; only a stored value of 2 gives true and every other value gives false.
        if (Integer.valueOf(2).equals(settleMethod))
        {
            return true;
        }
        return false;
    }

    /**
     * Uses a get prefix for a boolean, and the backing field is public, so code may change the
     * flag without calling the setter.
     */
    public boolean getPriceChangeFlag() {
        return priceChangeFlag;
    }

    public void setPriceChangeFlag(boolean priceChangeFlag) {
        this.priceChangeFlag = priceChangeFlag;
    }

    //价格是否变化
    public boolean priceChangeFlag=false;

    //价格变化类型
    private int priceChangeType;
    
    public int getPriceChangeType()
    {
        return priceChangeType;
    }

    public void setPriceChangeType(int priceChangeType)
    {
        this.priceChangeType = priceChangeType;
    }
    
    /**
     * Returns the primitive hasReject field, which is false until set.
     */
    public boolean getHasReject()
    {
        return hasReject;
    }

    public void setHasReject(boolean hasReject)
    {
        this.hasReject = hasReject;
    }

	/**
	 * 已支付部门id
	 */
	private Long deptidForPaid;

	public Long getDeptidForPaid() {
		return deptidForPaid;
	}

	public void setDeptidForPaid(Long deptidForPaid) {
		this.deptidForPaid = deptidForPaid;
	}
	
	
	/**
	 * The orig amounts are null until set and are never filled from totalAmount, discountAmount,
	 * paidAmount or leftAmount by this class; they hold only what callers copy in.
	 */
	private Double origTotalAmount;//原订单金额
    private Double origDiscountAmount;//原优惠金额
    private Double origPaidAmount;//原已支付金额
    private Double origLeftAmount;//原剩余欠款金额

    public Double getOrigTotalAmount() {
        return origTotalAmount;
    }

    public void setOrigTotalAmount(Double origTotalAmount) {
        this.origTotalAmount = origTotalAmount;
    }

    public Double getOrigDiscountAmount() {
        return origDiscountAmount;
    }

    public void setOrigDiscountAmount(Double origDiscountAmount) {
        this.origDiscountAmount = origDiscountAmount;
    }

    public Double getOrigPaidAmount() {
        return origPaidAmount;
    }

    public void setOrigPaidAmount(Double origPaidAmount) {
        this.origPaidAmount = origPaidAmount;
    }

    public Double getOrigLeftAmount() {
        return origLeftAmount;
    }

    public void setOrigLeftAmount(Double origLeftAmount) {
        this.origLeftAmount = origLeftAmount;
    }

    /**
	 * 后台审核状态
	 */
	private Integer mpState;

    public Integer getMpState() {
        return mpState;
    }

    public void setMpState(Integer mpState) {
        this.mpState = mpState;
    }


	/**
	 * 是否仓代货
	 */
	private boolean isWarehouseCloud;

	/**
	 * 是否是由仓代货转入仓库下单的
	 */
	private boolean isInWarehouseCloud;
    /**
     * With setWarehouseCloud this forms an accessor-based property named warehouseCloud while the
     * field keeps its is prefix; inWarehouseCloud and selected follow the same pattern.
     */
    public boolean isWarehouseCloud()
    {
        return isWarehouseCloud;
    }

    public void setWarehouseCloud(boolean isWarehouseCloud)
    {
        this.isWarehouseCloud = isWarehouseCloud;
    }

    public boolean isInWarehouseCloud()
    {
        return isInWarehouseCloud;
    }

    public void setInWarehouseCloud(boolean isInWarehouseCloud)
    {
        this.isInWarehouseCloud = isInWarehouseCloud;
    }

    /**
     * 客户选择标识
     */
    private boolean isSelected;
    
    public void setSelected(boolean isSelected)
    {

        this.isSelected = isSelected;
    }

    public boolean isSelected()
    {
        return isSelected;
    }


    private int offline;
  
    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }
    //微信收款账号id
    private String wechatAccountId;
    //微信收款名称
    private String wechatAccountName;
    
    public String getWechatAccountId() {
        return wechatAccountId;
    }

    public void setWechatAccountId(String wechatAccountId) {
        this.wechatAccountId = wechatAccountId;
    }

    public String getWechatAccountName() {
        return wechatAccountName;
    }

    public void setWechatAccountName(String wechatAccountName) {
        this.wechatAccountName = wechatAccountName;
    }
    
    //微信收款金额
    private double wechatAmount;
    
    public double getWechatAmount() {
        return wechatAmount;
    }

    public void setWechatAmount(double wechatAmount) {
        this.wechatAmount = wechatAmount;
    }
    
    /**
     * 微信收款结果
     */
    private int payResult;
    /**
     * Named values for payResult; setPayResult accepts any int, and a bill never given a result
     * reads as PAY_RESULT_NO_PAY because the int field defaults to 0.
     */
    public static final int PAY_RESULT_NO_PAY=0;//未支付
    public static final int PAY_RESULT_HAS_PAY=1;//已支付
    public static final int PAY_RESULT_RETURNING=2;//退款中
    public static final int PAY_RESULT_HAS_RETURN=3;//已退款
    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }
    /**
     * 支付方式
     */
    private int payMode;
    public static final int PAY_MODE_OFFLINE = 0;// 线下支付
    public static final int PAY_MODE_ONLINE = 1;// 线上支付

    public int getPayMode() {
        // Collapses the stored value to two results: 0 reads as PAY_MODE_OFFLINE and any other
        // value, negative included, reads as PAY_MODE_ONLINE. Example: after setPayMode(3) this
        // returns 1, while the field still holds 3 and clone or deepClone copies the 3.
        if(payMode !=0)
        {
            return PAY_MODE_ONLINE;
        }
        return PAY_MODE_OFFLINE;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }
    /**
     * 收货人手机号
     */
    private String consumerPhoneNumber;

    private String consumerAddress;
    
    public String getConsumerPhoneNumber() {
        return consumerPhoneNumber;
    }

    public void setConsumerPhoneNumber(String consumerPhoneNumber) {
        this.consumerPhoneNumber = consumerPhoneNumber;
    }

    public String getConsumerAddress() {
        return consumerAddress;
    }

    public void setConsumerAddress(String consumerAddress) {
        this.consumerAddress = consumerAddress;
    }
    
    private int showSxfQrCode;
    
    public boolean isShowSxfQrCode() {
        // True only when the stored int is exactly 1; 0, 2 or -1 all give false. The setter takes
        // an int while this accessor returns a boolean, so the two do not form one property of a
        // single type.
        return showSxfQrCode == 1;
    }

    public void setShowSxfQrCode(int showSxfQrCode) {
        this.showSxfQrCode = showSxfQrCode;
    }

    // 优惠券ID
    private Long couponId;
    // 优惠券名称
    private String couponName;
    // 优惠券金额
    private double couponAmount;
    
    // 优惠券领取记录ID
    private Long couponReceiveId;
    

    /**
     * 是否有使用优惠券
     * @return
     */
    public boolean hasCoupon(){
        // The null test guards the unboxing in couponId > 0; a null, 0 or negative id means no
        // coupon whatever couponAmount or couponName hold.
        return this.couponId != null && couponId > 0;
    }
    
    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }
    
    public Long getCouponReceiveId() {
        return couponReceiveId;
    }
    
    public void setCouponReceiveId(Long couponReceiveId) {
        this.couponReceiveId = couponReceiveId;
    }

    /**
     * 迁入发起商圈优惠券ID
     */
    private Long rmCouponId;
    /**
     * 迁入发起商圈优惠券领取记录ID
     */
    private Long rmCouponReceiveId;

    public Long getRmCouponId() {
        return rmCouponId;
    }

    public void setRmCouponId(Long rmCouponId) {
        this.rmCouponId = rmCouponId;
    }

    public Long getRmCouponReceiveId() {
        return rmCouponReceiveId;
    }

    public void setRmCouponReceiveId(Long rmCouponReceiveId) {
        this.rmCouponReceiveId = rmCouponReceiveId;
    }
    
    /**
     * 结算网点id
     */
    private Long settleConsumerId;
    /**
     * 结算网点名称
     */
    private String settleConsumerName;

    public Long getSettleConsumerId() {
        return settleConsumerId;
    }

    public void setSettleConsumerId(Long settleConsumerId) {
        // Stores 0 as null, with the null check first because settleConsumerId == 0l unboxes the
        // Long. Example: 0L becomes null, 31L stays 31.
        if(settleConsumerId != null && settleConsumerId == 0l)
        {
            this.settleConsumerId = null;
        }else
        {
            this.settleConsumerId = settleConsumerId;
        }
    }

    public String getSettleConsumerName() {
        return settleConsumerName;
    }

    public void setSettleConsumerName(String settleConsumerName) {
        this.settleConsumerName = settleConsumerName;
    }
    
    /**
     * 浅拷贝
     * 
     */
    @Override
    public SaleBill clone() throws CloneNotSupportedException {
        // Field-by-field copy from Object.clone. Strings and boxed numbers are immutable, so
        // sharing them between the two bills has no effect. The details, accounts, paidBillDetails
        // and promotionDetails lists are the very same objects in both bills, so adding or
        // removing a line in one shows in the other. Because the class implements Cloneable,
        // super.clone does not throw here despite the declared exception.
        return (SaleBill) super.clone();
    }

    /**
     * 深拷贝
     * 
     * @return
     */
    public SaleBill deepClone() {
        // Copies the whole object graph by writing this bill to an in-memory byte array and
        // reading it back, so the lists and their elements become new objects. Every object
        // reachable from the bill must be Serializable, or writeObject throws
        // NotSerializableException.
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (SaleBill) (oi.readObject());
        } catch (Exception e) {
            // Any failure, such as a non-serializable element or a class that cannot be resolved
            // on reading, is printed, logged under the tag SaleBill and turned into a null return,
            // so callers must check for null rather than catch an exception.
            e.printStackTrace();
            Log.e("SaleBill", "deepClone" + e.getMessage());
            return null;
        }
    }

    /**
     * @return the backAmount
     */
    public Double getBackAmount() {
        return backAmount;
    }

    /**
     * @param backAmount the backAmount to set
     */
    public void setBackAmount(Double backAmount) {
        this.backAmount = backAmount;
    }

    /**
     * Static accessor for the stream version constant; it returns the same value for every
     * instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


}
