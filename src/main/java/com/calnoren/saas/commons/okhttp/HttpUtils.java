/*
 * Sends the app's API, message-service and upload requests over OkHttp, and builds the signed
 * request bodies they carry. initHttp must run first: it builds the shared OkHttpClient that the
 * msg* methods call directly and installs it through OkHttpUtils.initClient, whose static builders
 * postsync and uploadLogFile use. It also registers CommonHttpOkGoImpl with AppCommonManager,
 * whose request layer carries postNew, postOkgo and the upload methods. Results come back through
 * Result or MsgResult callbacks, except postsync, which blocks and returns a parsed ResultRsp.
 * Most methods read the cached user from AppCache for ids and tokens, and a static reqIndex
 * numbers requests in the log.
 */
package com.calnoren.saas.commons.okhttp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.memedai.okhttp.OkGo;
import cn.memedai.okhttp.cache.CacheMode;
import cn.memedai.okhttp.callback.IHttpListener;

import com.google.gson.Gson;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MD5;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.SingleTipActivity;
import com.calnoren.saas.pojo.User;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper. The action-based methods take an Api.ACTION, and its getValue() string
 * becomes the action name in URLs, bodies, tags and tracking events.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked", "CharsetObjectCanBeUsed", "TypeParameterExplicitlyExtendsObject"})
@SuppressLint("SimpleDateFormat")
public class HttpUtils implements Api {
    // One Gson shared by every method here; it serializes postsync's reqEntry body and the
    // message-service params, including the JSON that getMessageSign hashes.
    private final static Gson gson = new Gson();
    public static final String CODE_RESPONSE_ERROR = "10001";
    private static final String TAG = "HttpUtils";
    // Set only by initHttp and null until then; msgPost, msgNewByGet and msgNewByPost call newCall
    // on it, so initHttp must run before any of them.
    private static OkHttpClient mOkHttpClient;
    // Wrapper returned by OkHttpUtils.initClient; addCookieOld reads its client's cookie jar.
    private static OkHttpUtils mOkHttpUtils;
    // Log counter that starts at 100. postsync and the msg* methods post-increment it once per
    // request, and setCookieJar_NO_COOKIES wraps it back to 100 after 999999. It only labels log
    // lines.
    private static int reqIndex = 100;
    // Sent as the body's "version" field and the apiVersion header.
    private static int SERVER_API_VERSION = 55;
    //连接时间
    private static final int CONNECT_REQ_TIMEOUT_VALUE = 30 * 1000;
    //读写时间
    private static final int READ_REQ_TIMEOUT_VALUE = 60 * 1000;
    // Write timeout, also 60 s. initHttp applies all three values with TimeUnit.MILLISECONDS, and
    // getImageStream reuses the connect value on its own HttpURLConnection.
    private static final int WRITE_REQ_TIMEOUT_VALUE = 60 * 1000;

    public static void initHttp(){
        // Starts from a default client. retryOnConnectionFailure(false) stops OkHttp from retrying
        // a failed connection on its own, so the failure reaches the callbacks. CookieInterceptor
        // runs on every call made with this client.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(CONNECT_REQ_TIMEOUT_VALUE, TimeUnit.MILLISECONDS)
                .readTimeout(READ_REQ_TIMEOUT_VALUE, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_REQ_TIMEOUT_VALUE, TimeUnit.MILLISECONDS)
                .addInterceptor(new CookieInterceptor())
                .retryOnConnectionFailure(false);
        mOkHttpClient = okHttpClientBuilder.build();
        // Installs the client as the OkHttpUtils singleton, so its static postString()/post()
        // builders share these timeouts and the interceptor.
        mOkHttpUtils = OkHttpUtils.initClient(mOkHttpClient);

        // Registers the implementation that postNew, postOkgo and the upload methods reach through
        // AppCommonManager.getHttpRequest().
        AppCommonManager.initHttp(new CommonHttpOkGoImpl());
    }

    // Holds the path suffix, the signing salt and the base-URL lookup used to build and sign
    // postsync requests.
    private static class DomainConfig {
        final static String OPENAPI = "/OpenApi";
        /**
         * Salt appended after the concatenated key/value string before MD5 hashing in getSign,
         * getDefaultSign and signParams. The server-side check depends on it matching, so it must
         * not change on its own.
         */
        final static String CODE = "SIGN_SALT_PLACEHOLDER";
        /**
         * postsync uses this host in place of getDomain() for the two inspection actions.
         */
        static String inspectDomain = "https://192.168.1.206:8080/collie";

        /**
         * Reads NetWorkConfig on every call rather than caching it, so a base-URL change applies
         * to the next request.
         */
        static String getDomain() {
            String baseUrl = NetWorkConfig.getBaseUrl();
            return baseUrl;
        }
    }


    /**
     * 根据URL获取InputStream对象
     */
    public static InputStream getImageStream(String url) throws Exception {
        // Plain blocking GET outside OkHttp, so it must not run on the main thread. Only the
        // connect timeout is set.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_REQ_TIMEOUT_VALUE);
        conn.setRequestMethod("GET");
        // Only status 200 yields a stream, and the caller must close it. Any other status returns
        // null without closing the connection's error stream.
        if (conn.getResponseCode() == 200)
            return conn.getInputStream();
        return null;
    }

