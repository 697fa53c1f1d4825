/*
 * Buffers location points in a content provider table and uploads them in batches. addPoint stores
 * one point and reloads every stored row. It sends them when ten minutes have passed since the
 * last recorded upload or when ten or more rows are waiting. A successful reply deletes exactly
 * the rows that were sent. uploadPointsWithExit forces one upload and calls the exit listener when
 * that attempt ends; restState turns exit mode off again. mUploading stops a second upload from
 * starting while one is pending.
 */
package com.calnoren.saas.bgservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calnoren.common.utils.CommonUtil;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.PositionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

class PositionHelper {

    /**
     * 10 × 60 × 1000 = 600000 ms between time-triggered uploads.
     */
    private static final long TEN_MINUTE = 10 * 60 * 1000;
    private Context mContext;
    private Uri uri = Uri.parse("content://com.calnoren.saas.saascontentprovider/point");
    private boolean mNeedExit = false;
    /**
     * It is volatile because it is set when a request goes out and cleared from the HTTP
     * callbacks, which may run on another thread.
     */
    private volatile boolean mUploading = false;
    private OnExitListener mListener;
    private Gson mGson;

    PositionHelper(Context context) {
        mGson = new Gson();
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
    }

    void addPoint(Point point) {
        if (point == null) {
            return;
        }
        try {
            insertData(point);
            List<Point> points = queryPoints();
            // While an upload is pending nothing is sent. Otherwise isNeedUploadPosition runs first;
            // when it returns true, it has already written the upload time.
            if (!mUploading && (isNeedUploadPosition() || (points != null && points.size() >= 10))) {
                uploadPoints(points);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a comma list of ids: ids 4 and 7 give "4,7" and the clause id in (4,7). Null entries
     * are skipped. If every entry is null, substring(1) throws and the catch ends the call with
     * nothing deleted.
     */
    private void deleteData(Point... points) {
        if (points == null || points.length <= 0 || mContext == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Point point : points) {
            if (point == null) {
                continue;
            }
            sb.append(",");
            sb.append(point.getId());
        }
        String ids;
        try {
            ids = sb.substring(1);
            ContentResolver cr = mContext.getContentResolver();
            if (cr == null) {
                return;
            }

            String where = "id in (" + ids + ")";
            cr.delete(uri, where, new String[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each point is saved as its use time plus a JSON copy of itself. expandData is cleared first
     * so that the previous JSON is not nested inside the new one.
     */
    private void insertData(Point... points) {
        if (points == null || mContext == null) {
            return;
        }
        PositionDao po = DaoSessionUtil.getDaoSession().getPositionDao();

        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            return;
        }

        String[] columns = po.getAllColumns();
        if (columns.length < 9) {
            return;
        }

        ContentValues[] contentValues = new ContentValues[points.length];
        for (int i = 0; i < points.length; i++) {
            Point p = points[i];
            p.setExpandData(null);
            p.setExpandData(mGson.toJson(p));

            ContentValues cv = new ContentValues();
            cv.put(columns[1], p.getLocTime());//useTime
            cv.put(columns[9], p.getExpandData());

            contentValues[i] = cv;
        }
        try {
            cr.bulkInsert(uri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("custom_error", e.getMessage());
        }
    }

    /**
     * Reads every row through the DAO's entity reader. Rows with JSON are rebuilt from it and keep
     * the row id so they can be deleted later; rows without JSON are used as read. It returns null
     * when there is no context, an empty list when there is no resolver, and whatever was read
     * before any exception.
     */
    private synchronized List<Point> queryPoints() {
        if (mContext == null) {
            return null;
        }
        List<Point> points = new ArrayList<>();

        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            return points;
        }
        String sortOrder = "ORDER BY ID";
        Cursor cursor = cr.query(uri, new String[]{}, sortOrder, null, "");
        try {

            PositionDao po = DaoSessionUtil.getDaoSession().getPositionDao();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Point point = po.readEntity(cursor, 0);
                    if (TextUtils.isEmpty(point.getExpandData())) {
                        points.add(point);
                    } else {
                        Point reload = mGson.fromJson(point.getExpandData(), Point.class);
                        reload.setId(point.getId());
                        reload.setExpandData(null);
                        points.add(reload);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return points;
    }

    /**
     * Turns exit mode off, so later upload results stop calling the listener.
     */
    void restState() {
        mNeedExit = false;
    }

    /**
     * 退出程序时，进行上传定位数据
     */
    void uploadPointsWithExit(OnExitListener listener) {
        // Exit mode stays on until restState, so every later upload that ends, including those
        // started by addPoint, also calls the listener.
        mNeedExit = true;
        mListener = listener;
        uploadPoints(queryPoints());
    }


    private void checkExit() {
        if (mNeedExit && mListener != null) {
            mListener.onFinish();
        }
    }

    /**
     * Empty input and no network end the call at once but still call checkExit, so an exit waiting
     * on this call is still released.
     */
    private void uploadPoints(final List<Point> points) {
        if (points == null || points.isEmpty()) {
            checkExit();
            return;
        }
        if (!Utils.checkNetWork(mContext)) {
            checkExit();
            return;
        }
        // At most 500 points go in one request. With 730 stored, the first 500 are sent and
        // deleted on success, and the other 230 wait for the next trigger.
        List<Point> uPoints = points;
        if (uPoints.size() > 500) {
            uPoints = uPoints.subList(0, 500);
        }
        final List<Point> sentPoints = uPoints;
        Map<String, Object> paramAdd = new TreeMap<>();
        paramAdd.put("deviceNo", CommonUtil.getAppUniqueUUID());
        Map<String, Object> params = new HashMap<>();
        params.put("points", uPoints);
        mUploading = true;
        HttpUtils.postNew(Api.ACTION.PUSHUSERPOSITION, paramAdd, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp rsp) {
                // The upload time is refreshed and rows deleted only on a positive result; any
                // other reply keeps the rows for a later upload.
                if (rsp != null && rsp.isResult()) {
                    setUploadPositionTime();
                    Point[] pointArray = new Point[sentPoints.size()];
                    pointArray = sentPoints.toArray(pointArray);
                    deleteData(pointArray);
                }
                checkExit();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                mUploading = false;
                checkExit();
            }

            @Override
            public void onAfter() {
                // Every sent request ends here, also the replies that reach neither callback above.
                mUploading = false;
            }
        }, null, false, params);
    }

    /**
     * The time is kept in shared preferences, so the ten-minute window holds across process
     * restarts. With no stored value, the default 0 makes the first check true.
     */
    private boolean isNeedUploadPosition() {
        long last = SharedPreferenceUtil.getLong(mContext, "LAST_UPOAD_POINT_TIME", 0L);
        if (System.currentTimeMillis() - last >= TEN_MINUTE) {
            setUploadPositionTime();
            return true;
        }
        return false;
    }

    private void setUploadPositionTime() {
        SharedPreferenceUtil.putLong(mContext, "LAST_UPOAD_POINT_TIME", System.currentTimeMillis());
    }

    /**
     * checkExit calls this while exit mode is on. It can run more than once if further uploads
     * finish before restState.
     */
    public interface OnExitListener {
        void onFinish();
    }
}
