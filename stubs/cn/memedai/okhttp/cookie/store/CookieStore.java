// Stand-in for the cn.memedai OkGo-style HTTP library (not served by any registry): only the members this app calls.
package cn.memedai.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void saveCookie(HttpUrl url, List<Cookie> cookies);

    List<Cookie> loadCookie(HttpUrl url);
}