    // Builds the version string for the body and header. An empty Constant.TinkerVersion gives
    // "400"; a value of "3" gives "400_3".
    public static String getAppVersion() {
        if (android.text.TextUtils.isEmpty(Constant.TinkerVersion)) {
            return String.valueOf(400);
        } else {
            return "400_" + Constant.TinkerVersion;
        }
    }

    public static String getDeviceName() {
        // Joins brand and model as "Brand:Model". getValueEncoded leaves a printable-ASCII result
        // as it is and URL-encodes it whole otherwise, so the deviceName header holds only ASCII.
        return getValueEncoded(android.os.Build.BRAND + ":" + android.os.Build.MODEL);
    }

    public static String getAccessToken() {
        // Needs a cached user: with none, getUser() returns null and this throws. postsync and
        // msgPost check for a user before calling it.
        return AppCache.getInstance().getUser().getAccessToken();
    }

    public static void post(Api.ACTION action, Result result, Object reqEntry) {
        // The four short overloads all fill in defaults and reach the six-argument post: null
        // params, excludes or reqEntry, and returnIsJson false.
        post(action, null, result, null, false, reqEntry);
    }

    public static void post(Api.ACTION action, Map<String, String> alphabetizedparams, Result result, boolean returnIsJson) {
        post(action, alphabetizedparams, result, null, returnIsJson, null);
    }

    public static void post(Api.ACTION action, Map<String, String> alphabetizedparams, Result result) {
        post(action, alphabetizedparams, result, null, false, null);
    }

    public static void post(Api.ACTION action, Result result) {
        post(action, null, result, null, false, null);
    }

    public static void post(Api.ACTION action, Map<String, String> alphabetizedparams, Result result, String[] excludes, boolean returnIsJson, Object reqEntry) {
        // Copies the String map into a HashMap of Objects for postNew's signature. The copy keeps
        // no key order, and a null map stays null.
        Map<String, Object> alphabetizedparams_obj = null;
        if (alphabetizedparams != null) {
            alphabetizedparams_obj = new HashMap<>(alphabetizedparams);
        }
        postNew(action, alphabetizedparams_obj, result, excludes, returnIsJson, reqEntry);
    }

    public static void postOkgo(Api.ACTION action, Map<String, String> alphabetizedparams, IHttpListener<String> iHttpListener) {
        // Uses the action value as the request tag and NO_CACHE.
        postOkgo(action, alphabetizedparams, action.getValue(), CacheMode.NO_CACHE, null, null, iHttpListener);
    }

    public static void postOkgo(Api.ACTION action, Map<String, String> alphabetizedparams, String tag, IHttpListener<String> iHttpListener) {
        postOkgo(action, alphabetizedparams, tag, CacheMode.NO_CACHE, null, null, iHttpListener);
    }

    public static void postOkgo(Api.ACTION action, Map<String, String> alphabetizedparams, String tag, final CacheMode cacheMode, String cacheKey, Object reqEntry, IHttpListener<String> iHttpListener) {
        Map<String, Object> alphabetizedparams_obj = null;
        if (alphabetizedparams != null) {
            alphabetizedparams_obj = new HashMap<>(alphabetizedparams);
        }
        // Forwards straight to the shared request layer with the caller's listener, so none of
        // postNew's token or account-error routing happens here.
        AppCommonManager.getHttpRequest().post(action.getValue(), alphabetizedparams_obj, reqEntry, tag, iHttpListener);
    }


    public static void postNew(Api.ACTION action, Map alphabetizedparams, Result result) {
        postNew(action, alphabetizedparams, result, null, false, null);
    }

    public static void postNew(Api.ACTION action, Map alphabetizedparams, Result result, Object reqEntry) {
        postNew(action, alphabetizedparams, result, null, false, reqEntry);
    }

