/*
 * Serializable holder for one voice session's ids and texts; RecognizedEvent keeps a single static
 * instance and copies these fields into the parameters of the events it logs.
 */
package com.selronix.voicerecognized.event;

import java.io.Serializable;

public class OperatorBaseInfo implements Serializable {
    private String uid;// 操作人ID
    private String cid;
    private String consumerid;// 客户ID
    private String interface_type;// 识别接口类型
    /**
     * Set by startRecognized; the search, selection and order events log it as speech_id, which
     * ties them to one session.
     */
    private String UUID;// 识别ID
    private String speech; // 识别的文字
    /**
     * Set by endSearch, from the reply's retData text or from the error text of a failed request.
     */
    private String result; // 搜索结果

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getConsumerid() {
        return consumerid;
    }

    public void setConsumerid(String consumerid) {
        this.consumerid = consumerid;
    }

    public String getInterface_type() {
        return interface_type;
    }

    public void setInterface_type(String interface_type) {
        this.interface_type = interface_type;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
