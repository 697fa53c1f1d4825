/*
 * Presenter base that keeps its view through a WeakReference. It also keeps a strong copy in mView
 * taken at attach time. getView reads the weak reference and returns null after detach or after
 * collection.
 */
package com.calnoren.saas.mvp;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class IMVPBasePresenter<V> implements IPresenter<V> {

    protected V mView;
    private Reference<V> mViewRef;

    @Override
    public void attachView(V view) {

        this.mViewRef = new WeakReference<V>(view);
        // mView keeps a strong reference to the view. detachView clears only the weak reference,
        // so after detach mView is still set while getView and isViewAttached report no view.
        this.mView = mViewRef.get();

    }

    @Override
    public V getView() {
        return mViewRef == null ? null : mViewRef.get();

    }

    public boolean isViewAttached() {
        // True only when the strong copy is set and the weak reference exists and still resolves.
        return this.mView != null && this.mViewRef != null && this.mViewRef.get() != null;
    }

    @Override
    public void detachView() {

        if ( this.mViewRef != null ) {
            this.mViewRef.clear();
            this.mViewRef = null;
        }

    }

}
