// Stand-in for Baidu Trace SDK com.baidu.trace.model.OnCustomAttributeListener (not served).
package com.baidu.trace.model;

import java.util.Map;

public interface OnCustomAttributeListener {

    Map<String, String> onTrackAttributeCallback();

    Map<String, String> onTrackAttributeCallback(long locTime);
}
