/*
 * MVP contract for the salesman search screen; its view interface declares no methods.
 */
package com.calnoren.saas.mvp.maptrack;

import com.calnoren.saas.mvp.IMvpBaseContract;

/**
 * 轨迹追踪-业务员搜索
 */
public class SalemanSearchContract implements IMvpBaseContract {

    public interface SalemanSearchView {
    }
}
