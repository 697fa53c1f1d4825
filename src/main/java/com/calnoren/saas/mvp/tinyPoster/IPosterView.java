/*
 * View callbacks PosterPresenter uses to show progress and toasts while it handles images.
 */
package com.calnoren.saas.mvp.tinyPoster;

/**
 * 小海报页面: PosterPresenter 处理图片时的进度与提示
 */
public interface IPosterView {
    void showProgressDialog();

    void dismissProgressDialog();

    void showToast(String msg);
}
