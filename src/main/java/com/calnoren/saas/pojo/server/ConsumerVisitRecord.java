/*
 * Holds one customer visit: customer and route ids, arrival, sign-in and sign-out times with
 * coordinates and distances, display photos, and linked sale, order and stock-check bill ids. It
 * also carries the amounts recorded during the visit. Besides plain getters and setters, a few
 * methods derive answers: isSignout and isOffline test flag values, isSignIn tests the sign-in
 * time, isNoGoodsReport tests a marker string, and getNotEmptyBrandCount counts groups that have
 * watermarks. setPicList stores one list in two fields. clone copies the record shallowly, so
 * lists stay shared between copies.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 客户拜访记录
 */
public class ConsumerVisitRecord implements Serializable, Cloneable {

    /**
     * Local numeric key, separate from serverId, which keeps the server's code as a string.
     */
    private Long id;
    private String serverId;        //本地存的服务器id 即服务器返回的code

    private Long cid;               //所属公司id
    private Long consumerId;        //客户id
    private String consumerCode;    //客户code
    private String consumerName;    //客户名称
    private String salesmanName;    //业务员名称
    private Long userId;            //创建人ID
    private String arriveTime;      //到达时间
    private String signinTime;      //签到时间
    /**
     * Sign-in and sign-out each keep latitude, longitude and distance as separate boxed values,
     * null until set.
     */
    private Double signInLat;       //签到纬度
    private Double signInLon;       //签到经度
    private Double signInDistance;  //签到位置与客户位置的距离
    private String signoutTime;     //签退时间
    private Double signOutLat;      //签退纬度
    private Double signOutLon;      //签退经度
    private Double signOutDistance; //签退位置与客户位置的距离
    /**
     * Primitive, so never null, and starts at 1.
     */
    private byte hasThumbnail = 1;          //是否已生成缩略图 0否 1是

    /**
     * Boxed flag, null when unset; isSignout treats null the same as 0.
     */
    private Byte isSignin;           //是否已签到
    private Byte isSignout;         //是否已签退

    private String address;         //拜访地址
    /**
     * Kept as text, like the other linked bill ids here.
     */
    private String checkBillId;      //盘点单主键
    private String remark;          //备注
    private Long routeId;           //线路id
    private Integer visitDuration;  //拜访时长
    private Integer nextOrderDays;  //客户多少天未下单
    private String routeName;       //线路名称
    private Integer unvisitdays;    //客户多少天未拜访
    private String visitTaskId; //关联的任务计划id
    private String visitTaskDetailId; //关联的任务计划明细 id

    private String deviceNo;//设备编码
    private Double addrLat;     //拜访地址纬度
    private Double addrLng;     //拜访地址经度
    private String headerPicture;       //陈列图片
    private String headerImageId;//陈列图服务器id

    /**
     * The boxed amounts below start as null rather than 0, so code adding them up has to handle
     * null.
     */
    private Double orderReturnAmount;//订单退货金额
    private Double orderBillAmount;   //订单金额
    /**
     * Primitive int that starts at 0; only 1 makes isOffline true.
     */
    private int offline;           //是否是离线数据
    private Double amount;          //金额
    private Double afterDiscountAmount; //优惠后金额

    private Double orderSaleAmount;//订单销售金额
    private Double saleReturnAmount;     //销售退货金额
    private Double saleAmount;      //销售金额
    private Double saleBillAmount;//销售单金额
    /**
     * Holds a single bill id, while the two fields below hold comma-separated lists in one string.
     */
    private String saleBillId;      //关联的销售单
    private String orderSaleBillId; //关联的订单 逗号分隔
    private String undoSaleBillId;    //关联的未结算单 逗号分隔
    /**
     * Compared as text by isNoGoodsReport; null or any value other than "1" gives false there.
     */
    private String emptyVisitReportGoods;  //"1" 表示无商品上报

    /**
     * Written only by setPicList, which stores the same list in exhibitPictures; getPicList reads
     * exhibitPictures.
     */
    private List<String> picList; //图片列表

    public boolean isNoGoodsReport() {
        // The constant comes first in the equals call, so a null marker yields false without a
        // null check.
        return "1".equals(emptyVisitReportGoods);
    }

    /**
     * There is no plain getter; the value is read back only through isNoGoodsReport.
     */
    public void setEmptyVisitReportGoods(String emptyVisitReportGoods) {
        this.emptyVisitReportGoods = emptyVisitReportGoods;
    }

