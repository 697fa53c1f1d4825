/*
 * Manages the salesperson's visiting routes. getRouteList reads the local route table sorted by
 * sequence number. updateRouteList fetches the routes from the server, parses the returned JSON
 * list and replaces the whole local table with it. addConsumer posts a consumer and, on success,
 * stores it in the local consumer table. Outcomes go to an optional Handler through sendResult,
 * which places an optional "info" string in the message's data bundle.
 */
package com.calnoren.saas.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.RouteDao;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Route;

import java.util.List;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 业务员的拜访线路：本地线路表、从服务器刷新线路、把客户加入线路
 */
public class RouteService {
    private static final String TAG = "RouteService";

    /**
     * 刷新线路成功 / 失败（失败时 data 中 "info" 为提示）
     */
    public static final int UPDATE_ROUTE_OK = 1;
    public static final int UPDATE_ROUTE_ERROR = 2;
    /**
     * 保存客户成功 / 失败（失败时 data 中 "info" 为提示）
     */
    public static final int ADD_CONSUMER_OK = 3;
    public static final int ADD_CONSUMER_ERROR = 4;

    private static RouteService mInstance;

    private RouteService() {
    }

    public static RouteService getInstance() {
        if (mInstance == null) {
            mInstance = new RouteService();
        }
        return mInstance;
    }

    /**
     * Fetched from the shared DAO session on every call instead of being cached in a field.
     */
    private RouteDao getRouteDao() {
        return DaoSessionUtil.getDaoSession().getRouteDao();
    }

    /**
     * 本地线路，按顺序号排列
     */
    public List<Route> getRouteList() {
        return getRouteDao().queryBuilder().orderAsc(RouteDao.Properties.seq).list();
    }

    /**
     * 从服务器取线路替换本地线路；handler 可为空
     */
    public void updateRouteList(final Handler handler) {
        HttpUtils.post(Api.ACTION.GETROUTELIST, new TreeMap<String, String>(), new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                sendResult(handler, UPDATE_ROUTE_ERROR, null);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // Three cases stop before the local table is touched: a null response, a false
                // result flag and missing retData. In all of them the existing routes stay as they
                // were, and the server's info text, if any, is passed on.
                if (rsp == null || !rsp.isResult() || rsp.getRetData() == null) {
                    sendResult(handler, UPDATE_ROUTE_ERROR, rsp == null ? null : rsp.getInfo());
                    return;
                }
                try {
                    // retData is turned back into text with toString and parsed as a list of
                    // Route; a parse failure throws into the catch below.
                    List<Route> routes = new Gson().fromJson(rsp.getRetData().toString(),
                            new TypeToken<List<Route>>() {
                            }.getType());
                    // Clearing the table first means routes absent from the server's list do not
                    // linger locally, and insertOrReplace also tolerates duplicate keys within the
                    // list.
                    getRouteDao().deleteAll();
                    getRouteDao().insertOrReplaceInTx(routes);
                    sendResult(handler, UPDATE_ROUTE_OK, null);
                } catch (Exception e) {
                    // Any parse or database exception is only logged, and the caller receives
                    // UPDATE_ROUTE_ERROR with no info.
                    Log.e(TAG, "update route error:" + e.getMessage());
                    sendResult(handler, UPDATE_ROUTE_ERROR, null);
                }
            }
        });
    }

    /**
     * 保存客户（含所属线路）到服务器，成功后写入本地客户表
     */
    public void addConsumer(final Consumer consumer, final Handler handler) {
        // This overload takes the consumer object after the callback, where the other posts take a
        // parameter map.
        HttpUtils.post(Api.ACTION.ADDCUSTOMER, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                sendResult(handler, ADD_CONSUMER_ERROR, null);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp != null && rsp.isResult()) {
                    // Only a consumer that already has an id is written locally; one without an id
                    // is still reported as ADD_CONSUMER_OK but is not stored.
                    if (consumer.getId() != null) {
                        DaoSessionUtil.getDaoSession().getConsumerDao().insertOrReplace(consumer);
                    }
                    sendResult(handler, ADD_CONSUMER_OK, null);
                } else {
                    sendResult(handler, ADD_CONSUMER_ERROR, rsp == null ? null : rsp.getInfo());
                }
            }
        }, consumer);
    }

    /**
     * A null handler makes this a no-op, which is what allows updateRouteList to be called without
     * one. The bundle always carries the "info" key, and its value may be null.
     */
    private void sendResult(Handler handler, int what, String info) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