    public static <T> void postNew(Api.ACTION action, Map<String, Object> alphabetizedparams, Result result, String[] excludes, boolean returnIsJson, T reqEntry) {
        // Adapts the request layer's listener events to the Result callbacks: pre-execute maps to
        // onBefore(null), post-execute to onAfter(), and network or server errors to onFailure
        // with a null Call.
        AppCommonManager.getHttpRequest().post(action.getValue(), alphabetizedparams, reqEntry, new IHttpListenerAdapter<String>() {
            @Override
            public void onPreExecute() {
                result.onBefore(null);
            }

            @Override
            public void onResponseSuccess(String response) {
                // The body is parsed first, whether or not it will be handed on raw, because the
                // error code decides the routing below.
                ResultRsp resp = Utils.parseRon(response);
                String act = action.getValue();
                String errorcode = resp.getErrCode();
                // Every unsuccessful result is tracked as "info,errorcode", whichever branch
                // handles it next.
                if (!resp.isResult()) {
                    EventTrackHelper.trackErrorInfo(act, resp.getInfo() + "," + errorcode);
                }
                // These login and verification actions always get the parsed ResultRsp, even on
                // token or account errors, so their screens handle those codes themselves;
                // returnIsJson is ignored for them.
                if (action.equals(Api.ACTION.LOGIN)
                        || action.equals(Api.ACTION.VALIDATESAFETOKEN)
                        || action.equals(Api.ACTION.VALIDATEPHONECODE)
                        || action.equals(Api.ACTION.SENDPHONECODE)
                        || action.equals(Api.ACTION.GETSAFETOKEN)) {
                    result.onResponse(resp);
                } else {
                    if (!resp.isResult()) {
                        // For other actions the auth and account codes are consumed here: a screen
                        // opens and result.onResponse is never called, though onAfter still fires.
                        // For example, a SAFETOKEN_INVALID code on any non-login action opens the
                        // safe-token tip and delivers nothing to the caller.
                        if (Constants.ServerRetCode.SAFETOKEN_INVALID.getValue().equals(errorcode)) { // token异常
                            printLog("接口返回,token异常->" + action.getValue() + "," + errorcode);
                            SingleTipActivity.openBySafeTokenError();
                        } else if (Constants.ServerRetCode.ACCESSTOEKN_ERROR.getValue().equals(errorcode)) {
                            printLog("接口返回,accessToken 异常->" + action.getValue() + "," + errorcode);
                            SingleTipActivity.accessTokeError();
                        } else if (Constants.ServerRetCode.USER_DISABLE.getValue().equals(errorcode)
                                || Constants.ServerRetCode.USER_NOT_EXSIT.getValue().equals(errorcode)) { //账户异常
                            printLog("接口返回,用户信息异常->" + action.getValue() + "," + errorcode);
                            // A user-disabled or user-missing code on PUSHUSERPOSITION opens no
                            // screen and delivers nothing.
                            if (action != Api.ACTION.PUSHUSERPOSITION) {
                                SingleTipActivity.openByUserError();
                            }
                        } else {
                            // returnIsJson picks the raw response string or the parsed ResultRsp;
                            // the caller's onResponse must accept whichever type it asked for.
                            if (returnIsJson) {
                                result.onResponse(response);
                            } else {
                                result.onResponse(resp);
                            }
                        }
                    } else {
                        if (returnIsJson) {
                            result.onResponse(response);
                        } else {
                            result.onResponse(resp);
                        }
                    }
                }

            }

            @Override
            public void onNetworkUnavailable() {
                // Network loss reaches the caller as a fixed-message Exception.
                result.onFailure(null, new Exception("网络异常,请稍后重试"));
            }

            @Override
            public void onResponseError(String msg, String errorCode) {
                // Only the message is passed on; errorCode is dropped.
                result.onFailure(null, new Exception(msg));
            }

            @Override
            public void onPostExecute() {
                result.onAfter();
            }
        });
    }

    // Writes only the index and URL; the params argument is not logged.
    private static void printReqLog(String params, String url, int index) {
        Log.i(TAG, "post(" + index + ") req url=" + url);
    }

    // Writes only the index and a success note; the url and response arguments are not logged.
    private static void printRspLog(String url, String response, int index) {
        Log.i(TAG, "post(" + index + ") 接口返回成功");
    }

