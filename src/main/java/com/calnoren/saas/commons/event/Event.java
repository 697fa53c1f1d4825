/*
 * Holds one statistics event for IClickEvent: a key, a duration and string parameters, each read
 * back through the interface getters.
 */
package com.calnoren.saas.commons.event;

import com.calnoren.common.statistics.IClickEvent;

import java.util.HashMap;
import java.util.Map;

public class Event implements IClickEvent {

    protected String eventKey;
    protected int duration;

    @Override
    public String getEventKey() {
        return eventKey;
    }

    @Override
    public int getEventDuration() {
        return duration;
    }

    /**
     * Returned by reference, so any caller writing to it changes this event's parameters.
     */
    private HashMap<String,String> eventParams = new HashMap<>();
    @Override
    public Map<String, String> getEventParams() {
        return eventParams;
    }
}
