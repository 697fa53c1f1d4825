/*
 * Builds indexes on three large tables on a background thread. It runs each statement in SQLS, in
 * order, against the database passed to the constructor, and logs success or failure for each one.
 */
package com.calnoren.saas.dao.task;

import android.database.sqlite.SQLiteDatabase;

import com.calnoren.saas.commons.Log;

/**
 * 1076升级：为商品、单据明细等大表建立索引。建索引耗时，放在后台线程执行，失败只记录日志。
 */
public class SqlTask1076 extends Thread {

    private static final String TAG = "SqlTask1076";

    private static final String[] SQLS = {
            "CREATE INDEX IF NOT EXISTS IDX_T_DOC_GOODS_PARENTID ON T_DOC_GOODS (PARENTID)",
            "CREATE INDEX IF NOT EXISTS IDX_T_SALEBILLDETAIL_LBILLID ON T_SALEBILLDETAIL (LBILLID)",
            "CREATE INDEX IF NOT EXISTS IDX_T_LOANBILLDETAIL_LBILLID ON T_LOANBILLDETAIL (LBILLID)"
    };

    private final SQLiteDatabase db;

    public SqlTask1076(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void run() {
        // Each statement has its own try block, so one failing index does not stop the others. IF
        // NOT EXISTS lets the task run again without errors.
        for (String sql : SQLS) {
            try {
                db.execSQL(sql);
                Log.i(TAG, "do sql ->" + sql);
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
    }
}
