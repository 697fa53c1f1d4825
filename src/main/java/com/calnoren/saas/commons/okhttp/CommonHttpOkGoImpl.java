/*
 * Carries out IHttpInterface's JSON posts and file uploads with OkGo. The three post overloads
 * pass a null reqEntry and the action as the default tag, then end in postOkGo. postOkGo sends the
 * JSON built by the base class to baseUrl/OpenApi?action=…. postFile and postFiles go to
 * postFileByOkGo, which builds form fields signed with the default sign and sends multipart data
 * to baseUrl/action. Both send paths attach a StringCallback that forwards lifecycle events to the
 * listener. That callback logs with the request index from printReqLog and reports elapsed
 * milliseconds to EventTrackHelper.
 */
package com.calnoren.saas.commons.okhttp;

import android.text.TextUtils;

import cn.memedai.okhttp.OkGo;
import cn.memedai.okhttp.cache.CacheMode;
import cn.memedai.okhttp.callback.IHttpListener;
import cn.memedai.okhttp.callback.StringCallback;
import cn.memedai.okhttp.request.BaseRequest;
import cn.memedai.okhttp.request.PostRequest;

import com.calnoren.common.app.IHttpInterface;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.SingleTipActivity;
import com.calnoren.saas.pojo.User;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

public class CommonHttpOkGoImpl extends BaseCommonHttp implements IHttpInterface {
    private static final String CODE_RESPONSE_ERROR = "-1";
    private static final String INFO_NO_NET = "无网络";
    private static final String INFO_NET_ERROR = "网络异常";
    private static final String INFO_SUCCESS = "请求成功";


    @Override
    public void post(String action, Map<String, Object> item, IHttpListener<String> listener) {
        // A null reqEntry selects the default sign and the "exclude" list in buildRequestParams.
        this.post(action, item, null, listener);
    }

    @Override
    public void post(final String action, Map<String, Object> item, Object reqEntry, IHttpListener<String> listener) {
        // The action is used as the request tag when none is given.
        this.post(action, item, reqEntry, action, listener);
    }

    @Override
    public void post(final String action, Map<String, Object> item, Object reqEntry, String tag, IHttpListener<String> listener) {
        String reqStr = buildRequestParams(action, item, reqEntry, listener); //组装包含用户数据和请求数据的json
        //上面那个类有这个方法
        if (TextUtils.isEmpty(reqStr)) { //判断是否有请求数据
            Log.e(TAG, "post req is null");
            // A null action ends here with no listener callback at all, not even onPostExecute.
            return;
        }

        //以action作为缓存key发送请求
        postOkGo(action, reqStr, tag, action, listener);
    }

    @Override
    public void postFile(String action, File file, String fileKey, Map<String, String> item, IHttpListener<String> listener) {
        // A null file returns silently, without calling the listener.
        if (file == null) return;
        //如果传递过来的fileKey是空的,使用文件名作为key
        if(TextUtils.isEmpty(fileKey)){
            // For example, a file named "photo.jpg" gets the key "photo.jpg". postFileByOkGo uses
            // that key as the uploaded file name.
            fileKey = file.getName();
        }

        Map<String, File> uploadFile = new HashMap<>(); //储存key与文件的对应关系
        uploadFile.put(fileKey, file);

        postFileByOkGo(false, action, uploadFile, item, listener);
    }

    @Override
    public void postFiles(String action, Map<String, File> file, Map<String, String> item, IHttpListener<String> listener) {
        // A null or empty map returns silently, without calling the listener.
        if (file == null || file.size() == 0) return;

        postFileByOkGo(true, action, file, item, listener);
    }

    @Override
    public String getBaseUrl() {
        return NetWorkConfig.getBaseUrl();
    }

