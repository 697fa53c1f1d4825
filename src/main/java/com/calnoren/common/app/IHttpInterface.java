/*
 * Network contract that the app implements and registers through AppCommonManager.initHttp. Common
 * code posts a parameter map, one file or several files to an action. The String response comes
 * back through an IHttpListener callback rather than a return value.
 */
package com.calnoren.common.app;

import java.io.File;
import java.util.Map;

import cn.memedai.okhttp.callback.IHttpListener;

/**
 * 网络请求接口，由app实现后通过AppCommonManager.initHttp设置
 */
public interface IHttpInterface {

    void post(String action, Map<String, Object> item, IHttpListener<String> listener);

    void post(String action, Map<String, Object> item, Object reqEntry, IHttpListener<String> listener);

    void post(String action, Map<String, Object> item, Object reqEntry, String tag, IHttpListener<String> listener);

    void postFile(String action, File file, String fileKey, Map<String, String> item, IHttpListener<String> listener);

    void postFiles(String action, Map<String, File> file, Map<String, String> item, IHttpListener<String> listener);

    String getBaseUrl();
}
