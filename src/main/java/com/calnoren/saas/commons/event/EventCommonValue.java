/*
 * Wraps a caller's string map as an event value. Each packaging copies its entries into a new map,
 * and a null map gives an empty one.
 */
package com.calnoren.saas.commons.event;

import java.util.HashMap;
import java.util.Map;

public class EventCommonValue extends BaseValue {

    private Map<String, String> cData;

    public EventCommonValue(Map<String, String> data) {
        this.cData = data;
    }

    @Override
    Map<String, String> packageScenesValue() {
        Map<String, String> params = new HashMap<>();
        if (cData != null) {
            params.putAll(cData);
        }
        return params;
    }
}
