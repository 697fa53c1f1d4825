// Stand-in for the cn.memedai OkGo-style HTTP library (not served by any registry): only the members this app calls.
package cn.memedai.okhttp.cache;

/**
 * 请求的缓存方式；缓存以 cacheKey（默认 url）保存在 cn.memedai.cache.CacheManager 中。
 */
public enum CacheMode {
    /** 不读也不写缓存 */
    NO_CACHE,
    /** 请求成功时写缓存；请求失败时若有缓存，回调 onCacheSuccess */
    REQUEST_FAILED_READ_CACHE,
    /** 先回调已有的缓存，再请求网络，成功后写缓存 */
    FIRST_CACHE_THEN_REQUEST
}
