/*
 * Packages an API call's status text, plus copies prefixed with the cached user's cid and, when
 * both ids exist, with the cid and id together.
 */
package com.calnoren.saas.commons.event;

import com.calnoren.saas.commons.AppCache;

import java.util.HashMap;
import java.util.Map;

class EventValueApi extends BaseValue {
    private String info;

    EventValueApi(String info) {
        this.info = info;
    }

    @Override
    Map<String, String> packageScenesValue() {
        Map<String, String> params = new HashMap<>();
        params.put("status", info);
        Long cid = AppCache.getInstance().getUser().getCid();
        Long uid = AppCache.getInstance().getUser().getId();
        // Example: cid 7, uid 3 and info ok give user_cid 7_ok and user_uid 7_3_ok.
        if (cid != null) {
            params.put("user_cid", cid + "_" + info);
        }
        if (cid != null && uid != null) {
            params.put("user_uid", cid + "_" + uid + "_" + info);
        }
        return params;
    }
}
