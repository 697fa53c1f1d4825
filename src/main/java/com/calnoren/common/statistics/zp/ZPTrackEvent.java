/*
 * Adapts ITrackEvent to AliyunLogManager: page create, start and end become the page events
 * page_load, page_appear and page_disappear. Each carries the page name under pn plus the caller's
 * params, in a new map. Clicks are not sent from here; ZpEventLogConfig.trackALiClick reaches the
 * manager directly.
 */
package com.calnoren.common.statistics.zp;

import com.calnoren.common.statistics.IClickEvent;
import com.calnoren.common.statistics.ITrackEvent;

import java.util.HashMap;
import java.util.Map;

public class ZPTrackEvent implements ITrackEvent {

    private AliyunLogManager mManager;


    public ZPTrackEvent() {
        mManager = AliyunLogManager.getInstance();
    }

    /**
     * pn is put first, so a pn key inside params replaces the page name.
     */
    private Map<String, Object> buildPageParams(String page, Map<String, Object> params) {
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put("pn", page);
        if (params != null) {
            tempMap.putAll(params);
        }
        return tempMap;
    }

    @Override
    public void onPageCreate(String page, Map<String, Object> params) {
        if (mManager != null) {
            mManager.onPageEvent("page_load", buildPageParams(page, params));
        }
    }

    @Override
    public void onPageStart(String page, Map<String, Object> params) {
        if (mManager != null) {
            mManager.onPageEvent("page_appear", buildPageParams(page, params));
        }
    }

    @Override
    public void onPageEnd(String page, Map<String, Object> params) {
        if (mManager != null) {
            mManager.onPageEvent("page_disappear", buildPageParams(page, params));
        }
    }

    @Override
    public void onClick(IClickEvent event) {
    }
}