    /**
     * Counts the groups whose watermark list is non-null and non-empty; null groups are skipped.
     * For example, groups with 2, 0 and 1 watermarks plus one null entry give 2. An unset or empty
     * groupList gives 0.
     */
    public int getNotEmptyBrandCount() {
        int value = 0;
        if (groupList != null && !groupList.isEmpty()) {
            for (VisitGroup g : groupList) {
                if (g != null && g.getWaterMarkList() != null && !g.getWaterMarkList().isEmpty()) {
                    value++;
                }
            }
        }
        return value;
    }

    public String getHeaderImageId() {
        return headerImageId;
    }

    public void setHeaderImageId(String headerImageId) {
        this.headerImageId = headerImageId;
    }

    /**
     * groupPics and groupList are separate lists; only groupList feeds getNotEmptyBrandCount.
     */
    private List<SimpleVisitGroup> groupPics;//客户品牌图片
    private List<VisitGroup> groupList;

    public List<SimpleVisitGroup> getGroupPics() {
        return groupPics;
    }

    public void setGroupPics(List<SimpleVisitGroup> groupPics) {
        this.groupPics = groupPics;
    }

    public List<VisitGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<VisitGroup> groupList) {
        this.groupList = groupList;
    }

    /** 是否离线数据 */
    public boolean isOffline() {
        // Only 1 counts as offline; 0 and any other value give false.
        return offline == 1;
    }
    public void setOffline(int offline) {
        this.offline = offline;
    }

    private List<ReportGoods> reportGoods;

    public List<ReportGoods> getReportGoods() {
        return reportGoods;
    }

    public void setReportGoods(List<ReportGoods> reportGoods) {
        this.reportGoods = reportGoods;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public Double getSignInLat() {
        return signInLat;
    }

    public void setSignInLat(Double signInLat) {
        this.signInLat = signInLat;
    }

    public Double getSignInLon() {
        return signInLon;
    }

    public void setSignInLon(Double signInLon) {
        this.signInLon = signInLon;
    }

    public Double getSignOutLat() {
        return signOutLat;
    }

    public void setSignOutLat(Double signOutLat) {
        this.signOutLat = signOutLat;
    }

    public Double getSignOutLon() {
        return signOutLon;
    }

    public void setSignOutLon(Double signOutLon) {
        this.signOutLon = signOutLon;
    }

    public Double getSignInDistance() {
        return signInDistance;
    }

    public void setSignInDistance(Double signInDistance) {
        this.signInDistance = signInDistance;
    }

    public Double getSignOutDistance() {
        return signOutDistance;
    }

    public void setSignOutDistance(Double signOutDistance) {
        this.signOutDistance = signOutDistance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public Double getOrderReturnAmount() {
        return orderReturnAmount;
    }

    public void setOrderReturnAmount(Double orderReturnAmount) {
        this.orderReturnAmount = orderReturnAmount;
    }

    public Double getOrderBillAmount() {
        return orderBillAmount;
    }

    public void setOrderBillAmount(Double orderBillAmount) {
        this.orderBillAmount = orderBillAmount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getSaleReturnAmount() {
        return saleReturnAmount;
    }

    public void setSaleReturnAmount(Double saleReturnAmount) {
        this.saleReturnAmount = saleReturnAmount;
    }

    public Double getOrderSaleAmount() {
        return orderSaleAmount;
    }

    public void setOrderSaleAmount(Double orderSaleAmount) {
        this.orderSaleAmount = orderSaleAmount;
    }

    public Double getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(Double saleAmount) {
        this.saleAmount = saleAmount;
    }

    public Double getSaleBillAmount() {
        return saleBillAmount;
    }

    public void setSaleBillAmount(Double saleBillAmount) {
        this.saleBillAmount = saleBillAmount;
    }

    public Double getAfterDiscountAmount() {
        return afterDiscountAmount;
    }

    public void setAfterDiscountAmount(Double afterDiscountAmount) {
        this.afterDiscountAmount = afterDiscountAmount;
    }

    public String getConsumerCode() {
        return consumerCode;
    }

    public void setConsumerCode(String consumerCode) {
        this.consumerCode = consumerCode;
    }


    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public Integer getUnvisitdays() {
        return unvisitdays;
    }

    public void setUnvisitdays(Integer unvisitdays) {
        this.unvisitdays = unvisitdays;
    }

    public Integer getVisitDuration() {
        return visitDuration;
    }

    public void setVisitDuration(Integer visitDuration) {
        this.visitDuration = visitDuration;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * Returns the raw boxed flag, which may be null; isSignout gives the boolean view.
     */
    public Byte getIsSignin() {
        return isSignin;
    }

    public void setIsSignin(Byte isSignin) {
        this.isSignin = isSignin;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(String signinTime) {
        this.signinTime = signinTime;
    }

    public Byte getIsSignout() {
        return isSignout;
    }

    public boolean isSignout() {
        // Byte.valueOf("1").equals returns false for null and for 0, so only a stored 1 counts as
        // signed out.
        return Byte.valueOf("1").equals(isSignout);
    }

    public boolean isSignIn() {
        // Decided by signinTime, not by the isSignin flag. Setting only the flag leaves this
        // false, and a non-empty sign-in time makes it true whatever the flag holds.
        return StringUtils.isNotEmpty(signinTime);
    }

    public void setIsSignout(Byte isSignout) {
        this.isSignout = isSignout;
    }

    public String getSignoutTime() {
        return signoutTime;
    }

    public void setSignoutTime(String signoutTime) {
        this.signoutTime = signoutTime;
    }


    public String getHeaderPicture() {
        return headerPicture;
    }

    public void setHeaderPicture(String headerPicture) {
        this.headerPicture = headerPicture;
    }


    public String getSaleBillId() {
        return saleBillId;
    }

    public void setSaleBillId(String saleBillId) {
        this.saleBillId = saleBillId;
    }

    public String getUndoSaleBillId() {
        return undoSaleBillId;
    }

    public void setUndoSaleBillId(String undoSaleBillId) {
        this.undoSaleBillId = undoSaleBillId;
    }

    public String getOrderSaleBillId() {
        return orderSaleBillId;
    }

    public void setOrderSaleBillId(String orderSaleBillId) {
        this.orderSaleBillId = orderSaleBillId;
    }

    public String getCheckBillId() {
        return checkBillId;
    }

    public void setCheckBillId(String checkBillId) {
        this.checkBillId = checkBillId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getNextOrderDays() {
        return nextOrderDays;
    }

    public void setNextOrderDays(Integer nextOrderDays) {
        this.nextOrderDays = nextOrderDays;
    }

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    //陈列照片
    private List<String> exhibitPictures;

    /**
     * Returns exhibitPictures, not the picList field; after setPicList both refer to the same
     * list.
     */
    public List<String> getPicList() {
        return exhibitPictures;
    }

    public void setPicList(List<String> exhibitPictures) {
        // Both fields receive the caller's list reference itself, so changes made to that list
        // later are seen through getPicList.
        this.exhibitPictures = exhibitPictures;
        this.picList = exhibitPictures;
    }

    public String getVisitTaskId() {
        return visitTaskId;
    }

    public void setVisitTaskId(String visitTaskId) {
        this.visitTaskId = visitTaskId;
    }

    public String getVisitTaskDetailId() {
        return visitTaskDetailId;
    }

    public void setVisitTaskDetailId(String visitTaskDetailId) {
        this.visitTaskDetailId = visitTaskDetailId;
    }

    @Override
    public String toString() {
        // Prints only ids, times and the offline flag; amounts, coordinates and lists are left
        // out.
        return "ConsumerVisitRecord{" +
                "id=" + id +
                ", serverId='" + serverId + '\'' +
                ", consumerId='" + consumerId + '\'' +
                ", signinTime='" + signinTime + '\'' +
                ", signoutTime='" + signoutTime + '\'' +
                ", visitTaskId='" + visitTaskId + '\'' +
                ", visitTaskDetailId='" + visitTaskDetailId + '\'' +
                ", offline=" + offline +
                '}';
    }

    @Override
    public ConsumerVisitRecord clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly. Strings and boxed values can be replaced on the
        // copy without affecting the original. The lists (picList, exhibitPictures, groupPics,
        // groupList, reportGoods) are the same objects in both, so adding to one record's list
        // changes the other's too.
        return (ConsumerVisitRecord) super.clone();
    }

    /**
     * These three single-picture fields are kept apart from the exhibitPictures list, and nothing
     * in this class copies between them.
     */
    private String exhibitPicture1;     //陈列照片
    private String exhibitPicture2;
    private String exhibitPicture3;

    public String getExhibitPicture1() {
        return exhibitPicture1;
    }

    public void setExhibitPicture1(String exhibitPicture1) {
        this.exhibitPicture1 = exhibitPicture1;
    }

    public String getExhibitPicture2() {
        return exhibitPicture2;
    }

    public void setExhibitPicture2(String exhibitPicture2) {
        this.exhibitPicture2 = exhibitPicture2;
    }

    public String getExhibitPicture3() {
        return exhibitPicture3;
    }

    public void setExhibitPicture3(String exhibitPicture3) {
        this.exhibitPicture3 = exhibitPicture3;
    }
}
