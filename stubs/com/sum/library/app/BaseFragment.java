// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sum.library.app.common.UiActivePresent;
import com.sum.library.domain.BasePresenter;

/**
 * Fragment 基类。onCreateView 加载 getLayoutId()，onViewCreated 调用 initParams(view)。
 * 对用户可见性变化时回调 onUserFirstVisible / onUserVisible / onUserInvisible
 * （已 resume、未 hidden、且 userVisibleHint 为 true 时视为可见）。
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mContext;
    protected UiActivePresent mUiActive;
    private View mRootView;
    private boolean mUserVisible = false;
    private boolean mFirstVisible = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUiActive = new UiActivePresent(mContext);
        mUiActive.observe(getPresenter(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initParams(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUserVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        checkUserVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkUserVisible();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkUserVisible();
    }

    @Override
    public void onDestroy() {
        if (mUiActive != null) {
            mUiActive.loadingView.hideLoading();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void checkUserVisible() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint() && mRootView != null;
        if (visible == mUserVisible) {
            return;
        }
        mUserVisible = visible;
        if (visible) {
            if (mFirstVisible) {
                mFirstVisible = false;
                onUserFirstVisible();
            } else {
                onUserVisible();
            }
        } else {
            onUserInvisible();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initParams(View view);

    protected void loadData() {
    }

    /**
     * 没有 Presenter 的页面返回 null。
     */
    public BasePresenter getPresenter() {
        return null;
    }

    /** 第一次对用户可见 */
    public void onUserFirstVisible() {
    }

    /** 之后每次重新可见 */
    public void onUserVisible() {
    }

    /** 不再可见 */
    public void onUserInvisible() {
    }

    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    public int getColorByResId(int colorRes) {
        return ContextCompat.getColor(mContext, colorRes);
    }
}
