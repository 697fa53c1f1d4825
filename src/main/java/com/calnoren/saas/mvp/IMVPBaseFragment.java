/*
 * Base fragment for the MVP screens. Each onCreateView inflates the layout, clears the view cache,
 * binds views, reads the arguments, creates and attaches a presenter and runs the init hooks in
 * order. onDestroy detaches the presenter.
 */
package com.calnoren.saas.mvp;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.calnoren.saas.base.BaseFragment;

public abstract class IMVPBaseFragment<V, P extends IMVPBasePresenter<V>> extends BaseFragment {
    protected P mPresenter;
    protected Gson gson;
    private View rootView;
    private SparseArray<View> mViews = new SparseArray<>();
    protected Bundle argsBundle;
    protected Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutResourceId();
        // Inflated with no parent and not attached, because the fragment manager adds the returned
        // view itself.
        rootView = inflater.inflate(layoutId, null, false);
        // The view tree can be recreated for the same fragment, so cached views from an earlier
        // tree are dropped before any lookup.
        mViews.clear();
        ButterKnife.bind(this, rootView);
        argsBundle = getArguments();
        // A new presenter is created each time the view is created, replacing the previous one in
        // mPresenter.
        mPresenter = createPresenter();
        mPresenter.attachView((V)this);
        gson = new Gson();

        initData();
        initView();
        initViewData();
        initListener();

        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 创建 Presenter
     */
    protected abstract P createPresenter();
    protected abstract int getLayoutResourceId();
    protected abstract void initData();
    protected abstract void initView();
    protected abstract void initViewData();
    protected abstract void initListener();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached when the fragment is destroyed, not when its view is
        // destroyed.
        mPresenter.detachView();
    }

}
