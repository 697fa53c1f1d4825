/*
 * Three strings read from a JSONObject by toObject and exposed through getters only; until
 * toObject runs, each getter returns null.
 */
package com.calnoren.saas.pojo.server;

import com.calnoren.saas.commons.JsonUtils;
import java.io.Serializable;
import org.json.JSONObject;

public class RfmAlarm implements Serializable {
    private String consumerName;
    private String lastVisit;
    private String rvalue;

    public String getConsumerName() {
        return consumerName;
    }

    public String getLastVisit() {
        return lastVisit;
    }

    public String getRvalue() {
        return rvalue;
    }

    public void toObject(JSONObject json) {
        // Passes null as the fallback for each key, and calling toObject again replaces all three
        // fields.
        this.consumerName = JsonUtils.getString(json, "consumerName", null);
        this.lastVisit = JsonUtils.getString(json, "lastVisit", null);
        this.rvalue = JsonUtils.getString(json, "rvalue", null);
    }
}
