// Stand-in for Baidu Trace SDK com.baidu.trace.Trace (not served): the service and entity a trace belongs to.
package com.baidu.trace;

import android.app.Notification;

public class Trace {

    private final long mServiceId;
    private final String mEntityName;
    private final boolean mIsNeedObjectStorage;
    private Notification mNotification;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        mServiceId = serviceId;
        mEntityName = entityName;
        mIsNeedObjectStorage = isNeedObjectStorage;
    }

    public void setNotification(Notification notification) {
        mNotification = notification;
    }
}
