/*
 * Loading callbacks a presenter's view provides; BaseAppActivity implements them by delegating to
 * its loading view.
 */
package com.calnoren.common.base;

public interface BaseAppView {

	public void showLoadingView();

	public void showLoadingView(String message);

	public void showLoadingView(String message, boolean isCancelable);

	public void finishLoadingView();
}
