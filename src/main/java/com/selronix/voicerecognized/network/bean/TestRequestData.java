/*
 * Collects the data for one request: the voice input text, the query result, the Integer fields
 * correctGoods, correctNumber and correctUnit, the cid, uid and selected goods id, the raw query
 * request and voice file as byte arrays, a language type, an employee id and a bill id. It only
 * stores values, and every accessor is a plain get or set with no checks.
 */
package com.selronix.voicerecognized.network.bean;

import java.io.Serializable;

public class TestRequestData implements Serializable {

    private String voiceInput;
    private String queryResult;
    /**
     * Boxed, so null means unset; nothing in this class limits their range.
     */
    private Integer correctGoods;
    private Integer correctNumber;
    private Integer correctUnit;
    /**
     * cid, uid, selectedGoodsId and empId are boxed Longs and may be null, so unboxing them
     * without a check throws NullPointerException.
     */
    private Long cid;
    private Long uid;
    private Long selectedGoodsId;
    /**
     * Like voiceFile, the caller's array is kept as is: the setter stores the reference and the
     * getter returns it, so later writes to that array change what this object holds.
     */
    private byte[] queryRequest;

    private String lanType;
    private Long empId;
    private String billId;
    private byte[] voiceFile;



    public String getVoiceInput() {
        return voiceInput;
    }

    public void setVoiceInput(String voiceInput) {
        this.voiceInput = voiceInput;
    }

    public String getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(String queryResult) {
        this.queryResult = queryResult;
    }

    public Integer getCorrectGoods() {
        return correctGoods;
    }

    public void setCorrectGoods(Integer correctGoods) {
        this.correctGoods = correctGoods;
    }

    public Integer getCorrectNumber() {
        return correctNumber;
    }

    public void setCorrectNumber(Integer correctNumber) {
        this.correctNumber = correctNumber;
    }

    public Integer getCorrectUnit() {
        return correctUnit;
    }

    public void setCorrectUnit(Integer correctUnit) {
        this.correctUnit = correctUnit;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getSelectedGoodsId() {
        return selectedGoodsId;
    }

    public void setSelectedGoodsId(Long selectedGoodsId) {
        this.selectedGoodsId = selectedGoodsId;
    }

    public byte[] getQueryRequest() {
        return queryRequest;
    }

    public void setQueryRequest(byte[] queryRequest) {
        this.queryRequest = queryRequest;
    }

    public String getLanType() {
        return lanType;
    }

    public void setLanType(String lanType) {
        this.lanType = lanType;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public byte[] getVoiceFile() {
        return voiceFile;
    }

    public void setVoiceFile(byte[] voiceFile) {
        this.voiceFile = voiceFile;
    }
}
