/*
 * Serializable cost agreement bill: number, customer, cost type, detail lines, state and approval
 * fields, operator and manager ids, times as text, and several ids. It extends the empty
 * BaseSelectGoods, so it inherits nothing beyond Serializable, and each field has a plain getter
 * and setter with no checks, conversions or derived values.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;
import java.util.List;

/**
 * Extending BaseSelectGoods lets this bill be passed where that base type is expected.
 */
public class CostAgreement extends BaseSelectGoods implements Serializable {
    private String billNo;
    private String consumerName;
    /**
     * Every time field in this class is a String, so ordering or date math needs parsing by the
     * caller.
     */
    private String operTime;
    /**
     * state and localState are separate boxed Integers; setting one leaves the other unchanged.
     */
    private Integer state;
    /**
     * Boxed Integer, so unlike ConsumerPaidBill's int flag it can be null, and its setter stores
     * null as given.
     */
    private Integer approveFlag;
    /**
     * costTypeName sits apart from costTypeId; the class does not look up one from the other.
     */
    private String costTypeName;
    /**
     * Detail lines are held by reference, and getDetails returns the same list.
     */
    private List<CostAgreementDetail> details;
    private String userName;
    private Long id;
    /**
     * operId, mgrId and userId are separate Long ids, and no link is kept between them.
     */
    private Long operId;
    private String createTime;
    private String remark;
    private String saleRemark;
    private String submitTime;
    private Long mgrId;
    /**
     * billTypeFlag and billType are two independent Integer fields.
     */
    private Integer billTypeFlag;
    private Long userId;
    /**
     * A boxed Integer rather than a boolean, so it can be null, 0 or any other number.
     */
    private Integer isFromMgr;
    /**
     * The year is held as text.
     */
    private String year;
    private Integer billType;
    /**
     * The approver id, the approver name and approveTime are separate fields set one by one.
     */
    private String approveOperName;
    private Long approveOperId;
    /**
     * Boxed Integer with no values defined in this class.
     */
    private Integer useType;
    private String updateTime;
    private Long costTypeId;
    /**
     * cid, consumerId, deptid, serid and lid are boxed Long ids, each null until set.
     */
    private Long cid;
    private Long consumerId;
    private String approveTime;
    /**
     * The customer and work operator phone numbers are plain text with no format check.
     */
    private String consumerPhoneNumber;
    private String workOperName;
    private String workOperPhone;
    private String uuid;
    /**
     * Stored independently, so changing approveFlag does not update this text.
     */
    private String approveFlagName;
    private Long deptid;
    private Integer localState;
    private Long serid;
    private Long lid;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(Integer approveFlag) {
        // Stores the value unchanged, null included.
        this.approveFlag = approveFlag;
    }

    public String getCostTypeName() {
        return costTypeName;
    }

    public void setCostTypeName(String costTypeName) {
        this.costTypeName = costTypeName;
    }

    /**
     * Returns the list itself; callers that change it change this agreement.
     */
    public List<CostAgreementDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CostAgreementDetail> details) {
        this.details = details;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOperId() {
        return operId;
    }

    public void setOperId(Long operId) {
        this.operId = operId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSaleRemark() {
        return saleRemark;
    }

    public void setSaleRemark(String saleRemark) {
        this.saleRemark = saleRemark;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public Long getMgrId() {
        return mgrId;
    }

    public void setMgrId(Long mgrId) {
        this.mgrId = mgrId;
    }

    public Integer getBillTypeFlag() {
        return billTypeFlag;
    }

    public void setBillTypeFlag(Integer billTypeFlag) {
        this.billTypeFlag = billTypeFlag;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getIsFromMgr() {
        return isFromMgr;
    }

    public void setIsFromMgr(Integer isFromMgr) {
        this.isFromMgr = isFromMgr;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Integer getBillType() {
        return billType;
    }

    public void setBillType(Integer billType) {
        this.billType = billType;
    }

    public String getApproveOperName() {
        return approveOperName;
    }

    public void setApproveOperName(String approveOperName) {
        this.approveOperName = approveOperName;
    }

    public Long getApproveOperId() {
        return approveOperId;
    }

    public void setApproveOperId(Long approveOperId) {
        this.approveOperId = approveOperId;
    }

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCostTypeId() {
        return costTypeId;
    }

    public void setCostTypeId(Long costTypeId) {
        this.costTypeId = costTypeId;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getConsumerPhoneNumber() {
        return consumerPhoneNumber;
    }

    public void setConsumerPhoneNumber(String consumerPhoneNumber) {
        this.consumerPhoneNumber = consumerPhoneNumber;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApproveFlagName() {
        return approveFlagName;
    }

    public void setApproveFlagName(String approveFlagName) {
        this.approveFlagName = approveFlagName;
    }

    public Long getDeptid() {
        return deptid;
    }

    public void setDeptid(Long deptid) {
        this.deptid = deptid;
    }

    public Integer getLocalState() {
        return localState;
    }

    public void setLocalState(Integer localState) {
        this.localState = localState;
    }

    public Long getSerid() {
        return serid;
    }

    public void setSerid(Long serid) {
        this.serid = serid;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }
}
