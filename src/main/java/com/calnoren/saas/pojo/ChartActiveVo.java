/*
 * Pairs a consumer name with a day count named unvisitdays.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class ChartActiveVo implements Serializable {
    private String consumerName;
    /**
     * Boxed Long: an unset value reads null, not 0, so unboxing it without a check throws
     * NullPointerException.
     */
    private Long unvisitdays;

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public Long getUnvisitdays() {
        return unvisitdays;
    }

    public void setUnvisitdays(Long unvisitdays) {
        this.unvisitdays = unvisitdays;
    }
}
