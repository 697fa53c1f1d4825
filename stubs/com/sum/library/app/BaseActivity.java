// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sum.library.app.common.UiActivePresent;
import com.sum.library.domain.BasePresenter;

/**
 * 界面基类。onCreate 依次：取得 Presenter 并观察其状态、setContentView(getLayoutId())、initParams()。
 * loadData() 不会自动调用，由子类在需要时调用。
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected FragmentActivity mContext;
    protected UiActivePresent mUiActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mUiActive = new UiActivePresent(this);
        mUiActive.observe(getPresenter(), this);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initParams();
    }

    @Override
    protected void onDestroy() {
        mUiActive.loadingView.hideLoading();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void initParams();

    protected void loadData() {
    }

    /**
     * 没有 Presenter 的界面返回 null。
     */
    public BasePresenter getPresenter() {
        return null;
    }

    public int getColorByResId(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
