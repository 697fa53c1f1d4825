/*
 * Base screen delegate built on BaseAppUiDelegate that fills in the shared title bar, adds logging
 * and string lookup helpers, and passes each showLoading, showProgressLoading and hideLoading call
 * to the loading view of the presenter from getActivePresent(). The lifecycle overrides only call
 * super, so subclasses can override them and still chain up.
 */
package com.calnoren.common.base.delegate;

import android.content.Intent;
import android.os.Bundle;

import com.sum.library.app.common.LoadingView;
import com.sum.library.app.delegate.BaseAppUiDelegate;
import com.sum.library.utils.Logger;
import com.sum.library.view.widget.PubTitleView;
import com.calnoren.common.R;

public abstract class BaseUiDelegate extends BaseAppUiDelegate implements LoadingView {

    protected PubTitleView mTitleView;

    @Override
    public void onCreate(Bundle ss, Bundle pps) {
        super.onCreate(ss, pps);

    }

    @Override
    protected void loadData() {

    }

    /**
     * Looks up the title bar by R.id.pub_title_view on each call and keeps it in mTitleView; a
     * layout without that view leaves mTitleView null and the title unset, so subclasses must
     * null-check mTitleView.
     */
    protected void initTitle(String tv) {
        mTitleView = (PubTitleView) findViewById(R.id.pub_title_view);
        if (null != mTitleView) {
            mTitleView.setTitle(tv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void showLoading() {
        // The delegate holds no loading UI of its own, so each loading method needs
        // getActivePresent() to return a presenter whose loadingView is set.
        getActivePresent().loadingView.showLoading();
    }

    @Override
    public void showLoading(String message) {
        getActivePresent().loadingView.showLoading(message);
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        getActivePresent().loadingView.showLoading(message, cancelable);
    }

    @Override
    public void showProgressLoading(String message, boolean cancelable) {
        getActivePresent().loadingView.showProgressLoading(message, cancelable);
    }

    @Override
    public void hideLoading() {
        getActivePresent().loadingView.hideLoading();
    }

    /*** 打印信息 */
    public void printLog(String message) {
        // Prefixes the runtime subclass name, so a subclass OrderDelegate logging "done" writes
        // "OrderDelegate->done".
        Logger.e(this.getClass().getSimpleName() + "->" + message);
    }

    public String getString(int id) {
        // Resolves through mContext, so it needs the context to be set before it is called.
        return mContext.getString(id);
    }
}
