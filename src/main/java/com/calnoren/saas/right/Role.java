/*
 * Holds one role's permission flags and limits. Most flags are Integer values where 1 grants the
 * permission and any other value denies it. Boolean helpers turn some flags into yes/no answers,
 * and each has its own rule for a missing (null) value: some treat null as denied, one treats it
 * as allowed, and two getters write 0 into a null field.
 */
package com.calnoren.saas.right;

public class Role {
    private Long id;//角色ID

    private Long cid;//公司ID

    private String name;//角色名称

    private String description;//描述

    private Integer allowdebt;//是否不限制欠款

    /**
     * Starts at the largest double, so a role that never sets this value reads as the largest
     * possible amount instead of null.
     */
    private Double maxdiscountamount = Double.MAX_VALUE;//最大优惠金额

    /**
     * 是否允许使用折扣
     */
    private Integer allowdiscount = 1;

    /**
     * 是否允许使用优惠
     */
    private Integer allowdiscounts;

    /**
     * Only 1 permits; null or any other value makes isAllowExpenditureBillDebt return false.
     */
    private Integer allowExpenditureBillDebt;

    /**
     * Defaults to 1, so isAllowConsumerPrepayBillDebt returns true until another value or null is
     * stored.
     */
    private Integer allowConsumerPrepayBillDebt = 1;

    private Integer allowpremium; //1:允许自定义赠品，其它：不允许

    /**
     * A primitive int, so it starts at 0 and can never be null; isAllowMiniPrice is false unless
     * it holds exactly 1.
     */
    private int appMiniPrice;

    private Integer miniprice; // 1:允许操作, 其它：不允许操作

    private Integer updateContractPrice; //1:允许修改协议价，其它：不允许修改协议价

    private Integer updateprice; // 1:允许操作, 其它：不允许操作

    private Integer noaudioprice;//1:允许改成无效价格，其它不允许操作

    private Integer allowmobile;//1:允许在手机端使用单据，其它：不允许在手机端使用单据

    private Integer allowweb;//1:允许web端使用业务单据，其它：不允许在web端操作

    private Integer basepurchaseright;//1:允许采购，其它：不允许操作

    private Integer viewbillreport; //1:允许查看单据图表，其它：不允许查看

    /**
     * 是否允许使用折扣
     */
    public Integer getAllowdiscount() {
        // A null flag is replaced by 0 and stored in the field, so this getter and later reads of
        // the field never see null.
        if (allowdiscount == null) {
            allowdiscount = new Integer(0);
        }
        return allowdiscount;
    }

    /**
     * 是否不限制欠款
     */
    public Integer getAllowdebt() {
        return allowdebt;
    }

    public void setAllowdebt(Integer allowdebt) {
        this.allowdebt = allowdebt;
    }

    /**
     * 是否允许使用优惠
     */
    public Integer getAllowdiscounts() {
        // Same null-to-0 replacement as getAllowdiscount, stored in the field.
        if (allowdiscounts == null) {
            allowdiscounts = new Integer(0);
        }
        return allowdiscounts;
    }

    public Double getMaxdiscountamount() {
        return maxdiscountamount;
    }

    public Integer getAllowmobile() {
        return allowmobile;
    }

    public Integer getAllowpremium() {
        return allowpremium;
    }

    public Integer getAllowweb() {
        return allowweb;
    }

    public boolean isBasepurchaseright() {
        // Calling equals on Integer.valueOf(1) handles a null flag: it gives false instead of
        // throwing an unboxing exception.
        return Integer.valueOf(1).equals(getBasepurchaseright());
    }

    public Integer getBasepurchaseright() {
        return basepurchaseright;
    }

    public Long getCid() {
        return cid;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Integer getNoaudioprice() {
        return noaudioprice;
    }

    public Integer getUpdateprice() {
        return updateprice;
    }

    public Integer getViewbillreport() {
        return viewbillreport;
    }

    public boolean isAllowExpenditureBillDebt() {
        // The null check must come first, because 1 == allowExpenditureBillDebt unboxes the
        // Integer and would throw on null.
        return allowExpenditureBillDebt != null && 1 == allowExpenditureBillDebt;
    }

    public boolean isAllowConsumerPrepayBillDebt() {
        if (allowConsumerPrepayBillDebt == null) return false;
        return 1 == allowConsumerPrepayBillDebt;
    }

    public boolean isAllowPremiumBySelf() {
        return allowpremium != null && 1 == allowpremium;
    }

    public boolean isAllowMiniPrice() {
        return 1 == appMiniPrice;
    }

    public boolean isAllowContractPrice() {
        // Unlike the other flags, a missing value counts as permission: null returns true, and
        // only a stored value other than 1 denies editing the contract price.
        if (updateContractPrice == null) return true;
        return 1 == updateContractPrice;
    }
}