    // Null becomes the literal "null", and newlines are removed before the scan.
    private static String getValueEncoded(String value) {
        if (value == null) return "null";
        value = value.replace("\n", "");
        int l = value.length();
        // Scans for any control character (0x00-0x1f) or any char from 0x7f up. On the first hit
        // the whole string is URL-encoded once and the scan stops. "Brand:Model" contains no such
        // char and comes back unchanged; a name with one non-ASCII letter comes back fully
        // percent-encoded, with ":" as %3A.
        for (int i = 0; i < l; i++) {
            int c = (int) value.charAt(i);
            if ((c <= 0x1f) || (c >= 0x7f)) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return value;
    }

    private static void addHeaderInfo(String urlStr, Api.ACTION action) {
        addHeaderReqInfo(urlStr, action.getValue());
    }

    // Picks a cid: 2 for the login, password-reset and code-login actions, otherwise the cached
    // user's cid. With no user it returns early, and any exception is only logged.
    private static void addHeaderReqInfo(String urlStr, String action) {
        try {
            User currentUser = AppCache.getInstance().getUser();
            Long cid;
            switch (action) {
                case "login":
                case "restpass":
                case "loginByVerCode":
                    cid = 2L;
                    break;
                default:
                    if (currentUser == null) {
                        return;
                    }
                    cid = currentUser.getCid();
                    break;
            }
        } catch (Exception e) {
            Log.i(TAG, "addHeaderInfo1 = " + Utils.getMessageByException(e));
        }

    }

    // Puts a "cid" cookie into two jars, the OkHttpUtils client's and OkGo's, for the given URL.
    private static void addCookieOld(String urlStr, Long cid) {
        Cookie.Builder c = new Cookie.Builder();
        c.name("cid");
        c.value(String.valueOf(cid));
        c.hostOnlyDomain("www.app.example");
        Cookie cookieNew = c.build();

        HttpUrl httpUrl = HttpUrl.parse(urlStr);
        List<Cookie> cookiesOld = mOkHttpUtils.getOkHttpClient().cookieJar().loadForRequest(httpUrl);
        // Works on mutable copies of the loaded cookies. In each copy the first "cid" entry is
        // removed and the new cookie is appended, and the copy is then saved back with
        // saveFromResponse.
        List<Cookie> lsOld = new CopyOnWriteArrayList<Cookie>(cookiesOld);
        List<Cookie> cookiesOldOkGo = OkGo.getInstance().getOkHttpClient().cookieJar().loadForRequest(httpUrl);
        List<Cookie> lsOldOkGo = new CopyOnWriteArrayList<Cookie>(cookiesOldOkGo);
        int index = -1;
        int i = 0;
        for (Cookie item : lsOld) {
            if (item.name().equals("cid")) {
                index = i;
                break;
            }
            i++;
        }
        if (index == -1) {
            lsOld.add(cookieNew);
        } else {
            lsOld.remove(index);
            lsOld.add(cookieNew);
        }
        mOkHttpUtils.getOkHttpClient().cookieJar().saveFromResponse(httpUrl, lsOld);
        index = -1;
        i = 0;
        for (Cookie item : lsOldOkGo) {
            if (item.name().equals("cid")) {
                index = i;
                break;
            }
            i++;
        }
        if (index == -1) {
            lsOldOkGo.add(cookieNew);
        } else {
            lsOldOkGo.remove(index);
            lsOldOkGo.add(cookieNew);
        }
        OkGo.getInstance().getCookieJar().saveFromResponse(httpUrl, lsOldOkGo);
    }

    // Only wraps reqIndex to 100 once it passes 999999; no cookie jar is touched. postsync calls
    // it right after taking its index, so that index never exceeds 999999.
    private static void setCookieJar_NO_COOKIES() {
        if (reqIndex > 999999) {
            reqIndex = 100;
        }
    }

    // Concatenates key+value with no separators, in the map's own iteration order. A TreeMap gives
    // sorted keys; a HashMap gives an unspecified order that the server would have to reproduce.
    static String getSign(Map<String, ?> alphabetizedparams, String[] excludes) {
        List excludesList = null;
        if (excludes != null)
            excludesList = Arrays.asList(excludes);
        StringBuilder builder = new StringBuilder();
        Iterator<?> it = alphabetizedparams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ?> ele = (Map.Entry<String, ?>) it.next();
            // Excluded keys, null keys and null values are left out. For example, {a=1, b=2,
            // c=null} with excludes [b] signs "a1" + CODE. Null excludes leave out nothing.
            if ((excludesList != null && excludesList.contains(ele.getKey())) || ele.getKey() == null || ele.getValue() == null) {
                continue;
            }
            builder.append(ele.getKey()).append(ele.getValue());
        }
        return MD5.MD5Encode(builder.toString() + DomainConfig.CODE);
    }

    // Signs only cid, timer and uid, always in that fixed order whatever the map's order, and
    // skips any that are absent. For cid=5, timer=1000, uid=9 the input is "cid5timer1000uid9" +
    // CODE. A present key with a null value appends "null".
    static String getDefaultSign(Map alphabetizedparams) {
        StringBuffer builder = new StringBuffer();

        if (alphabetizedparams.containsKey("cid")) {
            builder.append("cid");
            builder.append(alphabetizedparams.get("cid"));
        }
        if (alphabetizedparams.containsKey("timer")) {
            builder.append("timer");
            builder.append(alphabetizedparams.get("timer"));
        }
        if (alphabetizedparams.containsKey("uid")) {
            builder.append("uid");
            builder.append(alphabetizedparams.get("uid"));
        }

        return MD5.MD5Encode(builder.toString() + DomainConfig.CODE);
    }

    // Returns null for null excludes, and an empty array for an empty one; postsync omits the
    // "exclude" field in both cases.
    static JSONArray getDefaultExclude_JSONArray(String[] excludes) {
        JSONArray jsonArray = null;
        if (excludes != null) {
            jsonArray = new JSONArray();
            for (String exclu : excludes) {
                jsonArray.put(exclu);
            }
        }
        return jsonArray;
    }

    // Returns every key except cid, timer and uid, which is exactly what getDefaultSign leaves
    // unsigned. For {cid, timer, uid, safetoken, accounttype} it gives [safetoken, accounttype],
    // in map order. Keys are cast to String.
    static String[] getDefaultExclude(Map alphabetizedparams) {
        List<String> excludesList = new ArrayList<>();
        for (Map.Entry entry1 : (Set<Map.Entry>) alphabetizedparams.entrySet()) {
            if (!"cid".equals(entry1.getKey())
                    && !"timer".equals(entry1.getKey())
                    && !"uid".equals(entry1.getKey())
                    ) {
                excludesList.add((String) entry1.getKey());
            }
        }
        String[] exclude = new String[excludesList.size()];
        excludesList.toArray(exclude);
        return exclude;
    }

