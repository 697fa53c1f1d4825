/*
 * Lazily opens the "calnoren-saas-db" SQLite database and shares one DAO session with all callers.
 */
package com.calnoren.saas.commons;

import android.database.sqlite.SQLiteDatabase;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;

public class DaoSessionUtil {



    private volatile static DaoSession mDaoSession;

    public static DaoSession getDaoSession() {
        // initDaoSession checks again under the class lock, so threads that race here open the
        // database only once; volatile makes the new session visible to them.
        if (mDaoSession == null) {
            synchronized (DaoSessionUtil.class) {
                initDaoSession();
            }
        }
        return mDaoSession;
    }

    private static void initDaoSession() {
        if (mDaoSession == null) {
            String DB_NAME = "calnoren-saas-db";

            // MainApplication.getContext() must be set before the first call, because the open
            // helper is built from it.
            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(MainApplication.getContext(), DB_NAME, null);
            SQLiteDatabase sqliteDb = devOpenHelper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(sqliteDb);
            mDaoSession = daoMaster.newSession();
        }
    }
}
