/*
 * Sets a "cid=…" Cookie header on every outgoing OkHttp request before it proceeds. Login,
 * restpass and loginByVerCode actions, read from the "action" query parameter, get a fixed cid.
 * Every other request uses the cached user's cid, and none is set when the user or the cid is
 * missing. Any exception while building the cookie is logged and the request still goes out.
 */
package com.calnoren.saas.commons.okhttp;

import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.User;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request拦截
 */
public class CookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request(); //获取上下文请求
        Request.Builder builder = request.newBuilder(); //创作一个新的请求Builder

        //构建Cookie字段,把Cookie放到Header中
        try {
            // Uploads from postFileByOkGo carry no action query parameter, so this is null and
            // they take the user-cid branch.
            String action = request.url().queryParameter("action"); //获取上下文请求网址的请求action数据
            if ("login".equals(action)  || "restpass".equals(action) || "loginByVerCode".equals(action)) { //登录相关接口使用固定的cid
                builder.header("Cookie", "cid=2");
            } else { //其他接口使用当前用户的cid
                User user = AppCache.getInstance().getUser();
                if (user != null) {
                    Long cid = user.getCid();
                    if (cid != null) {
                        String cookie = "cid=" + cid;
                        // header() replaces any Cookie header already on the request rather than
                        // adding a second one.
                        builder.header("Cookie", cookie);
                    } else {
                        Log.i("CookieInterceptor", "Cookie Cid is Null:" + action);
                    }
                } else {
                    Log.i("CookieInterceptor", "Cookie User is Null:" + action);
                }
            }

        } catch (Exception e) {
            Log.i("CookieInterceptor", "CookieError = " + Utils.getMessageByException(e));
        }

        // Runs even after an exception, so a request without a cookie is still sent.
        return chain.proceed(builder.build()); //通过builder来创作请求
    }
}
