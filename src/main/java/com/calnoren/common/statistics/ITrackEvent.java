/*
 * Contract that each tracker implements: AppEventManager calls the page methods on its worker
 * thread and onClick on the caller's thread.
 */
package com.calnoren.common.statistics;

import java.util.Map;

/**
 * @描述 所有事件上报的标准
 */
public interface ITrackEvent {

    void onPageCreate(String page, Map<String, Object> params);


    void onPageStart(String page, Map<String, Object> params);


    void onPageEnd(String page, Map<String, Object> params);

    void onClick(IClickEvent event);
}
