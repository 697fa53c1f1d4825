/*
 * Hands out the shared database session held by DaoSessionUtil.
 */
package com.calnoren.saas.commons;

import android.content.Context;

import com.calnoren.saas.dao.DaoSession;

/**
 * 数据库会话
 */
public class DAOUtil {

    public static DaoSession getDaoSession(Context context) {
        return DaoSessionUtil.getDaoSession();
    }
}
