package com.calnoren.common.base.view;

import android.view.View;

import androidx.annotation.IdRes;

/**
 * View lookup by id, so UiListViewProxy can work with any host that can find views.
 */
public interface IUiFindViewById {

    /***
     * Finds a view that was identified by the {@code android:id} XML attribute.
     * Equivalent to calling {@link View#findViewById(int)} on the root view.
     */
    <T extends View> T findViewById(@IdRes int id);
}
