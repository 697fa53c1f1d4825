/*
 * Forwards page start, page end and click events to MobclickAgent, and ignores page creation.
 */
package com.calnoren.common.statistics;

import com.blankj.utilcode.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.calnoren.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述 友盟统计实现
 */
class UmTrackEvent implements ITrackEvent {


    @Override
    public void onPageCreate(String page, Map<String, Object> params) {

    }

    @Override
    public void onPageStart(String page, Map<String, Object> params) {
        if (StringUtils.isEmpty(page)) {
            return;
        }
        MobclickAgent.onPageStart(page);
    }


    @Override
    public void onPageEnd(String page, Map<String, Object> params) {
        if (StringUtils.isEmpty(page)) {
            return;
        }
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void onClick(IClickEvent event) {
        // Public params from AppEventConfig are copied into the event's own map after its values.
        // A shared key therefore takes the public value, and the event's map itself is changed.
        int duration = event.getEventDuration();
        Map<String, String> eventMap = event.getEventParams();
        HashMap<String, String> pubEventParams = AppEventManager.getConfig().getPubEventParams();
        if (pubEventParams != null) {
            eventMap.putAll(pubEventParams);
        }

        // A positive duration goes through onEventValue, with the duration as the value. Zero or a
        // negative duration sends a new HashMap of the merged params via onEventObject.
        if (duration > 0) {
            MobclickAgent.onEventValue(Utils.getApp(), event.getEventKey(), eventMap, event.getEventDuration());
        } else {
            MobclickAgent.onEventObject(Utils.getApp(), event.getEventKey(), new HashMap<>(eventMap));
        }
    }
}
