/*
 * Event-logging contract for common code: it records a named event, optionally with string
 * key-value details.
 */
package com.calnoren.common.app;

import java.util.Map;

/**
 * 事件日志接口，由app实现后通过AppCommonManager.initEventLog设置
 */
public interface IEventLogInterface {

    void addNormalEvent(String eventName);

    void addNormalEvent(String eventName, Map<String, String> message);
}
