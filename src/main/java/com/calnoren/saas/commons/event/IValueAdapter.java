/*
 * Supplies a string map of analytics parameters that ClickEvent.Builder merges into an event.
 */
package com.calnoren.saas.commons.event;

import java.util.Map;

/**
 * 统计事件的参数
 */
public interface IValueAdapter {

    Map<String, String> getValue();
}
