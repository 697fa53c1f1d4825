/*
 * Request body pairing a cid with consumer ids, built either from id strings or from
 * ConsumerForPush objects. Both builders read cid from the cached user and dereference getUser()
 * directly, so a user must be cached first. Null or empty input leaves consumerIdList null rather
 * than an empty list.
 */
package com.calnoren.saas.mvp.push.model;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListConsuermId {

    private Long cid;
    private List<Long> consumerIdList;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public List<Long> getConsumerIdList() {
        return consumerIdList;
    }

    public void setConsumerIdList(List<Long> consumerIdList) {
        this.consumerIdList = consumerIdList;
    }

    public static ListConsuermId buildByIdList(List<String> selectId){
        ListConsuermId listConsuermId = new ListConsuermId();
        listConsuermId.setCid(AppCache.getInstance().getUser().getCid());
        if(selectId != null && !selectId.isEmpty()){
            List<Long> idList = new ArrayList<>();
            for(String id : selectId){
                // Null or empty strings are skipped; each other string goes through
                // Utils.parseLong.
                if(StringUtils.isNotEmpty(id)){
                    idList.add(Utils.parseLong(id));
                }
            }
            listConsuermId.setConsumerIdList(idList);
        }
        return listConsuermId;
    }

    public static ListConsuermId buildByConsumerList(List<ConsumerForPush> consumerList){
        ListConsuermId listConsuermId = new ListConsuermId();
        listConsuermId.setCid(AppCache.getInstance().getUser().getCid());

        if(consumerList != null && !consumerList.isEmpty()){
            List<Long> idList = new ArrayList<>();
            for(ConsumerForPush consumer : consumerList){
                // Null consumers and consumers with a null id are skipped, so the result may be
                // shorter than the input.
                if(consumer != null && consumer.getId() != null){
                    idList.add(consumer.getId());
                }
            }
            listConsuermId.setConsumerIdList(idList);
        }
        return listConsuermId;
    }
}
