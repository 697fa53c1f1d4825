/*
 * Describes one click for ITrackEvent.onClick: an event key, a duration and string parameters.
 */
package com.calnoren.common.statistics;

import java.util.Map;

public interface IClickEvent {

    String getEventKey();

    int getEventDuration();

    Map<String, String> getEventParams();
}
