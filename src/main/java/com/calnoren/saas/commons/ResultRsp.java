/*
 * Carries the outcome of a call: a success flag, an untyped payload, a message, a date string and
 * an error code, each read and written through plain accessors.
 */
package com.calnoren.saas.commons;

public class ResultRsp {

    private boolean result;
    /**
     * Typed as Object, so readers cast it to whatever the producer stored.
     */
    private Object retData;
    private String info;
    private String repDate;
    private String errCode;

    public ResultRsp() {
    }

    /**
     * Leaves errCode null; use the five-argument constructor when an error code is needed.
     */
    public ResultRsp(boolean result, Object retData, String info, String repDate) {
        this.result = result;
        this.retData = retData;
        this.info = info;
        this.repDate = repDate;
    }

    public ResultRsp(boolean result, Object retData, String info, String repDate, String errCode) {
        this.result = result;
        this.retData = retData;
        this.info = info;
        this.repDate = repDate;
        this.errCode = errCode;
    }

    public boolean isResult() {
        return result;
    }

    public Object getRetData() {
        return retData;
    }

    public String getInfo() {
        return info;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setRetData(Object retData) {
        this.retData = retData;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getRepDate() {
        return repDate;
    }

    /**
     * Stores the given string as repDate unchanged, despite the different parameter name.
     */
    public void setRepDate(String stime) {
        this.repDate = stime;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        // Includes every field, with retData rendered through its own toString.
        return "ResultRsp{" +
                "result=" + result +
                ", retData=" + retData +
                ", info='" + info + '\'' +
                ", repDate='" + repDate + '\'' +
                ", errCode='" + errCode + '\'' +
                '}';
    }
}
