/*
 * Builds the signed JSON body for API calls and writes the request and response log lines.
 * buildRequestParams merges caller values into a key-sorted map, adds the cached user's safetoken
 * and a millisecond timer, and adds uid, cid and accounttype unless the action is in the ignore
 * list. It wraps these in the public fields from buildPubParams with the action and an MD5 sign.
 * Without a reqEntry, only cid, timer and uid are signed, and the other keys are listed under
 * "exclude"; with one, every non-null entry is signed. printReqLog hands out a static sequence
 * number that printRspLog repeats, so a response line can be matched to its request.
 */
package com.calnoren.saas.commons.okhttp;

import cn.memedai.okhttp.callback.IHttpListener;

import com.google.gson.Gson;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MD5;
import com.calnoren.saas.pojo.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Http请求共用基类
 */
class BaseCommonHttp {
    static final String TAG = "Http.OkGoImpl";
    /**
     * Appended to every signed string before hashing, so both sign methods end in the same suffix.
     */
    private static final String CODE = "SIGN_SALT_PLACEHOLDER";
    /**
     * Shared by all instances; it starts at 100, goes up by one per logged request and is reset by
     * resetReqIndex.
     */
    private static int reqIndex = 100;

    private Gson mGson = new Gson();
    private ApiLog mLogApi = new ApiLogImpl();

    /**
     * Listed actions get no uid, cid or accounttype, so their default sign covers only timer.
     */
    private boolean isIgnoreAction(String action) {
        return "getVercode".equals(action) ||
                "getExperienceAccout".equals(action) ||
                "saveExperienceAccout".equals(action) ||
                "restpass".equals(action) ||
                "loginByVerCode".equals(action);
    }

    String buildRequestParams(String action, Map<String, Object> item, Object reqEntry, final IHttpListener<String> listener) {
        if (action == null) {
            return null;
        }

        // A TreeMap keeps keys in ascending order, and getSign relies on that order for a stable
        // concatenation.
        TreeMap<String, Object> params = new TreeMap<>(); //声明一个新的MapValues存储请求数据
        if (item != null) //如果传入的item不为空
        {
            params.putAll(item);
        }
        User user = AppCache.getInstance().getUser(); //获取当前缓存中的用户数据
        // The cached user is read without a check, so a user must be cached before any request is
        // built.
        params.put("safetoken", user.getSafeToken()); // 需要传入必要的请求数据也就是用户数据
        if (!isIgnoreAction(action)
                ) {
            String cid = "" + user.getCid();
            params.put("uid", "" + user.getId());
            params.put("cid", cid);
            params.put("accounttype", "" + user.getAccounttype());
        }

        // Added after the caller's values, so a caller-supplied "timer" is always overwritten.
        params.put("timer", String.valueOf(new Date().getTime()));

        Map<String, Object> req = buildPubParams();
        req.put("action", action);
        if (reqEntry == null) {
            // Signs only cid, timer and uid; "exclude" then names every other key in params, such
            // as safetoken and accounttype.
            req.put("sign", getDefaultSign(params));
            req.put("params", params);
            List<String> exclude = getDefaultExclude(params);
            if (!exclude.isEmpty()) {
                req.put("exclude", exclude);
            }
        } else {
            // Passes no exclusions, so every key with a non-null value in params goes into this
            // sign.
            String sign = getSign(params, null);
            req.put("reqEntry", reqEntry);
            req.put("params", params);
            req.put("sign", sign);
        }

        String reqStr = mGson.toJson(req);
        return reqStr;
    }

    protected TreeMap<String, Object> buildPubParams() {
        TreeMap<String, Object> pubParams = new TreeMap<>();
        pubParams.put("version", 55);
        pubParams.put("appVersion", HttpUtils.getAppVersion());
        pubParams.put("appMiniVersion", 0);
        pubParams.put("platType", "android");
        return pubParams;
    }

