/*
 * Runs a once-a-day check of local sale data on its own thread, then uploads what it finds. run()
 * returns early unless the stored random check time has passed and today is not yet marked
 * checked. Otherwise it prepares a Looper, requests inspection scripts from CommonService with a
 * callback bound to this thread, and loops until that callback quits. Scripts from a non-empty
 * reply are cached in the "inspect_conf" preferences; an empty reply or a failure falls back to
 * that cache. Each script goes through checkData, and uploadInspectionResults posts all of the
 * results together.
 */
package com.calnoren.saas.dataCheck;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DeviceUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCheckThread extends Thread {

    private static final String TAG = "DataCheckThread";
    Context mContext;
    DataCheckUtil mDataCheckUtil;
    /**
     * Filled on first use by getSaleBillDetailDao, not in the constructor.
     */
    SaleBillDetailDao mSaleBillDetailDao;

    /**
     * Created lazily by getInspectConf from mContext, so mContext must be set before any script is
     * read or saved.
     */
    private SharedPreferences inspectConf = null;

    public DataCheckThread(Context context) {
        mContext = context;
        mDataCheckUtil = new DataCheckUtil(mContext);
    }

    /**
     * Takes the DAO from the shared DAO session on the first call and reuses it afterwards;
     * checkData reaches the DAO only through this method.
     */
    public SaleBillDetailDao getSaleBillDetailDao() {
        if (mSaleBillDetailDao == null) {
            mSaleBillDetailDao = DaoSessionUtil.getDaoSession().getSaleBillDetailDao();
        }

        return mSaleBillDetailDao;
    }

    /**
     * 获得巡检脚本的保存容器
     */
    private SharedPreferences getInspectConf() {
        if (inspectConf == null) {
            inspectConf = mContext.getSharedPreferences("inspect_conf", Context.MODE_PRIVATE);
        }
        return inspectConf;
    }

    /**
     * 保存巡检脚本
     */
    private void setInspectionScripts(List<InspectionScriptEntity> inspectionScript) {
        // Only a non-empty list is written, so an empty server reply never replaces the scripts
        // cached earlier; the list is stored as one Gson JSON string under "SCRIPT".
        if (inspectionScript != null && inspectionScript.size() > 0) {
            String scriptJson = new Gson().toJson(inspectionScript);
            getInspectConf().edit().putString("SCRIPT", scriptJson).apply();
        }
    }

    /**
     * 获取巡检脚本
     */
    private List<InspectionScriptEntity> getInspectionScripts() {
        // An empty string is the default when nothing is cached, and the parse result may then be
        // null, which is why callers test for null as well as for an empty list.
        String scriptJson = getInspectConf().getString("SCRIPT", "");
        List<InspectionScriptEntity> inspectionScript = new Gson().fromJson(scriptJson, new TypeToken<List<InspectionScriptEntity>>() {
        }.getType());
        return inspectionScript;
    }


    @Override
    @SuppressLint("HandlerLeak")
    public void run() {
        if (mDataCheckUtil == null) {
            mDataCheckUtil = new DataCheckUtil(mContext);
        }
        // getCheckTimestamp defaults to Long.MAX_VALUE, so until a check time has been stored this
        // test always returns early.
        if (System.currentTimeMillis() < (mDataCheckUtil.getCheckTimestamp())) {
            return;
        }
        if (!mDataCheckUtil.isTodayChecked()) {
            // The Looper must be prepared before the callback below is created so its messages
            // arrive on this thread; Looper.loop at the end blocks until one of the two cases
            // calls quit.
            Looper.prepare();
            CommonService.getInstance().getInspectionScripts(AppCache.getInstance().getUser().getCid(), new CommonHandler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case CommonService.GET_INSPECTION_OK:  //请求到巡检脚本后执行脚本
                            // The day is marked checked before any script runs, so a later error
                            // does not bring a retry on the same day; quit ends the loop once this
                            // message finishes, and the rest of this case still runs.
                            mDataCheckUtil.setTodayChecked();
                            Looper.myLooper().quit();
                            JSONArray resultArray = new JSONArray();
                            // msg.obj is cast to a JSONArray of scripts, which is turned into
                            // entities through a Gson round trip of its string form.
                            JSONArray JSONInspectionScript = (JSONArray) msg.obj;
                            List<InspectionScriptEntity> inspectionScript = new ArrayList<>();

                            if(JSONInspectionScript.length() > 0){
                                String json = JSONInspectionScript.toString();
                                inspectionScript = new Gson().fromJson(json, new TypeToken<List<InspectionScriptEntity>>() {
                                }.getType());
                            }


                            //获取巡检校验脚本，如果没有获取到，从持久器中获取
                            if (inspectionScript != null && inspectionScript.size() > 0) {
                                setInspectionScripts(inspectionScript);
                            } else {
                                inspectionScript = getInspectionScripts();
                            }
                            // With no script from the server or from the cache, the case ends here
                            // and nothing is uploaded.
                            if (inspectionScript == null || inspectionScript.size() == 0) {
                                return;
                            }
                            JSONObject resultObject;
                            // Each script adds one entry, in script order; a script that finds no
                            // rows still adds an empty object.
                            for (InspectionScriptEntity inspection : inspectionScript) {
                                resultObject = checkData(inspection.inspectionId, inspection.getScript());
                                resultArray.put(resultObject);
                            }
                            uploadInspectionResults(resultArray);
                            break;
                        case CommonService.GET_INSPECTION_FAIL:  //巡检脚本获取失败
                            //如果获取失败，拿上次缓存文件进行校对
                            mDataCheckUtil.setTodayChecked();
                            Looper.myLooper().quit();
                            // The failure path uses only the cached scripts; with no cache it
                            // uploads nothing.
                            List<InspectionScriptEntity> scriptLists = getInspectionScripts();
                            JSONArray resultJsonArray = new JSONArray();
                            if (scriptLists == null || scriptLists.size() == 0) {
                                return;
                            }
                            for (InspectionScriptEntity inspection : scriptLists) {
                                resultJsonArray.put(checkData(inspection.inspectionId, inspection.getScript()));
                            }
                            uploadInspectionResults(resultJsonArray);
                            break;
                    }
                }
            });
            Looper.loop();
        }
    }

    /**
     * 校验本地数据
     */
    public JSONObject checkData(int inspectionId, String script) {
        // The script is run through the DAO. When it returns at least one row, those rows are
        // wrapped together with user, company and device fields; with no rows the object returned
        // has no keys. A JSONException is logged, and the partly filled object is still returned.
        JSONArray dataCheckEntities = getSaleBillDetailDao().getDataCheckEntities(script);
        JSONObject result = new JSONObject();
        if (dataCheckEntities != null && dataCheckEntities.length() > 0) {
            try {
                result.put("inspectionId", String.valueOf(inspectionId));
                result.put("cid", AppCache.getInstance().getUser().getCid().toString());
                result.put("uid", AppCache.getInstance().getUser().getId().toString());
                result.put("platform", "Android");
                result.put("appVersion", 400);
                result.put("appVersionName", 0);
                result.put("phoneVersion", DeviceUtil.getSDKVersion());
                result.put("terminalNo", DeviceUtil.getMobileUUID(MainApplication.getApplicationContext()));
                result.put("phoneType", DeviceUtil.getBrandModel());
                result.put("result", dataCheckEntities);
            } catch (JSONException e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 校对结果上传
     */
    public void uploadInspectionResults(JSONArray resultArray) {
        // The body has the form {"results": [...]} and is posted as a string; each callback only
        // defers to AbstractResult, so the reply changes no state here.
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("results", resultArray);
        } catch (JSONException e) {
            Log.e(TAG, "error = " + e.getMessage());
        }

        HttpUtils.post(Api.ACTION.UPLOAD_INSPETION_RESULT, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
            }

            @Override
            public void onResponse(ResultRsp resp) {
                super.onResponse(resp);
            }
        }, resultJson.toString());
    }
}
