/*
 * One event record with a type, a name, a creation time in milliseconds and optional parameters.
 * toJSON serializes it into the events array of an SLS batch.
 */
package com.calnoren.common.statistics.zp;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LogEvent {

    private String tp;
    private String en;
    private long ts;
    private Map<String, Object> pa;

    /**
     * The timestamp is fixed here, when the event reaches AliyunLogManager, not when its batch is
     * sent.
     */
    public LogEvent(String eventName) {
        this.en = eventName;
        this.ts = System.currentTimeMillis();
    }


    public LogEvent setPageEvent() {
        this.tp = "PAGE";
        return this;
    }

    public LogEvent setClickEvent() {
        this.tp = "ACTION";
        return this;
    }

    public LogEvent setEventParams(Map<String, Object> params) {
        this.pa = params;
        return this;
    }


    public JSONObject toJSON() {
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("ts", ts);
            eventObject.put("tp", tp);
            eventObject.put("en", en);
            // Parameters are left out when null or empty. A JSONException leaves the object with
            // whatever fields were already put.
            if (pa != null && !pa.isEmpty()) {
                eventObject.put("pa", new JSONObject(pa));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventObject;
    }
}
