/*
 * Carries the outcome of a server call: a success flag, a payload of any type, a message, the
 * response date and an error code. It only stores and returns values, and the setters let each
 * field be filled in after the no-argument constructor.
 */
package com.selronix.voicerecognized.network.bean;

/**
 * @Description: 返回信息
 */
public class ResultRsp {

    /**
     * 请求结果：true成功，false失败
     */
    private boolean result;

    /**
     * 返回的数据
     */
    private Object retData;

    /**
     * 说明信息
     */
    private String info;

    /**
     * 服务器响应日期
     */
    private String repDate;

    /**
     * 错误码
     */
    private String errCode;

    public ResultRsp() {
    }

    /**
     * Leaves errCode null; use the five-argument form when an error code must be carried.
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

    /**
     * Typed as Object, so callers must cast or convert it to the shape they expect, and a wrong
     * cast fails with ClassCastException.
     */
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

    public void setRepDate(String repDate) {
        this.repDate = repDate;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        // Quotes the string fields, prints null fields as null, and prints retData through its own
        // toString.
        return "ResultRsp{" +
                "result=" + result +
                ", retData=" + retData +
                ", info='" + info + '\'' +
                ", repDate='" + repDate + '\'' +
                ", errCode='" + errCode + '\'' +
                '}';
    }
}