    //上传封装数据的方法
    private void postOkGo(final String action, String reqStr, String tag, String cacheKey, final IHttpListener<String> listener) {

        // For action "login" this is the base URL plus "/OpenApi?action=login". CookieInterceptor
        // reads the action back from this query parameter.
        final String url = getBaseUrl() + "/" + "OpenApi?action=" + action; //请求网址链接
        // The returned index is captured by the callback, so its response and error logs match
        // this request line.
        final int reqIndex = printReqLog(reqStr, url, action); //通过日志输出请求数据，返回请求序号

        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .cacheKey(cacheKey)
                .upJson(reqStr)
                .execute(new StringCallback() {
                    // Set in onPreExecute. parseError and onSuccess subtract it to get elapsed
                    // milliseconds.
                    long curTimeMill = 0;

                    @Override
                    public void onNetworkUnavailable(BaseRequest baseRequest) {
                        if (listener != null) {
                            listener.onNetworkUnavailable();
                        }

                        // Reported as 0 ms because nothing was sent.
                        EventTrackHelper.trackApiTimeAndInfo(action, 0, INFO_NO_NET);
                    }

                    @Override
                    public void onPreExecute(BaseRequest baseRequest) {
                        curTimeMill = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onPreExecute();
                        }
                    }

                    @Override
                    public void parseError(Call call, Exception e) {
                        // parseError only logs and tracks. The listener is told of a failure
                        // through onError.
                        Log.e(TAG, "post rsp onError (" + reqIndex + ")" + Utils.getMessageByException(e));

                        int timeMS = (int) (System.currentTimeMillis() - curTimeMill);

                        EventTrackHelper.trackApiTimeAndInfo(action, timeMS, INFO_NET_ERROR);
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) { //返回成功的动作
                        // The response is logged before the listener sees it.
                        printRspLog(action, s, reqIndex);

                        if (listener != null) {
                            listener.onResponseSuccess(s);
                        }

                        int timeMS = (int) (System.currentTimeMillis() - curTimeMill);
                        EventTrackHelper.trackApiTimeAndInfo(action, timeMS, INFO_SUCCESS);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (listener != null) {
                            // The code passed on is always "-1", and the text is the exception
                            // message.
                            listener.onResponseError(e.getMessage(), CODE_RESPONSE_ERROR);
                        }
                    }

                    @Override
                    public void onPostExecute(String response, Exception e) {
                        if (listener != null) {
                            listener.onPostExecute();
                        }
                    }
                });
    }

    private void postFileByOkGo(boolean isMultiFiles, final String action, Map<String, File> file, Map<String, String> item, final IHttpListener<String> listener) {
        // Starts from the same public fields as JSON posts. Here they are sent as form fields, not
        // wrapped in a JSON body.
        TreeMap<String,Object> params = buildPubParams();
        User user = AppCache.getInstance().getUser();
        Object rawCid = user == null ? null : user.getCid();
        Object rawUid = user == null ? null : user.getId();
        String cid = rawCid == null ? "" : "" + rawCid;
        String uid = rawUid == null ? "" : "" + rawUid;
        // A missing user, cid or uid opens the user-error screen and returns with no listener
        // callback.
        if ((TextUtils.isEmpty(cid)) || (TextUtils.isEmpty(uid))) {
            printLog("文件上传,用户信息异常");
            SingleTipActivity.openByUserError();
            return;
        }
        params.put("uid", uid);
        params.put("cid", cid);
        params.put("timer", String.valueOf(new Date().getTime()));
        // Unlike the other values, accounttype goes in as the raw value returned by the user, not
        // as a String.
        params.put("accounttype", user.getAccounttype());

        // The sign is computed before the caller's fields are merged, so it covers only cid, timer
        // and uid.
        params.put("sign",getDefaultSign(params));
        if (item!=null) {
            // These removals change the caller's map. They stop caller values from replacing the
            // signed cid, uid, timer or sign when putAll runs.
            item.remove("cid");
            item.remove("uid");
            item.remove("timer");
            item.remove("sign");
            params.putAll(item);
        }

        // Unlike postOkGo, the action is part of the path, with no action query parameter.
        final String url = getBaseUrl() + "/" + action;
        int index = printReqLog("isMultiFiles:" + isMultiFiles + ",params:" + params.toString(), url, action);
        PostRequest request = OkGo.post(url);

        String paramFileName;
        if(isMultiFiles){
            // The form field name depends only on the flag: "mFiles" for postFiles and "mFile" for
            // postFile.
            paramFileName = "mFiles";
        }else{
            paramFileName = "mFile";
        }
        for (Map.Entry<String,File> entry:file.entrySet()) {
            // Each map key is passed as the file name of the uploaded part.
            request.params(paramFileName, entry.getValue(), entry.getKey());
        }

        request.params(params,false).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            long curTimeMill = 0;

            @Override
            public void onNetworkUnavailable(BaseRequest baseRequest) {
                if (listener != null) {
                    listener.onNetworkUnavailable();
                }

                EventTrackHelper.trackApiTimeAndInfo(action, 0, INFO_NO_NET);
            }

            @Override
            public void onPreExecute(BaseRequest baseRequest) {
                curTimeMill = System.currentTimeMillis();
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void parseError(Call call, Exception e) {
                // Only logs and tracks; failure reaches the listener through onError.
                Log.i(TAG, "post rsp onError (" + index + ")" + Utils.getMessageByException(e));

                int timeMS = (int)(System.currentTimeMillis()-curTimeMill);

                EventTrackHelper.trackApiTimeAndInfo(action, timeMS, INFO_NET_ERROR);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                printRspLog(action, s, index);

                if (listener != null) {
                    listener.onResponseSuccess(s);
                }

                int timeMS = (int)(System.currentTimeMillis()-curTimeMill);
                EventTrackHelper.trackApiTimeAndInfo(action, timeMS, INFO_SUCCESS);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (listener != null) {
                    listener.onResponseError(e.getMessage(), CODE_RESPONSE_ERROR);
                }
            }

            @Override
            public void onPostExecute(String response, Exception e) {
                if (listener != null) {
                    listener.onPostExecute();
                }
            }
        });
    }
}
