/*
 * Shows the legend dialog and lets the user turn the "no recent visit" customer display on and
 * off, reporting each change through OnShowUnvisitCustomerListener. initView reads the flag set
 * through setShowNoRecentVisit once, to colour the label black (on) or gray (off), so the caller
 * must set it before the view is built. After that, clicks flip the flag and the colour together.
 * A floating hint is shown for three seconds until that first timeout has fired.
 */
package com.calnoren.saas.mvp.visitorder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseFragmentDialog;

/**
 * 图例说明弹窗
 */

public class LegendIntrDialog extends IBaseFragmentDialog {
    private LinearLayout llNoRecentVisit;
    private TextView tvFloatHint;
    private TextView tvNoRecentVisit;

    /**
     * Static, so every instance in the process shares it. It turns false only when the
     * three-second task in initView runs, and dialogs opened after that start with the hint
     * hidden.
     */
    private static boolean showHint = true;

    public void setOnShowUnvisitCustomerListener(OnShowUnvisitCustomerListener mOnShowUnvisitCustomerListener) {
        this.mOnShowUnvisitCustomerListener = mOnShowUnvisitCustomerListener;
    }

    private OnShowUnvisitCustomerListener mOnShowUnvisitCustomerListener;
    private boolean showNoRecentVisit;


    public boolean isShowNoRecentVisit() {
        return showNoRecentVisit;
    }

    public void setShowNoRecentVisit(boolean showNoRecentVisit) {
        this.showNoRecentVisit = showNoRecentVisit;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        DisplayMetrics dm = new DisplayMetrics();
        // Without an activity the method returns here. The window then keeps its default gravity,
        // size and dim, and only the transparent background and cancel-on-outside-touch apply.
        if (mActivity == null) {
            return;
        }
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.35f;
        window.setAttributes(params);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_legend;
    }

    @Override
    protected void initView(View view) {
        setNavTitle("图例说明");
        llNoRecentVisit = (LinearLayout) view.findViewById(R.id.ll_no_recent_visit);
        tvFloatHint = (TextView) view.findViewById(R.id.tv_float_hint);
        tvNoRecentVisit = (TextView) view.findViewById(R.id.tv_no_recent_visit);
        if (showNoRecentVisit) {
            tvNoRecentVisit.setTextColor(Color.BLACK);
        }else {
            tvNoRecentVisit.setTextColor(Color.GRAY);
        }

        // 提示只显示一次，3秒后隐藏
        if (showHint){
            tvFloatHint.setVisibility(View.VISIBLE);
            tvFloatHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvFloatHint.setVisibility(View.GONE);
                    showHint = false;
                }
            }, 3000);
        }else{
            tvFloatHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewData() {
        backUp.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        llNoRecentVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is reported before the flag flips. When the display is on, the
                // listener gets false and the label turns gray; when it is off, the listener gets
                // true and the label turns black. Example: starting from false, one click sends
                // true and leaves the flag true.
                if (showNoRecentVisit){
                    if (mOnShowUnvisitCustomerListener != null){
                        mOnShowUnvisitCustomerListener.onShowUnvisitCustomer(false);
                    }
                    tvNoRecentVisit.setTextColor(Color.GRAY);
                }else{
                    if (mOnShowUnvisitCustomerListener != null){
                        mOnShowUnvisitCustomerListener.onShowUnvisitCustomer(true);
                    }
                    tvNoRecentVisit.setTextColor(Color.BLACK);
                }
                showNoRecentVisit = !showNoRecentVisit;


            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
