/*
 * Decides per URL whether the request and the response of an API call are written to the disk log.
 */
package com.calnoren.saas.commons.okhttp;

/**
 * 接口日志: 哪些接口的请求和返回写入日志文件
 */
public interface ApiLog {

    boolean reqIsNeedWriteToDiskLog(String url);

    boolean rspIsNeedWriteToDiskLog(String url);
}
