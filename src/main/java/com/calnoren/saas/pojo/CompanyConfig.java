/*
 * Serializable set of company-level switches, each read through a getter or through an is-method
 * that turns a stored code into a boolean. Most flags are strings compared with "1" or ints
 * compared with 1, so any other value reads as off. openVisitReportGoods and openPromotion are the
 * exceptions: any non-zero value counts as on. Only printWithoutApprove, openPromotion,
 * priceswitch and basepurchaseright have setters. isInUploadTime combines the location switch with
 * a daily time window, parsed through one static formatter that every instance shares.
 */
package com.calnoren.saas.pojo;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CompanyConfig implements Serializable {


    private int precisionConfig = 2;         // number, 价格的精度配置 2-两位小数/3-三位小数
    private int productionDateConfig;    // number, 生产日期配置 0-不启用/1-启用/2-强制
    private int createBillAfterVisit = 0; // int, 废弃,是否开启拜访后生成单据 1-开启/0-不开启
    private int allowRejectInSale = 1;       // int, 允许开单或退货 默认允许多单退/1-允许 / 0-不允许
    private int saleByWarehouseVehicle = 0;  // int, 废弃
    private int specifyDateConfig = 0; //指定配置
    /**
     * Read by isOpenLocation, and through it this switch also gates isInUploadTime; only "1" turns
     * location on.
     */
    private String usePositionServiceVal = "0";  // 是否配置开启定位 0--不使用 1--使用
    private String openRemotePrint = "0";  // 是否配置远程打印 0--不使用 1--使用
    private int posireporthz = 60;  //了解定位刷新频率，60秒/次
    private int useDelivery = 0;  //默认为0(废弃字段)，送货单混合订单1 单独订单2
    private int useReserveStock = 0;  //是否启用预留库存 0-不启用/1-启用
    private int printWithoutApprove = 0; //是否允许未审核的单据打印 1-允许/0-不允许
    private int prePriceRateConfig = 0;//预售规则
    private int allowNegativePrepayment = 0;//预收款账户是否允许出现负数
    private int openVisitReportGoods = 0;
    private int visitMustReportGoods = 0;
    private int basepurchaseright = 0; //允许采购商品的单位(0 基本单位，1 整件和散件单位 2 整件和散箱，大小单位)
    private int priceswitch = 0;       //价格允许修改 0-不允许/1-允许
    /**
     * Boxed so it can be null, unlike the other int switches; isOpenPromotion reads null as off,
     * and setOpenPromotion can store null.
     */
    private Integer openPromotion = 0; //促销活动开关 0关 1开
    private int visitNeedPhoto = 1;
    private String addContentToWaterMark = "";

    private String ticketon = "";     //功能开关: 复核 (常规表？)-0:关闭/1:开启

    // 对应开关: "自动审核销售单/订货单/调拨单/提前预订单/客户交款/客户预收款单是否开启自动审核" 1 开启 , 0 关闭
    private String autoApproveSallBill = "0";
    private String autoApproveOrderBill = "0";
    private String autoApproveMoveBill = "0";
    private String autoApprovePreOrderBill = "0";
    private String autoApproveConsumerPaidBill = "1";
    private String autoApproveConsumerPrepayBill = "1";
    private String autoApprovePurchaseBill = "1";

    private int variablePriceReference = 1;
    private int calStockPrintParent = 0;

    private String goodsDiscount = "0";
    /**
     * True only for exactly "1"; a null value also gives false, because the constant is the
     * receiver of equals.
     */
    public boolean isOpenGoodsDiscount() {
        return "1".equals(goodsDiscount);
    }

    /**商品价格大于零，是否成交总额为零。0 不开启，1 开启 */
    public int getVariablePriceReference() {
        return variablePriceReference;
    }

    /**
     * 多层级库存时，是否是计算父级单位. 0 不计算，1 计算
     * @return 多层级库存时，是否是计算父级单位. 0 不计算，1 计算
     */
    public int getCalStockPrintParent() {
        return calStockPrintParent;
    }

    public boolean isOpenVisitReportGoods() {
        // Any non-zero code counts as on here, e.g. 2 gives true, while most other switches
        // require exactly 1.
        return openVisitReportGoods == 0 ? false : true;
    }

    public boolean isForceReportGoods() {
        // Needs both switches: visitMustReportGoods 1 with openVisitReportGoods 0 gives false, and
        // visitMustReportGoods 0 with openVisitReportGoods 1 also gives false.
        return visitMustReportGoods == 1 && isOpenVisitReportGoods();
    }

    public boolean isSupportModifyPrice() {
        return priceswitch == 1 ? true : false;
    }

    /**
     * 是否开启远程打印
     */
    public boolean isOpenRemotePrint() {
        return "1".equals(openRemotePrint);
    }

    /**
     * 指定临期
     */

    public int getSpecifyDateConfig() {
        return specifyDateConfig;
    }

    public int getBasepurchaseright() {
        return basepurchaseright;
    }

    public int getPosireporthz() {
        return posireporthz;
    }

    public boolean isCreateBillAfterVisit() {
        return 1 == createBillAfterVisit;
    }

    /**
     * The int field is autoboxed, so this Integer getter never returns null.
     */
    public Integer getCreateBillAfterVisit() {
        return createBillAfterVisit;
    }

    public int getPrecisionConfig() {
        return precisionConfig;
    }

    public int getProductionDateConfig() {
        return productionDateConfig;
    }

    /** 允许开单或退货 */
    public int getAllowRejectInSale() {
        return allowRejectInSale;
    }

    public boolean isSaleByWarehouseVehicle() {
        return saleByWarehouseVehicle == 1;
    }

    public Integer getSaleByWarehouseVehicle() {
        return saleByWarehouseVehicle;
    }

    //是否开启了促销活动
    public boolean isOpenPromotion() {
        // Checked first because calling equals on a null Integer would throw NullPointerException.
        if (openPromotion == null) {
            return false;
        }
        // Compares with an Integer 0, so any other value, negative ones included, reads as on.
        return !openPromotion.equals(0) ? true : false;
    }

    public Integer getUseDelivery() {
        return useDelivery;
    }

    public boolean isShowDelivery() {
        return useDelivery == 1;
    }

    public int getUseReserveStock() {
        return useReserveStock;
    }

    public int getPrintWithoutApprove() {
        return printWithoutApprove;
    }

    public void setPrintWithoutApprove(Integer printWithoutApprove) {
        // A null argument leaves the current value in place (0 unless set earlier) instead of
        // throwing while unboxing.
        if(printWithoutApprove!= null) {
            this.printWithoutApprove = printWithoutApprove;
        }
    }

    public void setOpenPromotion(Integer openPromotion) {
        // No null guard here, unlike the other setters; a stored null reads as off in
        // isOpenPromotion.
        this.openPromotion = openPromotion;
    }

    public void setPriceswitch(Integer priceswitch) {
        // As with printWithoutApprove, null keeps the previous value, so the price-change switch
        // stays at its default 0 (off).
        if(priceswitch!= null) {
            this.priceswitch = priceswitch;
        }
    }

    public void setBasepurchaseright(Integer basepurchaseright) {
        // Null keeps the previous unit rule, 0 by default.
        if(basepurchaseright!= null) {
            this.basepurchaseright = basepurchaseright;
        }
    }

    public int getPrePriceRateConfig() {
        return prePriceRateConfig;
    }

    public int getAllowNegativePrepayment() {
        return allowNegativePrepayment;
    }

    public boolean isAutoApproveOrderBill() {
        return "1".equals(autoApproveOrderBill);
    }

    public boolean isAutoApproveSallBill() {
        return "1".equals(autoApproveSallBill);
    }

    public boolean isAutoApproveMoveBill() {
        return "1".equals(autoApproveMoveBill);
    }

    public boolean isAutoApprovePreBill() {
        return "1".equals(autoApprovePreOrderBill);
    }

    public boolean isAutoApproveConsumerPaidBill() {
        return "1".equals(autoApproveConsumerPaidBill);
    }

    public boolean isAutoApproveConsumerPrepayBill() {
        return "1".equals(autoApproveConsumerPrepayBill);
    }

    public boolean isAutoApprovePurchaseBill() {
        return "1".equals(autoApprovePurchaseBill);
    }


    /*
     * 是否拜访需要拍照
     * 1为需要 0为不需要
     */
    public boolean isVisitNeedPhoto(){
        return visitNeedPhoto == 1;
    }

    /*
	 * 照片添加水印文字
	 * 系统功能-排班拜访 添加水印文字
	 */

    public String getAddContentToWaterMark() {
        return addContentToWaterMark;
    }

    public boolean isOpenTicketon(){
        // Returns false when StringUtils.isEmpty reports the value empty; otherwise true only for
        // the exact string "1".
        if(StringUtils.isEmpty(this.ticketon)) {
            return false;
        } else {
             if("1".equals(this.ticketon)) {
                 return true;
             } else {
                 return false;
             }
        }
    }

    
    /*
     * 是否开启定位
     */
    public boolean isOpenLocation() {
    	return "1".equals(usePositionServiceVal);
    }

    private String locatingStartTime;
    private String locatingEndTime;
    /**
     * The pattern expects a date and a time joined by one space, as isInUploadTime builds them;
     * Locale.US keeps parsing independent of the device locale.
     */
    private final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * 当前时间可上传定位信息
     */
    public boolean isInUploadTime() {
        if (!isOpenLocation()) {
            return false;
        }
        // Unset start or end times fall back to a 06:00 to 22:00 window.
        String start = StringUtils.isNotEmpty(locatingStartTime) ? locatingStartTime : "06:00";
        String end = StringUtils.isNotEmpty(locatingEndTime) ? locatingEndTime : "22:00";
        Date now = null, startTime = null, endTime = null;
        try {
            now = new Date();
            // The date string returned for now with the yyyy-MM-dd pattern is put before each
            // time, so both bounds fall on today, e.g. today plus " 06:00".
            String cur = Utils.parseDate(new Date(), "yyyy-MM-dd");
            startTime = format.parse(cur + " " + start);
            endTime = format.parse(cur + " " + end);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure is only printed and leaves one or both bounds null, so malformed times
        // make the method return false instead of throwing.
        if (startTime == null || endTime == null) {
            return false;
        }
        // Both comparisons are strict, so exactly 06:00 or 22:00 gives false; a window such as
        // 22:00 to 06:00 never matches, because no moment on the same day is after 22:00 and also
        // before 06:00.
        return now.after(startTime) && now.before(endTime);
    }

    /**
     * Has no initial value, so it stays null until filled and then reads as not allowed.
     */
    private String allowMultiConsumerSettle;

    public boolean isAllowMultiConsumerSettle() {
        return "1".equals(allowMultiConsumerSettle);
    }

    @Override
    public String toString() {
        return "CompanyConfig{" +
                "precisionConfig=" + precisionConfig +
                ", productionDateConfig=" + productionDateConfig +
                ", createBillAfterVisit=" + createBillAfterVisit +
                ", allowRejectInSale=" + allowRejectInSale +
                ", saleByWarehouseVehicle=" + saleByWarehouseVehicle +
                ", specifyDateConfig=" + specifyDateConfig +
                ", usePositionServiceVal='" + usePositionServiceVal + '\'' +
                ", posireporthz=" + posireporthz +
                ", useDelivery=" + useDelivery +
                ", useReserveStock=" + useReserveStock +
                ", printWithoutApprove=" + printWithoutApprove +
                ", locatingStartTime='" + locatingStartTime + '\'' +
                ", locatingEndTime='" + locatingEndTime + '\'' +
                ", prePriceRateConfig=" + prePriceRateConfig +
                ", allowNegativePrepayment=" + allowNegativePrepayment +
                ", openVisitReportGoods=" + openVisitReportGoods +
                ", visitMustReportGoods=" + visitMustReportGoods +
                ", basepurchaseright=" + basepurchaseright +
                ", priceswitch=" + priceswitch +
                ", openPromotion=" + openPromotion +
                ", visitNeedPhoto=" + visitNeedPhoto +
                ", addContentToWaterMark='" + addContentToWaterMark + '\'' +
                ", ticketon='" + ticketon + '\'' +
                ", autoApproveSallBill='" + autoApproveSallBill + '\'' +
                ", autoApproveOrderBill='" + autoApproveOrderBill + '\'' +
                ", autoApproveMoveBill='" + autoApproveMoveBill + '\'' +
                ", autoApprovePreOrderBill='" + autoApprovePreOrderBill + '\'' +
                ", autoApproveConsumerPaidBill='" + autoApproveConsumerPaidBill + '\'' +
                ", autoApproveConsumerPrepayBill='" + autoApproveConsumerPrepayBill + '\'' +
                ", autoApprovePurchaseBill='" + autoApprovePurchaseBill + '\'' +
                ", variablePriceReference=" + variablePriceReference +
                ", calStockPrintParent=" + calStockPrintParent +
                ", goodsDiscount='" + goodsDiscount + '\'' +
                ", allowMultiConsumerSettle='" + allowMultiConsumerSettle + '\'' +
                '}';
    }
}
