// Stand-in for the cn.memedai OkGo-style HTTP library (not served by any registry): only the members this app calls.
package cn.memedai.okhttp.callback;

/**
 * 业务层的请求回调：onPreExecute 开始，之后是成功、失败或缓存回调之一，最后 onPostExecute。
 * 无网络时只回调 onNetworkUnavailable。
 */
public interface IHttpListener<T> {

    void onPreExecute();

    /**
     * @param cache     缓存的数据
     * @param cacheTime 缓存的时间
     */
    void onCacheSuccess(T cache, String cacheTime);

    void onResponseSuccess(T response);

    void onResponseError(String msg, String errorCode);

    void onNetworkUnavailable();

    void onNetworkError(String msg);

    void onPostExecute();
}
