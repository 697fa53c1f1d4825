/*
 * Holds bill-printing settings: header and footer texts, payment-method print options, copy count,
 * auto-print and phone switches, print mode, picture URLs with update times, and customer-balance
 * printing. The constructor fills most display fields with empty strings or fixed defaults. Many
 * Integer getters replace a null field with a default on first read and store it, so later reads
 * and toString see the filled value. The nested interface names the codes used by
 * consumerBalanceType.
 */
package com.calnoren.saas.pojo;

public class PrintInfo {
    // 接口新增字段(码上)
    private Integer printOneTicket;                     // 一单一票--1-复核单打印配置
    private String companyName;                 //公司名称
    private String orgAddress;                //单位地址
    private String orgTel;                //公司电话
    private Integer printPreorderPayment;                   //提前预订单支付方式（1-客户赊账 2-客户付款 3-定金，4-无支付方式）
    private Integer printLeftAmountPayment;                 //指定日期交货剩余支付方式（1-客户赊账 2-客户付款 3-定金，4-无支付方式）
    private Integer printConsumerPrepay;                    // 客户预收款单支付方式1-现金，2-刷卡，3-线上支付
    private Integer printSaleAndRejectPayment;              //销售单和退货单支付方式
    private String printExpenditurePayment;     //客户付款单 "1"/"0" 打印/不打印
    private Integer printGoodsCollection;                     //是否启用"下单系列是否启用商品分拣(默认1启用)"
    /**蓝牙打印机上要打印的联数--单据打印联数*/
    private Integer num;                        // 打印联数
    private Boolean isprint;                     // 点击保存单据后是否自动打印
    private Boolean isPrintPhone;                //是否打印客户电话，不包含移动电话
    private String compName;                    //打印公司抬头的名字
    private String bottomName1;                 //打印头部说明
    private String bottomName2;                 //打印底部说明1
    private String bottomName3;                 //打印底部说明2
    private int isPrintBaseWholesale;           //基础批发（允许选择全打印或半打印） 1 需要,0 不需要
    private Integer printMode;                         //打印方式（1-远程和本地打印都打印/0-仅本地打印/2-仅远程打印）
    private String bottomPictureUpdateTime;     //底部图片的更新时间
    private String topPictureUpdateTime;        //顶部图片的更新时间
    private String bottomPicture;               //底部图片的url
    private String topPicture;                  //顶部图片的url
    private Integer isPrintDateAndTimes;               //是否输出流水号 默认输出
    private Integer isPrintConsumerBalance; //打印客户余额的配置
    private Integer consumerBalanceType; //打印客户余额的类型: 1 累计欠款  2 预收款  3 预收款-欠款  默认是累计欠款

    /**
     * Codes for consumerBalanceType; the constructor and getConsumerBalanceType both default to 1,
     * ACCUMULATE_DEBT.
     */
    public interface CONSUMER_BALANCE_TYPE {
        int ACCUMULATE_DEBT = 1;                  //累计欠款
        int PREPAY = 2;                         //预收款
        int PREPAYDEBT_LEFT = 3;                         //预收款-欠款
    }


    /**
     * Fields not set here (printOneTicket, the company name, address and phone, the payment
     * options, printExpenditurePayment and printGoodsCollection) start null. For the Integer ones
     * the getters below supply defaults, while the String ones stay null.
     */
    public PrintInfo() {
        isprint = true;
        isPrintPhone = true;
        num = 1;
        compName = "";
        bottomName1 = "";
        bottomName2 = "";
        bottomName3 = "";
        isPrintBaseWholesale = 0;
        printMode = 0;
        bottomPictureUpdateTime = "";
        topPictureUpdateTime = "";
        bottomPicture = "";
        topPicture = "";
        isPrintDateAndTimes = 1;
        isPrintConsumerBalance = 0;
        consumerBalanceType = 1;
    }

    /**
     * 基类：基础销售方式配置信息：码上业务调整了参数，后台自己配置的
     */
    public Integer getPrintOneTicket() {                  // 一单一票--1-复核单打印配置
        if (printOneTicket == null) {
            // Stores a new boxed 0, so this getter and all later calls return 0 rather than null.
            printOneTicket = new Integer(0);
        }
        return printOneTicket;
    }

    /**
     * 基类：基础信息配置中公司名称
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * 基类：基础信息配置中单位地址
     */
    public String getOrgAddress() {
        return orgAddress;
    }

    /**
     * 基类：基础信息配置中公司电话
     */
    public String getOrgTel() {
        return orgTel;
    }


    /**
     * 基类：提前预订单支付方式（1-客户赊账 2-客户付款 3-定金，4-无支付方式）
     */
    public Integer getPrintPreorderPayment() {
        if (printPreorderPayment == null) {
            // A missing value is stored as 0, a code outside the 1 to 4 listed for this field.
            printPreorderPayment = 0;
        }
        return printPreorderPayment;
    }

