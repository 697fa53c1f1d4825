/*
 * Exposes two local database tables, event logs and positions, through the ContentProvider
 * interface. Each call matches the URI against the two paths registered under AUTHORITY. It then
 * fetches the matching DAO from DaoSessionUtil's session and runs the operation on that DAO's
 * database and table. For unmatched URIs, query and insert return null, and delete and update
 * return 0.
 */
package com.calnoren.saas.commons;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.dao.EventLogDao;
import com.calnoren.saas.dao.PositionDao;

public class SaasContentProvider extends ContentProvider {
    private static final int EVENT_MATCH_CODE = 100;
    private static final int POINT_MATCH_CODE = 101;
    /**
     * Shared by all instances and filled once in the static block, so matching works before any
     * provider method runs.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Reassigned on every event-log call; the position DAO is only ever a local.
     */
    private EventLogDao mEventLogDao;

    public static final String AUTHORITY = "com.calnoren.saas.saascontentprovider";

    static {
        uriMatcher.addURI(AUTHORITY, "enventlog", EVENT_MATCH_CODE);
        uriMatcher.addURI(AUTHORITY, "point", POINT_MATCH_CODE);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchCode = uriMatcher.match(uri);
        // A null or empty projection selects every column; otherwise the names are joined with
        // commas, e.g. {"id","name"} gives "id,name".
        String cols = (projection == null || projection.length == 0) ? "*" : TextUtils.join(",", projection);
        // sortOrder is appended as given, so it holds only columns and direction, without the
        // words order by.
        String order = StringUtils.isEmpty(sortOrder) ? "" : " order by " + sortOrder;
        if (EVENT_MATCH_CODE == matchCode) {
            mEventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();

            if (StringUtils.isEmpty(selection)) {
                return mEventLogDao.getDatabase().rawQuery("select " + cols + " from " + mEventLogDao.getTablename() + order, selectionArgs);
            } else {
                // selection is pasted after the table name as it stands, so the caller supplies
                // the whole clause including its keyword; e.g. "where id = ?" yields select * from
                // the table where id = ?, and selectionArgs bind the ? marks.
                return mEventLogDao.getDatabase().rawQuery("select " + cols + " from " + mEventLogDao.getTablename() + " " + selection + order, selectionArgs);
            }
        } else if (POINT_MATCH_CODE == matchCode) {
            PositionDao positionDao = DaoSessionUtil.getDaoSession().getPositionDao();
            if (StringUtils.isEmpty(selection)) {
                return positionDao.getDatabase().rawQuery("select " + cols + " from " + positionDao.getTablename() + order, selectionArgs);
            } else {
                return positionDao.getDatabase().rawQuery("select " + cols + " from " + positionDao.getTablename() + " " + selection + order, selectionArgs);
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        int matchCode = uriMatcher.match(uri);
        long rowId = -1;
        if (EVENT_MATCH_CODE == matchCode) {
            mEventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();
            rowId = mEventLogDao.getDatabase().insert(mEventLogDao.getTablename(), null, values);
        } else if (POINT_MATCH_CODE == matchCode) {
            PositionDao positionDao = DaoSessionUtil.getDaoSession().getPositionDao();
            rowId = positionDao.getDatabase().insert(positionDao.getTablename(), null, values);
        }
        // A rowId of -1 covers both an unmatched URI and a failed insert; otherwise the new id is
        // appended, e.g. id 5 on the point URI gives that URI followed by /5.
        return rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int matchCode = uriMatcher.match(uri);
        if (EVENT_MATCH_CODE == matchCode) {
            mEventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();
            // Unlike query, selection here goes to the database's delete as its where-clause
            // argument rather than being pasted into SQL text, and the deleted row count is
            // returned.
            return mEventLogDao.getDatabase().delete(mEventLogDao.getTablename(), selection, selectionArgs);
        } else if (POINT_MATCH_CODE == matchCode) {
            PositionDao positionDao = DaoSessionUtil.getDaoSession().getPositionDao();
            return positionDao.getDatabase().delete(positionDao.getTablename(), selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int matchCode = uriMatcher.match(uri);
        if (EVENT_MATCH_CODE == matchCode) {
            mEventLogDao = DaoSessionUtil.getDaoSession().getEventLogDao();
            // As in delete, selection is the where-clause argument, and the affected row count is
            // returned.
            return mEventLogDao.getDatabase().update(mEventLogDao.getTablename(), values, selection, selectionArgs);
        } else if (POINT_MATCH_CODE == matchCode) {
            PositionDao positionDao = DaoSessionUtil.getDaoSession().getPositionDao();
            return positionDao.getDatabase().update(positionDao.getTablename(), values, selection, selectionArgs);
        }
        return 0;
    }
}
