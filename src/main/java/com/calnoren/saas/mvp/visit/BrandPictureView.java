package com.calnoren.saas.mvp.visit;

import com.calnoren.common.base.BaseAppView;

/**
 * 品牌上报界面
 */
public interface BrandPictureView extends BaseAppView {
}
