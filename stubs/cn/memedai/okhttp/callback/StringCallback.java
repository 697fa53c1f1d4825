// Stand-in for the cn.memedai OkGo-style HTTP library (not served by any registry): only the members this app calls.
package cn.memedai.okhttp.callback;

import cn.memedai.okhttp.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 以字符串返回响应体的回调。回调都在主线程：
 * 无网络时只有 onNetworkUnavailable；否则 onPreExecute，然后 onSuccess（或 onCacheSuccess），
 * 或者 parseError（网络/读取异常时）与 onError，最后 onPostExecute。
 */
public abstract class StringCallback {

    public void onPreExecute(BaseRequest request) {
    }

    public void onNetworkUnavailable(BaseRequest request) {
    }

    public abstract void onSuccess(String s, Call call, Response response);

    public void onCacheSuccess(String s, Call call) {
    }

    public void parseError(Call call, Exception e) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    public void onPostExecute(String s, Exception e) {
    }
}
