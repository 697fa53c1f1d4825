/*
 * Serializable summary of customer visits: total, visited and not-visited counts plus a list of
 * ChartVo points, with setters and no getters in this class.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.pojo.ChartVo;
import java.io.Serializable;
import java.util.List;

public class ConsumerVisitRecordSummary implements Serializable {
    /**
     * The three counts are set separately; nothing here checks that visited plus not-visited
     * equals the total, as in 6 plus 4 against 10.
     */
    private Integer totalConsumerCount;
    private Integer visitConsumerCount;
    private Integer notVisitConsumerCount;
    /**
     * Held by reference, exactly as passed to setList.
     */
    private List<ChartVo> list;

    public void setTotalConsumerCount(Integer totalConsumerCount) {
        this.totalConsumerCount = totalConsumerCount;
    }

    public void setVisitConsumerCount(Integer visitConsumerCount) {
        this.visitConsumerCount = visitConsumerCount;
    }

    public void setNotVisitConsumerCount(Integer notVisitConsumerCount) {
        this.notVisitConsumerCount = notVisitConsumerCount;
    }

    public void setList(List<ChartVo> list) {
        this.list = list;
    }
}
