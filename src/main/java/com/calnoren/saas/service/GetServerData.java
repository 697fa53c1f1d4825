/*
 * Fetches the company configuration from the server at startup and stores it in AppCache as a
 * CompanyConfig. The listener's onFinished is called in three cases: at once when there is no
 * network, from onFailure when the request fails, and after the parse attempt when a response
 * arrives.
 */
package com.calnoren.saas.service;

import android.content.Context;

import com.google.gson.Gson;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.CompanyConfig;

import okhttp3.Call;

import org.json.JSONObject;

public class GetServerData {
    private static final String TAG = "GetServerData";

    private Context context;

    public GetServerData(Context context) {
        this.context = context;
    }

    public void getGlobalConfig(SyncDataProcess.OnStartupListener onStartupListener) {
        // Without a network no request is made, and the listener is called directly on the
        // caller's thread.
        if (!Utils.checkNetWork(context)) {
            onStartupListener.onFinished();
            return;
        }
        HttpUtils.post(Api.ACTION.GETGLOBALCONFIG, new AbstractResult(context) {
            @Override
            public void onFailure(Call call, Exception e) {
                if (onStartupListener != null) {
                    onStartupListener.onFinished();
                }
            }

            @Override
            public void onResponse(ResultRsp result) {
                // The config is parsed and stored on an IO thread; onFinished is posted back to the
                // main thread only after that, so the listener reads the new CompanyConfig.
                TaskExecutor.ioMThread(() -> {
                    try {
                        // Reads the "company" object from retData, which must be a JSONObject; any
                        // other type throws ClassCastException, which is logged below.
                        JSONObject json = (JSONObject) JsonUtils.getObject((JSONObject) result.getRetData(), "company", null);
                        // A missing company object leaves the cached config unchanged, yet the
                        // finally block still reports onFinished.
                        if (json == null) {
                            return;
                        }
                        // Gson maps the company JSON onto CompanyConfig fields, and the new object
                        // replaces the one in AppCache.
                        CompanyConfig companyConfig = new Gson().fromJson(json.toString(), CompanyConfig.class);
                        AppCache.getInstance().setCompanyConfig(companyConfig);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("main", "公司配置项", e);
                    } finally {
                        if (onStartupListener != null) {
                            TaskExecutor.mainThread(onStartupListener::onFinished);
                        }
                    }
                });
            }
        });
    }
}
