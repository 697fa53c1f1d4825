/*
 * Packages an error report for a statistics event. It holds the info text, a key that joins the
 * cached user's cid and id with that text, the device name, and optional caller data.
 */
package com.calnoren.saas.commons.event;

import android.text.TextUtils;

import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class EventErrorValue extends BaseValue {
    private String info;
    private Map<String, String> cData;

    public EventErrorValue(String info) {
        this.info = info;
    }

    /**
     * Returns this so it can be chained inside an addAdapter call, and a later call replaces the
     * earlier map.
     */
    public IValueAdapter addCustomData(Map<String, String> data) {
        this.cData = data;
        return this;
    }

    @Override
    Map<String, String> packageScenesValue() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(info)) {
            params.put("info", info);
        }
        Long cid = AppCache.getInstance().getUser().getCid();
        Long cuid = AppCache.getInstance().getUser().getId();
        if (cid != null && cuid != null) {
            params.put("user_cid_uid", cid + "_" + cuid + "_" + info);
        }

        params.put("device" ,HttpUtils.getDeviceName());
        // Custom data is merged last, so its keys overwrite info, user_cid_uid or device when the
        // names collide.
        if (cData != null) {
            params.putAll(cData);
        }
        return params;
    }
}
