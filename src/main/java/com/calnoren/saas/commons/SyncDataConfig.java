/*
 * Names three data sync services, each mapped to the fully qualified class name of its
 * implementation.
 */
package com.calnoren.saas.commons;

public enum SyncDataConfig {
    CONSUMER_SYNC_SERVICE("com.calnoren.saas.service.impl.ConsumerSyncDataServiceImpl"),
    GOODS_SYNC_SERVICE("com.calnoren.saas.service.impl.GoodsSyncDataServiceImpl"),
    WAREHOUSE_SYNC_SERVICE("com.calnoren.saas.service.impl.WarehouseSyncDataServiceImpl");

    private String className;

    public String getClassName() {
        return className;
    }

    /**
     * Changes the name on the single shared constant, so every later reader in the process sees
     * the new value.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    SyncDataConfig(String className) {
        this.className = className;
    }
}