    /**
     * 基类：指定日期交货剩余支付方式（1-客户赊账 2-客户付款 3-定金，4-无支付方式）默认值0
     */
    public Integer getPrintLeftAmountPayment() {
        if (printLeftAmountPayment == null) {
            printLeftAmountPayment = 0;
        }
        return printLeftAmountPayment;
    }

    /**
     * 基类：客户预收款单支付方式1-现金，2-刷卡，3-线上支付
     */
    public Integer getPrintConsumerPrepay() {
        // A missing value becomes 0, again outside the listed codes 1 to 3.
        if (printConsumerPrepay == null) {
            printConsumerPrepay = 0;
        }
        return printConsumerPrepay;
    }

    public Integer getNum() {
        // Null becomes one copy and is kept; setNum accepts null, so after setNum(null) the next
        // getNum returns 1 again.
        if (num == null) {
            num = 1;
        }
        return num;
    }

    public String getCompName() {
        return compName;
    }

    public String getBottomName1() {
        return bottomName1;
    }

    public String getBottomName2() {
        return bottomName2;
    }

    public String getBottomName3() {
        return bottomName3;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    /**
     * Boxed, and setIsprint accepts null, so callers that unbox the result get
     * NullPointerException after a null is set.
     */
    public Boolean getIsprint() {
        return isprint;
    }

    public void setIsprint(Boolean isprint) {
        this.isprint = isprint;
    }

    /**
     * Returns the boxed field as is; the constructor sets true and no setter is shown.
     */
    public Boolean getPrintPhone() {
        return isPrintPhone;
    }

    public int getIsPrintBaseWholesale() {
        return this.isPrintBaseWholesale;
    }

    public Integer getPrintMode() {
        if (printMode == null) {
            // Null becomes 0, which the field comment gives as local-only printing.
            printMode = 0;
        }    //默认值本地打印
        return printMode;
    }

    /**
     * 基类：销售单和退货单打印支付方方式0-不打印 1-现金，2-刷卡，3-线上支付,默认值1
     */
    public Integer getPrintSaleAndRejectPayment() {
        // Null becomes 1 and is stored, so toString shows 1 only after this getter has run once.
        if (printSaleAndRejectPayment == null) {
            printSaleAndRejectPayment = 1;
        } //默认是1
        return printSaleAndRejectPayment;
    }

    /**
     * 自动打印付款单
     */
    public boolean autoPrintCostPayment() {
        // True only for exactly "1"; since the constructor gives this field no value, it reads
        // false until filled.
        if ("1".equals(printExpenditurePayment)) {
            return true;
        }
        return false;
    }

    /**
     * 基类：分拣单是否打印0-不打印，1-打印
     */
    public Integer getPrintGoodsCollection() {
        // Null becomes 1, meaning the sorting bill is printed.
        if (printGoodsCollection == null) {
            printGoodsCollection = 1;
        } //默认是1
        return printGoodsCollection;
    }

    public String getBottomPicture() {
        return bottomPicture;
    }

    public String getBottomPictureUpdateTime() {
        return bottomPictureUpdateTime;
    }

    public String getTopPicture() {
        return topPicture;
    }

    public String getTopPictureUpdateTime() {
        return topPictureUpdateTime;
    }

    /**
     * Returned without a null fallback; the constructor sets 1, so null appears only if the field
     * is cleared by other means.
     */
    public Integer getIsPrintDateAndTimes() {
        return isPrintDateAndTimes;
    }

    public Integer getConsumerBalanceType() {
        if (consumerBalanceType == null) {
            consumerBalanceType = 1;
        }
        return consumerBalanceType;
    }

    public Integer getIsPrintConsumerBalance() {
        // Null becomes 0, so balance printing is off by default.
        if (isPrintConsumerBalance == null) {
            isPrintConsumerBalance = 0;
        }
        return isPrintConsumerBalance;
    }

    @Override
    public String toString() {
        return "PrintInfo{" +
                "num=" + num +
                ", isprint=" + isprint +
                ", isPrintPhone=" + isPrintPhone +
                ", compName='" + compName + '\'' +
                ", bottomName1='" + bottomName1 + '\'' +
                ", bottomName2='" + bottomName2 + '\'' +
                ", bottomName3='" + bottomName3 + '\'' +
                ", isPrintBaseWholesale=" + isPrintBaseWholesale +
                ", printMode=" + printMode +
                ", printGoodsCollection=" + printGoodsCollection +
                ", printSaleAndRejectPayment=" + printSaleAndRejectPayment +
                ", bottomPictureUpdateTime=" + bottomPictureUpdateTime +
                ", topPictureUpdateTime =" + topPictureUpdateTime +
                ", topPicture =" + topPicture +
                ", bottomPicture =" + bottomPicture +
                '}';
    }

}