    private String getSign(TreeMap<String, Object> values, String[] exclude) {
        List<String> excludeList = null;
        if (exclude != null) {
            excludeList = java.util.Arrays.asList(exclude);
        }

        StringBuilder strParams = new StringBuilder();
        // Walks entries in key order, appending key then value. For example {cid:"5",
        // timer:"1000"} gives "cid5timer1000" before the suffix is added.
        for (Map.Entry<String, Object> map : values.entrySet()) {
            if (excludeList != null && excludeList.contains(map.getKey())) {
                continue;
            }
            if (map.getKey() == null || map.getValue() == null) {
                continue;
            }
            strParams.append(map.getKey());
            strParams.append(map.getValue().toString());
        }
        return MD5.MD5Encode(strParams.toString() + CODE);
    }

    /**
     * Uses a fixed order of cid, timer, uid, which is also their alphabetical order. For example
     * cid "5", timer "1000" and uid "7" give "cid5timer1000uid7" plus CODE. Missing keys are
     * skipped.
     */
    protected String getDefaultSign(Map<String, Object> values) {
        StringBuilder strParams = new StringBuilder();
        if (values.containsKey("cid")) {
            strParams.append("cid");
            strParams.append(values.get("cid"));
        }

        if (values.containsKey("timer")) {
            strParams.append("timer");
            strParams.append(values.get("timer"));
        }

        if (values.containsKey("uid")) {
            strParams.append("uid");
            strParams.append(values.get("uid"));
        }

        return MD5.MD5Encode(strParams.toString() + CODE);
    }

    /**
     * Returns each key except cid, timer and uid, in the map's sorted order.
     */
    private List<String> getDefaultExclude(TreeMap<String, Object> params) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            if ("cid".equals(key) || "timer".equals(key) || "uid".equals(key)) {
                continue;
            }
            result.add(key);
        }

        return result;
    }

    private static void resetReqIndex() {
        // Called after the post-increment. When 999999 is handed out, the counter becomes 1000000
        // and is reset, so indexes stay in the range 100 to 999999.
        if (reqIndex > 999999) {
            BaseCommonHttp.reqIndex = 100;
        }
    }

    // 日志中隐藏safetoken的值
    private static String maskSafeToken(String reqStr) {
        if (reqStr == null) {
            return null;
        }
        // Only the JSON text form "safetoken":"value" is matched. For example "safetoken":"abc"
        // becomes "safetoken":"***".
        return reqStr.replaceAll("(\"safetoken\":\")[^\"]*(\")", "$1***$2");
    }

    int printReqLog(String reqStr, String url, String action) {
        // The value before the increment is returned, so the caller passes that same number to
        // printRspLog.
        int curReqIndex = reqIndex++;
        ApiLog logApi = this.mLogApi;
        if (logApi != null) {
            boolean isNeedWriteToDiskLog = logApi.reqIsNeedWriteToDiskLog(action); //判断该action是否需要输出请求的json字符串
            if (isNeedWriteToDiskLog) { //需要时日志中附带请求参数
                Log.i(TAG, "post(" + curReqIndex + ") req url=" + url + " ,params=" + maskSafeToken(reqStr));
            } else {
                Log.i(TAG, "post(" + curReqIndex + ") req url=" + url);
            }
        } else {
            Log.i(TAG, "post(" + curReqIndex + ") req url=" + url);
        }

        resetReqIndex();

        return curReqIndex;
    }

    /**
     * The full response body is logged only when ApiLog asks for it for this action; otherwise
     * only a success line is written.
     */
    void printRspLog(String action, String result, int reqIndex) {
        ApiLog logApi = this.mLogApi;
        if (logApi != null) {
            boolean isNeedWriteToDiskLog = logApi.rspIsNeedWriteToDiskLog(action);
            if (isNeedWriteToDiskLog) {
                Log.i(TAG, "post(" + reqIndex + ") rsp->" + result);
            } else {
                Log.i(TAG, "post(" + reqIndex + ") 返回成功");
            }
        } else {
            Log.i(TAG, "post(" + reqIndex + ") 接口返回成功");
        }
    }

    void printLog(String log) {

        Log.i(TAG, log);

    }

}
