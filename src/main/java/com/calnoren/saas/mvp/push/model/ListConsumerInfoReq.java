/*
 * Request body for loading consumer info by id, filled by its one static factory with the current
 * user's cid, converted ids, optional name and time filters, and paging values.
 */
package com.calnoren.saas.mvp.push.model;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按客户id查询客户信息的请求体(分页, 可按名称和时间段过滤)
 */
public class ListConsumerInfoReq {

    private Long cid;
    private List<Long> consumerIdList;
    private String consumerName;
    private Long startTime;
    private Long endTime;
    private int page;
    private int rows;

    /**
     * Empty strings are skipped and the rest parsed with Utils.parseLong, so ["12", "", "7"] gives
     * [12, 7]. A null or empty input leaves consumerIdList null, while input made only of empty
     * strings gives an empty list.
     */
    public static ListConsumerInfoReq buildByIdList(List<String> selectId, String consumerName, Long startTime, Long endTime, int page, int rows) {
        ListConsumerInfoReq req = new ListConsumerInfoReq();
        req.cid = AppCache.getInstance().getUser().getCid();
        if (selectId != null && !selectId.isEmpty()) {
            List<Long> idList = new ArrayList<>();
            for (String id : selectId) {
                if (StringUtils.isNotEmpty(id)) {
                    idList.add(Utils.parseLong(id));
                }
            }
            req.consumerIdList = idList;
        }
        req.consumerName = consumerName;
        req.startTime = startTime;
        req.endTime = endTime;
        req.page = page;
        req.rows = rows;
        return req;
    }
}
