package com.calnoren.saas.mvp.maptrack;

import com.calnoren.saas.mvp.IMVPBasePresenter;

/**
 * 业务员搜索：列表由上个界面传入，在界面内过滤
 */
public class SalemanSearchPresenterImpl extends IMVPBasePresenter<SalemanSearchContract.SalemanSearchView> {
}
