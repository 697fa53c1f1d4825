/*
 * Abstract base fragment that creates one upper-cased random page id per onCreate and reports page
 * creation, start and end to AppEventManager with that id. On create and destroy it writes disk
 * log lines holding the page name and the shared recovery state. It binds ButterKnife to the view
 * returned by the parent's onCreateView and routes loading calls to the loading view held by the
 * parent's mUiActive. Unlike the activity base it creates no lifecycle proxy and looks up no
 * presenter.
 */
package com.calnoren.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.app.BaseFragment;
import com.sum.library.app.common.LoadingView;
import com.sum.library.view.widget.PubTitleView;
import com.calnoren.common.R;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAppFragment extends BaseFragment implements LoadingView {
    /**
     * One map per fragment instance, holding the page id under the key pId for every analytics
     * call.
     */
    private final Map<String,Object> eventParams = new HashMap<>();

    protected PubTitleView mTitleView;

    protected abstract String getPageName();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventParams.put("pId", CommonUtil.getRandomUUID().toUpperCase());
        printOpLog("onCreate:" + getPageName() + ",state:" + AppCommonManager.AppRecoveryState);
        AppEventManager.onPageCreate(getPageName(), eventParams);
    }

    @Override public void onResume() {
        super.onResume();
        // Resume and pause only report page start and end; unlike create and destroy they write no
        // disk log.
        AppEventManager.onPageStart(getPageName(), eventParams);
    }

    @Override public void onPause() {
        super.onPause();
        AppEventManager.onPageEnd(getPageName(), eventParams);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        printOpLog("onDestroy:" + getPageName() + ",state:" + AppCommonManager.AppRecoveryState);
    }

    @Override public void showLoading() {
        mUiActive.loadingView.showLoading();
    }

    @Override public void showLoading(String message) {
        mUiActive.loadingView.showLoading(message);
    }

    @Override public void showLoading(String message, boolean cancelable) {
        mUiActive.loadingView.showLoading(message, cancelable);
    }

    @Override public void showProgressLoading(String message, boolean cancelable) {
        mUiActive.loadingView.showProgressLoading(message, cancelable);
    }

    @Override public void hideLoading() {
        mUiActive.loadingView.hideLoading();
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds to the view the parent inflated, so annotated fields are ready once onCreateView
        // returns.
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }
    protected void initTitle(String title) {
		// Relies on the parent's findViewById, so it can only find the title once the fragment's
		// view exists; without it mTitleView stays null.
		mTitleView = findViewById(R.id.pub_title_view);
		if (mTitleView != null) {
			mTitleView.setTitle(title);
		}
	}

	public void showToast(int resId) {
		ToastUtils.showShort(resId);
	}

	public void showToast(String msg) {
		ToastUtils.showShort(msg);
	}

	/**
	 * 打印操作LOG
	 */
	public void printOpLog(String msg) {
		// Tags entries with the runtime subclass's full class name.
		AppCommonManager.writeToDisk(getClass().getName(), msg);
	}
}
