// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 底部弹出的对话框基类：加载 getLayoutId()，onViewCreated 时调用 initParams(view)。
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    protected FragmentActivity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (FragmentActivity) context;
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

    protected abstract int getLayoutId();

    protected abstract void initParams(View view);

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