    @SuppressWarnings({"BlockingMethodInNonBlockingContext", "StringConcatenationInLoop"})
    public static <T> ResultRsp postsync(Api.ACTION action, Map<String, String> alphabetizedparams, String[] excludes, boolean returnIsJson, T reqEntry) {
        // Blocking POST that returns null on every failure path: null action, no cached user,
        // missing user id or cid for non-exempt actions, a null response, or any exception. It
        // must not run on the main thread.
        if (action == null) {
            return null;
        }
        // The caller's map is filled in place: safetoken, then uid, cid and accounttype for
        // non-exempt actions, then timer.
        if (alphabetizedparams == null) {
            alphabetizedparams = new TreeMap();
        }

        // A cached user is needed even for the exempt login-style actions, because safetoken is
        // read before the exemption check.
        User user = AppCache.getInstance().getUser();
        if (user == null) {
            return null;
        }
        String safectoken = user.getSafeToken();
        alphabetizedparams.put("safetoken", safectoken);

        if (!(action == Api.ACTION.LOGIN
                || action == Api.ACTION.GETVERCODE
                || action == Api.ACTION.GETEXPERIENCEACCOUT
                || action == Api.ACTION.SAVEEXPERIENCEACCOUT
                || action == Api.ACTION.RESTPASS)) {
            if (user == null
                    || user.getId() == null
                    || user.getCid() == null) {
                return null;
            } else {
                alphabetizedparams.put("uid", String.valueOf(user.getId()));
                alphabetizedparams.put("cid", String.valueOf(user.getCid()));
                alphabetizedparams.put("accounttype", String.valueOf(user.getAccounttype()));
            }
        }
        // The current time in milliseconds goes into the signed params, so identical calls produce
        // different signatures.
        alphabetizedparams.put("timer", String.valueOf(new Date().getTime()));

        String jsonMap;
        // Two body formats. Without reqEntry the body is a JSONObject signed by getDefaultSign
        // over cid/timer/uid only, with the other keys listed under "exclude" and a platType
        // field. With reqEntry the body is a Gson-serialized map signed by getSign over all params
        // minus the caller's excludes, with reqEntry embedded.
        if (reqEntry == null) {
            String sign = getDefaultSign(alphabetizedparams);
            String[] exclude_Array = getDefaultExclude(alphabetizedparams);

            String defaultAppVersion = getAppVersion();

            JSONArray excludeArray = getDefaultExclude_JSONArray(exclude_Array);
            JSONObject jParameter = new JSONObject();
            Iterator<Map.Entry<String, String>> it = alphabetizedparams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> item = it.next();
                try {
                    // A param that JSONObject rejects is skipped silently and still counts in the
                    // signature's exclude list.
                    jParameter.put(item.getKey(), item.getValue());
                } catch (JSONException e) {
                    // ignored
                }
            }
//        参数合并
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("version", SERVER_API_VERSION);
                jsonObject.put("appVersion", defaultAppVersion);
                jsonObject.put("appMiniVersion", 0);
                jsonObject.put("platType", "android");
                jsonObject.put("action", action.getValue());
                jsonObject.put("params", jParameter);
                if (excludeArray != null && excludeArray.length() > 0) {
                    jsonObject.put("exclude", excludeArray);
                }
                jsonObject.put("sign", sign);
            } catch (JSONException e) {
                // A failure here leaves jsonObject partly filled, and that partial object is still
                // sent.
                Log.e(TAG, "msg = " + e.getMessage());
            }
            jsonMap = jsonObject.toString();
        } else {
            String sign = getSign(alphabetizedparams, excludes);
            Map bizDataMap = new HashMap();
            Map formDataMap = new HashMap();

            Iterator it = alphabetizedparams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                formDataMap.put(entry.getKey(), entry.getValue());
            }

            bizDataMap.put("version", SERVER_API_VERSION);            //版本
            bizDataMap.put("appVersion", getAppVersion());
            bizDataMap.put("appMiniVersion", 0);
            bizDataMap.put("action", action.getValue());
            bizDataMap.put("params", formDataMap);    //请求参数
            bizDataMap.put("reqEntry", reqEntry);     //请求参数
            bizDataMap.put("sign", sign);             //签名信息

            jsonMap = gson.toJson(bizDataMap);
        }

        // Default endpoint is base URL + "/OpenApi?action=" + action value; the two inspection
        // actions use inspectDomain in place of the base URL.
        String url = HttpUtils.DomainConfig.getDomain() + DomainConfig.OPENAPI + "?action=" + action.getValue();
        if (action == Api.ACTION.GET_INSPECTION_SCRIPT || action == Api.ACTION.UPLOAD_INSPETION_RESULT) {
            url = HttpUtils.DomainConfig.inspectDomain + DomainConfig.OPENAPI + "?action=" + action.getValue();
        }

        PostStringBuilder postRequest = OkHttpUtils
                .postString();

        // The index is taken before the wrap in setCookieJar_NO_COOKIES. With reqIndex at 999999
        // this call logs 999999, the counter becomes 1000000, and it is then reset to 100.
        int index = reqIndex++;
        printReqLog(jsonMap, url, index);

        setCookieJar_NO_COOKIES();

        long start = SystemClock.elapsedRealtime();
        try {

            // execute() runs the call synchronously on the calling thread. Authorization carries
            // the user's access token, and deviceName is the encoded brand:model.
            Response response = postRequest
                    .url(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonMap)
                    .addHeader("platform", "Android")
                    .addHeader("apiVersion", String.valueOf(SERVER_API_VERSION))
                    .addHeader("deviceName", getDeviceName())
                    .addHeader("systemVersion", Build.VERSION.SDK)
                    .addHeader("deviceNo", MainApplication.getInstance().getDEVICE_IMIE())
                    .addHeader("appVersion", getAppVersion())
                    .addHeader("Authorization", getAccessToken())
                    .build()
                    .execute();
//   监控接口耗时
                    final long duration = SystemClock.elapsedRealtime() - start;
            // The timing covers the execute() call only; reading the body below is not counted.
            if (response != null) {
                // The body is read and parsed whatever the HTTP status code, and the tracked label
                // says success in that case.
                String json = response.body().string();
                printRspLog(url, json, index);
                ResultRsp resp = Utils.parseRon(json);
                //同步接口只监控成功的,异常的监控不到
                EventTrackHelper.trackApiTimeAndInfo(action.getValue(), (int) duration, "同步接口成功");
                return resp;
            } else {
                EventTrackHelper.trackApiTimeAndInfo(action.getValue(), (int) duration, "同步接口异常");
            }
        } catch (Exception exception) {
            Log.e(TAG, "postsync error = " + exception.getMessage());
        }
        return null;
    }

    /**
     * 消息接口
     */
    public static void msgPost(String url, Map<String, Object> alphabetizedparams, final MsgResult result) {
        // An empty url returns without calling any result callback.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        User user = AppCache.getInstance().getUser();
        // A missing user, id or cid reports onFailure with both arguments null, so MsgResult
        // implementations must handle a null Call and exception.
        if (user == null
                || user.getId() == null
                || user.getCid() == null) {
            result.onFailure(null, null);
            return;
        }
        if (alphabetizedparams == null) {
            alphabetizedparams = new TreeMap();
        }
        // Adds consumerId as "cid_id", so cid 7 and id 42 give "7_42", plus appId 1. This mutates
        // the caller's map when one is passed.
        alphabetizedparams.put("consumerId", AppCache.getInstance().getUser().getCid() + "_" + AppCache.getInstance().getUser().getId());
        alphabetizedparams.put("appId", 1);
        Map bizDataMap = new HashMap();

        Iterator it = alphabetizedparams.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            bizDataMap.put(entry.getKey(), entry.getValue());
        }

        String producerId = "1";
        String sign = null;
        try {
            // The sign hashes gson.toJson of bizDataMap, and the form's params field serializes
            // the same unchanged map again, so both carry identical JSON. If the digest is
            // unavailable, sign stays null.
            sign = getMessageSign(producerId, gson.toJson(bizDataMap));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "error = " + e.getMessage(), e);
        }

        final int index = reqIndex++;
        printReqLog(null, NetWorkConfig.getMsgUrl() + url, index);
        FormBody formBody = new FormBody.Builder()
                .add("producerId", producerId)
                .add("sign", sign)
                .add("params", gson.toJson(bizDataMap))
                .build();

        // Form POST to the message base URL plus the path, with the same device and version
        // headers as postsync.
        Request request = new Request.Builder()
                .url(NetWorkConfig.getMsgUrl() + url)
                .addHeader("User-Agent", "zp_mobile_saas_Android")
                .addHeader("platform", "Android")
                .addHeader("apiVersion", String.valueOf(SERVER_API_VERSION))
                .addHeader("deviceName", getDeviceName())
                .addHeader("systemVersion", Build.VERSION.SDK)
                .addHeader("deviceNo", MainApplication.getInstance().getDEVICE_IMIE())
                .addHeader("appVersion", getAppVersion())
                .addHeader("Authorization", getAccessToken())
                .post(formBody)
                .build();
        // enqueue runs asynchronously, and OkHttp invokes these callbacks on its own background
        // thread, so MsgResult must switch threads before touching UI.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "post rsp onError (" + index + ")" + Utils.getMessageByException(e));
                result.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    Log.i(TAG, "msgPost response is null");
                    return;
                }
                // Only status 200 counts as success, and string() on that body reads and closes
                // it. Any other status closes the response and reports onFailure(null, null).
                switch (response.code()) {
                    case 200:
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            result.onResponse(responseBody.string());
                        }
                        break;
                    default:
                        response.close();
                        result.onFailure(null, null);
                        break;
                }
            }
        });

    }


    /**
     * 消息接口
     */
    public static void msgNewByGet(String url, Map<String, String> alphabetizedparams, final MsgResult result) {
        // Same empty-url and missing-user guards as msgPost. No consumerId or appId is added, and
        // no sign is sent.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        User user = AppCache.getInstance().getUser();
        if (user == null
                || user.getId() == null
                || user.getCid() == null) {
            result.onFailure(null, null);
            return;
        }
        if (alphabetizedparams == null) {
            alphabetizedparams = new TreeMap();
        }
        Iterator it = alphabetizedparams.entrySet().iterator();
        StringBuilder params = new StringBuilder();
        // Builds key=value pairs joined by "&", each side URL-encoded, then trims the trailing
        // "&". {a=1, b=x y} gives "a=1&b=x+y", since URLEncoder encodes a space as "+".
        while (it.hasNext()) {
            Map.Entry<String, String> element = (Map.Entry<String, String>) it.next();
            params.append(encodeQuery(element.getKey()));
            params.append("=");
            params.append(encodeQuery(element.getValue()));
            params.append("&");
        }
        // 去掉末尾的&
        String queryString = params.length() > 0 ? params.substring(0, params.length() - 1) : "";

        final int index = reqIndex++;
        // "?" is always appended, so an empty map gives a URL ending in "?".
        String msgUrl = NetWorkConfig.getMsgNewUrl() + url + "?" + queryString;
        Log.i(TAG, "get(" + index + ") req url=" + msgUrl);

        // Authorizes with the user's global token rather than the access token, and sends fewer
        // headers than msgPost.
        Request request = new Request.Builder()
                .url(msgUrl)
                .addHeader("User-Agent", "zp_mobile_saas_Android")
                .addHeader("platform", "Android")
                .addHeader("authorization", user.getGlobalToken())
                .get()
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "post rsp onError (" + index + ")" + Utils.getMessageByException(e));
                result.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    Log.i(TAG, "msgGet response is null");
                    return;
                }
                // Same 200-only handling as msgPost; the response text is also logged.
                switch (response.code()) {
                    case 200:
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String string = responseBody.string();
                            Log.i(TAG, "get(" + index + ") rsp->" + string);
                            result.onResponse(string);
                        }
                        break;
                    default:
                        response.close();
                        result.onFailure(null, null);
                        break;
                }
            }
        });

    }


    /**
     * 消息接口
     */
    public static void msgNewByPost(String url, Map<String, String> alphabetizedparams, final MsgResult result) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        User user = AppCache.getInstance().getUser();
        if (user == null
                || user.getId() == null
                || user.getCid() == null) {
            result.onFailure(null, null);
            return;
        }
        if (alphabetizedparams == null) {
            alphabetizedparams = new TreeMap();
        }
        // Same query-string construction as msgNewByGet, so the params travel both in the URL and
        // in the form body.
        StringBuilder params = new StringBuilder();
        Iterator it = alphabetizedparams.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked") Map.Entry<String, String> bizData = (Map.Entry<String, String>) it.next();
            params.append(encodeQuery(bizData.getKey()));
            params.append("=");
            params.append(encodeQuery(bizData.getValue()));
            params.append("&");
        }
        // 去掉末尾的&
        String queryString = params.length() > 0 ? params.substring(0, params.length() - 1) : "";

        final int index = reqIndex++;
        // The form body's params field is the same map as JSON.
        FormBody formBody = new FormBody.Builder()
                .add("params", gson.toJson(alphabetizedparams))
                .build();
        String msgUrl = NetWorkConfig.getMsgNewUrl() + url + "?" + queryString;
        Log.i(TAG, "post(" + index + ") req url=" + msgUrl);

        Request request = new Request.Builder()
                .url(msgUrl)
                .addHeader("User-Agent", "zp_mobile_saas_Android")
                .addHeader("platform", "Android")
                .addHeader("authorization", user.getGlobalToken())
                .post(formBody)
                .build();
        // Callbacks run on OkHttp's background thread, with the same 200-only handling as the
        // other message methods.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "post rsp onError (" + index + ")" + Utils.getMessageByException(e));
                result.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    Log.i(TAG, "msgPost response is null");
                    return;
                }
                switch (response.code()) {
                    case 200:
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String string = responseBody.string();
                            Log.i(TAG, "post(" + index + ") rsp->" + string);
                            result.onResponse(string);
                        }
                        break;
                    default:
                        response.close();
                        result.onFailure(null, null);
                        break;
                }
            }
        });

    }

    // String.valueOf turns null into "null". UTF-8 is always available on Java platforms, so the
    // fallback returns the raw text only in theory.
    private static String encodeQuery(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    // Two-stage hash: lowercase MD5 hex of producerId + JSON (32 chars), then SHA-256 hex (64
    // chars) of that hex plus the configured message token.
    private static String getMessageSign(String producerId, String json) throws NoSuchAlgorithmException {
        String md5 = md5(producerId + json);
        String msgToken = NetWorkConfig.getMsgToken();
        String sign = sha256(md5 + msgToken);
        return sign;
    }

    private static String md5(String string) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        return bytesToHexString(hash);
    }

    private static String sha256(String string) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(string.getBytes());
        return bytesToHexString(hash);
    }

    // Null or empty input returns null.
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0-255, and single-digit values get a
            // leading zero. Byte 0x0A gives "0a", and byte -1 gives "ff".
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hv);
        }
        return hexString.toString();
    }

    // Like getSign with no excludes and no null filtering: every entry is concatenated in map
    // order, and a null value appends "null".
    public static String signParams(Map<String, String> alphabetizedparams) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = alphabetizedparams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> ele = it.next();
            builder.append(ele.getKey()).append(ele.getValue());
        }
        return MD5.MD5Encode(builder.toString() + DomainConfig.CODE);
    }

    /**
     * 检测图片生成的角度发生了变化，然后重新调整生成一张新的照片
     *
     * @param imgFile 需要转换的图片
     * @return 传入的图片文件
     */
    @SuppressWarnings("IOStreamConstructor")
    private static File rotaingImageView(File imgFile) {
        // Rotates the pixels per the EXIF tag and rewrites the file in place, always returning the
        // same File.
        try {
            ExifInterface exifInterface = new ExifInterface(imgFile.getAbsolutePath());
            //获取图片的旋转角度设置值
            int rotate = 0;
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the 90, 180 and 270 degree tags are acted on; mirrored or missing tags leave
            // the file untouched.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                //图片角度旋转
                matrix.postRotate(rotate);
                Bitmap oldBM = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                Bitmap newBmp = Bitmap.createBitmap(oldBM, 0, 0, oldBM.getWidth(), oldBM.getHeight(), matrix, true);
                // Overwrites the original file with a quality-100 JPEG. Bitmap.compress writes no
                // EXIF data, so a second pass reads ORIENTATION_NORMAL and leaves the image as it
                // is.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile));
                try {
                    newBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            }
        } catch (IOException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
        return imgFile;
    }

    public static void uploadFiles(Api.ACTION action, Map<String, File> files, final Result result, Map<String, String> alphabetizedparams) {
        // An empty map returns at once, with no callbacks. Each entry is rotated in place and set
        // back to the same File object.
        if (files.isEmpty()) return;
        for (Map.Entry<String, File> entry : files.entrySet()) {
            entry.setValue(rotaingImageView(entry.getValue()));
        }
        // The parsed response goes straight to the caller, without postNew's token or
        // account-error routing.
        AppCommonManager.getHttpRequest().postFiles(action.getValue(), files, alphabetizedparams, new IHttpListenerAdapter<String>() {
            @Override
            public void onPreExecute() {
                result.onBefore(null);
            }

            @Override
            public void onResponseSuccess(String response) {
                ResultRsp resp = Utils.parseRon(response);
                result.onResponse(resp);
            }

            @Override
            public void onResponseError(String msg, String errorCode) {
                result.onFailure(null, new Exception(msg));
            }

            @Override
            public void onPostExecute() {
                result.onAfter();
            }
        });
    }

    public static void uploadFile(Api.ACTION action, File file, final Result result, Map<String, String> alphabetizedparams) {
        // A null file returns silently. The file is rotated in place before upload, as in
        // uploadFiles.
        if (file == null) return;
        rotaingImageView(file);
        AppCommonManager.getHttpRequest().postFile(action.getValue(), file, null, alphabetizedparams, new IHttpListenerAdapter<String>() {
            long start = 0;

            @Override
            public void onPreExecute() {
                // start is set when the request begins, and the success callback measures elapsed
                // time from it.
                start = System.currentTimeMillis();
                result.onBefore(null);
            }

            @Override
            public void onResponseSuccess(String response) {
                long tmpSpaceTime = System.currentTimeMillis() - start;
                ResultRsp resp = Utils.parseRon(response);
                result.onResponse(resp);
            }

            @Override
            public void onResponseError(String msg, String errorCode) {
                result.onFailure(null, new Exception(msg));
            }

            @Override
            public void onPostExecute() {
                result.onAfter();
            }
        });
    }


    private static void printLog(String msg) {
        Log.i(TAG, msg);
    }

    public static void uploadLogFile(Api.ACTION action, File file, final Result result, Map<String, String> alphabetizedparams, Map<String, String> headers) {
        if (file == null) return;
        // Posts to base URL + "/" + action value directly, not through the OpenApi endpoint, using
        // the OkHttpUtils form builder rather than the shared request layer.
        String url = DomainConfig.getDomain() + "/" + action.getValue();
        Log.e(TAG, "uploadFile onResponse = " + url + " action = " + action);
        // Only wraps reqIndex here; this upload takes no index.
        setCookieJar_NO_COOKIES();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HH:mm:ss");//设置日期格式
        // The file part is named from the current time with colons replaced: a time of 14:05:09
        // ends the name in "_14_05_09.zip".
        String date = df.format(new Date());// new Date()为获取当前系统时间
        date = date.replace(":", "_");

        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .addFile("mFile", date + ".zip", file)
                .url(url);
        // The caller's params and headers pass through unchanged; no access token or device
        // headers are added.
        postFormBuilder.params(alphabetizedparams).headers(headers)
                .build().execute(new StringCallback() {
            long start = 0;

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                start = System.currentTimeMillis();
                result.onBefore(request);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                result.onAfter();
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Upload progress from the builder is passed straight to Result.inProgress.
                result.inProgress(progress);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "uploadFile onError = " + Utils.getMessageByException(e));
                // Both outcomes track the elapsed time from onBefore, labelled as failure here and
                // as success in onResponse.
                long tmpSpaceTime = System.currentTimeMillis() - start;
                result.onFailure(call, e);
                EventTrackHelper.trackApiTimeAndInfo(action.getValue(), (int) tmpSpaceTime, "上传日志文件失败");
            }

            @Override
            public void onResponse(String response, int id) {
                long tmpSpaceTime = System.currentTimeMillis() - start;
                // The parsed response is handed on without postNew's token or account-error
                // routing.
                ResultRsp resp = Utils.parseRon(response);
                result.onResponse(resp);
                EventTrackHelper.trackApiTimeAndInfo(action.getValue(), (int) tmpSpaceTime, "上传日志文件成功");
            }
        });
    }
}
