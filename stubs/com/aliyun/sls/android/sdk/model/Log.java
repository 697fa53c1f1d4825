// Stand-in for the old Aliyun SLS Android SDK com.aliyun.sls.android.sdk.model.Log (not served): one log, a set of key/value contents with its time.
package com.aliyun.sls.android.sdk.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    private final Map<String, Object> mContent = new LinkedHashMap<>();

    public Log() {
        mContent.put("__time__", System.currentTimeMillis() / 1000);
    }

    public void PutContent(String key, String value) {
        mContent.put(key, value == null ? "null" : value);
    }

    JSONObject toJson() {
        return new JSONObject(mContent);
    }
}
