// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.sum.library.domain.BasePresenter;

/**
 * 界面（Activity / Fragment / 代理）共用的界面状态：加载框，以及对 Presenter 状态的响应。
 */
public class UiActivePresent {

    public final LoadingView loadingView;

    public UiActivePresent(Context context) {
        loadingView = new DialogLoadingView(context);
    }

    /**
     * 观察 Presenter 发出的状态：2 显示加载框，3 隐藏加载框。
     */
    public void observe(Object presenter, LifecycleOwner owner) {
        if (!(presenter instanceof BasePresenter)) {
            return;
        }
        ((BasePresenter<?>) presenter).getActionState().observe(owner, state -> {
            if (state == null) {
                return;
            }
            if (state.state == BasePresenter.ACTION_SHOW_LOADING) {
                if (TextUtils.isEmpty(state.message)) {
                    loadingView.showLoading();
                } else {
                    loadingView.showLoading(state.message);
                }
            } else if (state.state == BasePresenter.ACTION_HIDE_LOADING) {
                loadingView.hideLoading();
            }
        });
    }

    /**
     * 代码构建的加载框：圆形进度条加一行文字。
     */
    private static class DialogLoadingView implements LoadingView {
        private final Context mContext;
        private Dialog mDialog;
        private TextView mMessage;

        DialogLoadingView(Context context) {
            mContext = context;
        }

        private void show(String message, boolean cancelable) {
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            if (mDialog == null) {
                float density = mContext.getResources().getDisplayMetrics().density;
                LinearLayout content = new LinearLayout(mContext);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setGravity(Gravity.CENTER);
                int padding = (int) (20 * density);
                content.setPadding(padding, padding, padding, padding);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xCC000000);
                bg.setCornerRadius(8 * density);
                content.setBackground(bg);
                content.addView(new ProgressBar(mContext));
                mMessage = new TextView(mContext);
                mMessage.setTextColor(Color.WHITE);
                mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mMessage.setPadding(0, (int) (10 * density), 0, 0);
                content.addView(mMessage);
                mDialog = new Dialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(content);
                Window window = mDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
            }
            mMessage.setText(message);
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(false);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        public void showLoading() {
            show("加载中...", true);
        }

        @Override
        public void showLoading(String message) {
            show(message, true);
        }

        @Override
        public void showLoading(String message, boolean cancelable) {
            show(message, cancelable);
        }

        @Override
        public void showProgressLoading(String message, boolean cancelable) {
            show(message, cancelable);
        }

        @Override
        public void hideLoading() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
