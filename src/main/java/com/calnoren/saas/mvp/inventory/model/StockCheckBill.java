/*
 * Serializable mirror of a server stock-check bill: header fields for bill number, warehouse,
 * times, approval and operators, plus its detail rows. It holds data only. The boxed Long and
 * Integer fields stay null when a value is absent instead of defaulting to zero.
 */
package com.calnoren.saas.mvp.inventory.model;

import java.io.Serializable;
import java.util.List;

/**
 * 盘点单(服务端单据)
 */
public class StockCheckBill implements Serializable {

    /**
     * Boxed, so an absent id reads as null; check for null before unboxing.
     */
    private Long id;
    private String billNo;
    private Long warehouseId;
    private String warehouseName;
    /**
     * Integer, so a missing flag is null; compare with equals or check for null first, since
     * unboxing null throws.
     */
    private Integer operStockReport;            // 0 不显示库存
    private String workTime;                    // 盘点时间
    private String operTime;
    /**
     * Only 0 and 1 are documented; null is also possible because the field is boxed.
     */
    private Integer approveFlag;                // 0 未审核 1 已审核
    private String approveOperName;
    private String workOperName;
    private String stockAdjustBillNo;           // 生成的库存调整单号
    /**
     * getDetails and setDetails share this list reference, so changes made through either are seen
     * by the bill.
     */
    private List<StockCheckBillDetail> details;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public Integer getOperStockReport() {
        return operStockReport;
    }

    public void setOperStockReport(Integer operStockReport) {
        this.operStockReport = operStockReport;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public Integer getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(Integer approveFlag) {
        this.approveFlag = approveFlag;
    }

    public String getApproveOperName() {
        return approveOperName;
    }

    public void setApproveOperName(String approveOperName) {
        this.approveOperName = approveOperName;
    }

    public String getWorkOperName() {
        return workOperName;
    }

    public void setWorkOperName(String workOperName) {
        this.workOperName = workOperName;
    }

    public String getStockAdjustBillNo() {
        return stockAdjustBillNo;
    }

    public void setStockAdjustBillNo(String stockAdjustBillNo) {
        this.stockAdjustBillNo = stockAdjustBillNo;
    }

    public List<StockCheckBillDetail> getDetails() {
        return details;
    }

    public void setDetails(List<StockCheckBillDetail> details) {
        this.details = details;
    }
}
