package com.calnoren.saas.mvp;

/**
 * MVP 契约基类
 */
public interface IMvpBaseContract {
}
