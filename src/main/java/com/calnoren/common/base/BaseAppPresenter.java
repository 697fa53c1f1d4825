/*
 * Presenter base that keeps a reference to its view, signals loading changes through the parent's
 * sendActionState and shows toasts for messages and network errors. attachView is package-private,
 * so BaseAppActivity.getPresenter sets mView each time it hands out the presenter. getModelClass
 * returns null, so subclasses that need a model override it.
 */
package com.calnoren.common.base;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.sum.library.domain.BasePresenter;
import com.calnoren.common.R;

public class BaseAppPresenter<V extends BaseAppView, M extends BaseAppModel>  extends BasePresenter<M> {
	/**
	 * Static, so a single Gson instance is shared by all presenters.
	 */
	protected static final Gson mGson = new Gson();

	protected V mView;

	void attachView(V view) {
		this.mView = view;
	}

	public void showLoading() {
		// The showLoading overloads pass 2 and hideLoading passes 3; the parent class interprets
		// these codes.
		sendActionState(2);
	}

	public void showLoading(String message) {
		sendActionState(2, message);
	}

	public void hideLoading() {
		sendActionState(3);
	}

	public void showToast(String msg) {
		ToastUtils.showShort(msg);
	}

	public void showNetworkErrorToast() {
		ToastUtils.showShort(R.string.toast_network_error);
	}

	public void showNetworkUnavailableToast() {
		ToastUtils.showShort(R.string.toast_network_unavailable);
	}

	@Override
	protected Class<M> getModelClass() {
		return null;
	}
}
