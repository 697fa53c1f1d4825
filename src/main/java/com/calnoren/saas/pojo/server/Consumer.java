/*
 * Serializable customer record: identity, settlement and credit settings, contact and licence
 * details, location, routing and grouping references, plus three public boolean flags for
 * selection. Apart from those flags, each field is private with a getter and setter that store and
 * return values unchanged, arrays and nested objects included, so the record does no validation or
 * copying of its own.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Consumer implements Serializable {
    /**
     * These three flags are public fields with no accessors, so callers read and write them
     * directly, and they start as false.
     */
    public boolean isSingleChoose;
    public boolean isSelected;
    public boolean isChooseEnable;
    private String name;
    private Long id;
    /**
     * The settlement consumer is kept as a separate id and name; setting one does not update the
     * other.
     */
    private Long settleConsumerId;
    private String settleConsumerName;
    /**
     * Boxed Integer, null until set; this class gives its values no meaning.
     */
    private Integer settleMethod;
    /**
     * The debt limit is text while debtAmount is a Double, so comparing them needs the limit
     * parsed first.
     */
    private String maxDebtAmount;
    private Double debtAmount;
    private String updateTime;
    private String submitTime;
    /**
     * Latitude and longitude are boxed and independent, so either can be null while the other is
     * set.
     */
    private Double addrLat;
    private Double addrLng;
    private Byte state;
    private String address;
    /**
     * Kept as a Long array; the getter and setter pass the same array reference in and out.
     */
    private Long[] routeId;
    /**
     * Boxed Integer, null until a caller sets it.
     */
    private Integer distance;
    private String queryText;
    /**
     * Area, Group, Level and PricePlan values are held by reference, so a change to one of those
     * objects shows through this record.
     */
    private Area area;
    private String contactName;
    private String consumerCode;
    private String licence;
    private String contactTel;
    private String showRemark;
    private String printRemark;
    private String createTime;
    private Group group;
    private Level consumerGrade;
    private PricePlan pricePlan;
    /**
     * Integer array stored and returned by reference, like routeId.
     */
    private Integer[] seq;
    private String shortName;
    /**
     * Primitive boolean, so it reads as false until set and can never be null, unlike the boxed
     * fields around it.
     */
    private boolean monthlySettle;
    private String foodLicenseNumber;
    private String openWeChat;
    /**
     * Boxed Integer, null until set, and separate from the text debt limit.
     */
    private Integer maxDebtDays;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getSettleMethod() {
        return settleMethod;
    }

    public void setSettleMethod(Integer settleMethod) {
        this.settleMethod = settleMethod;
    }

    public String getMaxDebtAmount() {
        return maxDebtAmount;
    }

    public void setMaxDebtAmount(String maxDebtAmount) {
        this.maxDebtAmount = maxDebtAmount;
    }

    public Double getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(Double debtAmount) {
        this.debtAmount = debtAmount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public Double getAddrLat() {
        return addrLat;
    }

    public void setAddrLat(Double addrLat) {
        this.addrLat = addrLat;
    }

    public Double getAddrLng() {
        return addrLng;
    }

    public void setAddrLng(Double addrLng) {
        this.addrLng = addrLng;
    }

    public Byte getState() {
        return state;
    }

    /**
     * Stores the boxed Byte as given, null included.
     */
    public void setState(Byte state) {
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored array itself; writing into it changes this record.
     */
    public Long[] getRouteId() {
        return routeId;
    }

    public void setRouteId(Long[] routeId) {
        this.routeId = routeId;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getConsumerCode() {
        return consumerCode;
    }

    public void setConsumerCode(String consumerCode) {
        this.consumerCode = consumerCode;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getShowRemark() {
        return showRemark;
    }

    public void setShowRemark(String showRemark) {
        this.showRemark = showRemark;
    }

    public String getPrintRemark() {
        return printRemark;
    }

    public void setPrintRemark(String printRemark) {
        this.printRemark = printRemark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Level getConsumerGrade() {
        return consumerGrade;
    }

    public void setConsumerGrade(Level consumerGrade) {
        this.consumerGrade = consumerGrade;
    }

    public PricePlan getPricePlan() {
        return pricePlan;
    }

    public void setPricePlan(PricePlan pricePlan) {
        this.pricePlan = pricePlan;
    }

    public Integer[] getSeq() {
        return seq;
    }

    /**
     * Stores the caller's array without copying, so later changes to that array show up here.
     */
    public void setSeq(Integer[] seq) {
        this.seq = seq;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Follows the is- accessor naming for a primitive boolean, unlike the public is- fields above,
     * which have no accessors.
     */
    public boolean isMonthlySettle() {
        return monthlySettle;
    }

    public void setMonthlySettle(boolean monthlySettle) {
        this.monthlySettle = monthlySettle;
    }

    public String getFoodLicenseNumber() {
        return foodLicenseNumber;
    }

    public void setFoodLicenseNumber(String foodLicenseNumber) {
        this.foodLicenseNumber = foodLicenseNumber;
    }

    public String getOpenWeChat() {
        return openWeChat;
    }

    public void setOpenWeChat(String openWeChat) {
        this.openWeChat = openWeChat;
    }

    public Integer getMaxDebtDays() {
        return maxDebtDays;
    }

    public void setMaxDebtDays(Integer maxDebtDays) {
        this.maxDebtDays = maxDebtDays;
    }
}
