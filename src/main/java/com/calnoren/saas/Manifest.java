/*
 * Holds the custom permission name used for receiving push messages.
 */
package com.calnoren.saas;

public final class Manifest {

    public static final class permission
    {
  		/* 信鸽 */
        public static final String XGPUSH_RECEIVE= "com.calnoren.saas.permission.XGPUSH_RECEIVE";
    }
}
