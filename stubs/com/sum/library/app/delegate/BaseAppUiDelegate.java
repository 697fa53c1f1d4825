// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app.delegate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

import com.sum.library.app.common.UiActivePresent;

/**
 * 一块界面的代理：由宿主 Activity 或 Fragment 持有并转发生命周期。
 * 宿主先调用 attach(activity, fragment)，再在创建视图时调用 createView(...)，
 * 其中依次执行 onCreate(savedInstanceState, mIntentExtras)、加载 getLayoutId()、initParams(view)；
 * 之后按需转发 onResume/onStop/onDestroy/onNewIntent/onFragmentFirstVisible。
 * mIntentExtras 为宿主 Fragment 的 arguments，没有 Fragment 时为 Activity 的 intent extras。
 */
public abstract class BaseAppUiDelegate {

    protected FragmentActivity mContext;
    protected Bundle mIntentExtras;
    private Fragment mFragment;
    private View mRootView;
    private UiActivePresent mActivePresent;

    public void attach(FragmentActivity activity, Fragment fragment) {
        mContext = activity;
        mFragment = fragment;
        if (fragment != null) {
            mIntentExtras = fragment.getArguments();
        } else if (activity.getIntent() != null) {
            mIntentExtras = activity.getIntent().getExtras();
        }
        mActivePresent = new UiActivePresent(activity);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState, mIntentExtras);
        mActivePresent.observe(getPresenter(), getLifecycleOwner());
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initParams(mRootView);
        return mRootView;
    }

    public void onCreate(Bundle savedInstanceState, Bundle persistentState) {
    }

    protected abstract int getLayoutId();

    protected abstract void initParams(View parentView);

    protected void loadData() {
    }

    /**
     * 没有 Presenter 时返回 null。
     */
    public ViewModel getPresenter() {
        return null;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (mActivePresent != null) {
            mActivePresent.loadingView.hideLoading();
        }
    }

    public void onNewIntent(Intent intent) {
    }

    /** 宿主 Fragment 第一次对用户可见 */
    public void onFragmentFirstVisible() {
    }

    public FragmentActivity getActivity() {
        return mContext;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mFragment != null ? mFragment : mContext;
    }

    public UiActivePresent getActivePresent() {
        return mActivePresent;
    }

    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    public int getColorByResId(int colorRes) {
        return ContextCompat.getColor(mContext, colorRes);
    }
}
