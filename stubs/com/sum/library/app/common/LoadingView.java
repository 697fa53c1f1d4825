// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app.common;

public interface LoadingView {

    void showLoading();

    void showLoading(String message);

    void showLoading(String message, boolean cancelable);

    void showProgressLoading(String message, boolean cancelable);

    void hideLoading();
}
