// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 全屏对话框基类：窗口是一块不透明的白色面板，内容由 getLayoutId() 的布局决定（下面的页面不透出来）。
 * onViewCreated 时调用 initParams(view)；showFast(context) 直接显示（允许状态丢失）。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected FragmentActivity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initParams(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isNeedSubNavHeight()) {
            // 高度为屏幕高度减去底部导航栏
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            height = metrics.heightPixels - getNavigationBarHeight();
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int animation = getDialogShowAnimation();
        if (animation != 0) {
            window.setWindowAnimations(animation);
        }
    }

    private int getNavigationBarHeight() {
        int resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    protected abstract int getLayoutId();

    protected abstract void initParams(View view);

    /**
     * 窗口动画样式，0 表示不做动画。
     */
    protected int getDialogShowAnimation() {
        return android.R.style.Animation_Dialog;
    }

    /**
     * 为 true 时窗口高度不覆盖底部导航栏。
     */
    protected boolean isNeedSubNavHeight() {
        return false;
    }

    /**
     * 在 context（须为 FragmentActivity）上显示，不检查状态是否已保存。
     */
    public void showFast(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(this, getClass().getName())
                .commitAllowingStateLoss();
    }
}
