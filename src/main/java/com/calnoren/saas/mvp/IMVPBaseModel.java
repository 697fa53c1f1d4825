/*
 * Base class for models. It gathers the application instance, application context, a Gson instance
 * and the database session, and it holds a CompositeDisposable that subclasses add their
 * subscriptions to. onDestory clears those subscriptions.
 */
package com.calnoren.saas.mvp;

import android.content.Context;

import com.google.gson.Gson;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.DaoSession;

import io.reactivex.disposables.CompositeDisposable;

public class IMVPBaseModel {
    protected MainApplication app;
    protected Context mContext;
    protected Gson gson;
    protected CompositeDisposable mCompositeDisposable;
    protected DaoSession daoSession;

    public IMVPBaseModel() {
        app = MainApplication.getInstance();
        mContext = MainApplication.getApplicationContext();
        gson = new Gson();

        this.mCompositeDisposable = new CompositeDisposable();
        daoSession = DaoSessionUtil.getDaoSession();// 数据库操作类
    }


    /**
     * 取消所有订阅
     */
    public void onDestory() {
        if ( this.mCompositeDisposable != null ) {
            // clear disposes every held subscription but leaves the container usable, so later
            // subscriptions can still be added.
            this.mCompositeDisposable.clear();
        }

    }

}
