package com.calnoren.saas.mvp.visit;

import com.calnoren.common.base.BaseAppModel;
import com.calnoren.common.base.BaseAppPresenter;

/**
 * 品牌上报
 */
public class BrandPicturePresenter extends BaseAppPresenter<BrandPictureView, BaseAppModel> {
}
