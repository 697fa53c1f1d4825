/*
 * Carries the quantity and unit taken from recognised speech. Only unit has a setter; quantity is
 * a Double, so it can be null.
 */
package com.selronix.voicerecognized.network.bean;

import java.io.Serializable;

/**
 * 语音格式化后的结果：识别出的数量和单位
 */
public class FormattedVoice implements Serializable {

    /**
     * 是否识别出数量
     */
    private boolean formatQuantity;

    /**
     * 数量
     */
    private Double quantity;

    /**
     * 单位名称
     */
    private String unit;

    public boolean isFormatQuantity() {
        return formatQuantity;
    }

    public Double getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
