/*
 * Response bean for unfinished fee contracts, nested three deep: a total count and contract list,
 * each contract with its items. Fields are plain get and set pairs with no checks, so null lists
 * and missing values pass through as given.
 */
package com.calnoren.saas.mvp.visit.model;

import java.util.List;

/**
 * 未完结费用合同
 */
public class FeeContractDetailInfo {
    /**
     * Separate from detailInfos; nothing here ties it to that list's size.
     */
    private int totalCount;
    /**
     * Null until set; there is no empty-list default.
     */
    private List<FeeConDetailInfo> detailInfos;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<FeeConDetailInfo> getDetailInfos() {
        return detailInfos;
    }

    public void setDetailInfos(List<FeeConDetailInfo> detailInfos) {
        this.detailInfos = detailInfos;
    }

    /**
     * 合同
     */
    public static class FeeConDetailInfo {
        /**
         * id is a primitive long, so a missing value reads as 0 rather than null.
         */
        private long id;
        private String billNo;
        private String remark;
        private String operTime;
        /**
         * year is held as text, like operTime.
         */
        private String year;
        private List<FeeConItemInfo> items;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getOperTime() {
            return operTime;
        }

        public void setOperTime(String operTime) {
            this.operTime = operTime;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public List<FeeConItemInfo> getItems() {
            return items;
        }

        public void setItems(List<FeeConItemInfo> items) {
            this.items = items;
        }
    }

    /**
     * 合同明细（goodsId 小于 0 为现金）
     */
    public static class FeeConItemInfo {
        /**
         * Has a setter but no getter in this class.
         */
        private String billNo;
        /**
         * A long defaulting to 0, which is not negative, so an unset id does not read as cash.
         */
        private long goodsId;
        private String goodName;
        /**
         * mount is an int, while leftAmount is a double and the quantity fields arrive
         * preformatted as strings.
         */
        private int mount;
        /**
         * displayMonth is display text, not a parsed date.
         */
        private String displayMonth;
        /**
         * The only numeric remaining value; the two quantity fields are strings and must be parsed
         * for arithmetic.
         */
        private double leftAmount;
        private String displayLeftQuantity;
        private String displayAvaiableQuantity;

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodName() {
            return goodName;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public int getMount() {
            return mount;
        }

        public void setMount(int mount) {
            this.mount = mount;
        }

        public String getDisplayMonth() {
            return displayMonth;
        }

        public void setDisplayMonth(String displayMonth) {
            this.displayMonth = displayMonth;
        }

        public double getLeftAmount() {
            return leftAmount;
        }

        public void setLeftAmount(double leftAmount) {
            this.leftAmount = leftAmount;
        }

        public String getDisplayLeftQuantity() {
            return displayLeftQuantity;
        }

        public void setDisplayLeftQuantity(String displayLeftQuantity) {
            this.displayLeftQuantity = displayLeftQuantity;
        }

        public String getDisplayAvaiableQuantity() {
            return displayAvaiableQuantity;
        }

        public void setDisplayAvaiableQuantity(String displayAvaiableQuantity) {
            this.displayAvaiableQuantity = displayAvaiableQuantity;
        }
    }
}
