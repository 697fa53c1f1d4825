/*
 * A bottom-anchored, full-width dialog whose payment-method rows are built by the caller. The
 * caller adds row views to three containers (common methods, all methods and advance-payment
 * methods), sets the summary label and amount, and enables or disables the done button. Taps on
 * the done button or the more-methods area are passed to the listener together with the dialog.
 * The dialog never dismisses itself on these taps; the listener decides what happens.
 */
package com.calnoren.saas.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnoren.saas.R;

/**
 * 常用的结算方式dialog
 */
public class CommonPayMethodDialog extends Dialog implements View.OnClickListener {

    Context mContext;

    /*完成按钮*/
    TextView mSubmitBtn;
    /*合计标题*/
    TextView mSummaryLabelTv;
    /*合计金额*/
    TextView mSummaryTxt;
    /*常用的结算方式*/
    LinearLayout mDefaultPayLayout;
    /*更多支付方式*/
    RelativeLayout mMorePayLayout;
    /*所有支付方式*/
    LinearLayout mPayLayout;
    /*预提金支付方式*/
    LinearLayout mPrePayLayout;

    /*按钮事件监听*/
    private OnActionClickListener mListener;

    public CommonPayMethodDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        getWindow().addFlags(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_pay_method_dialog);

        mSubmitBtn = findViewById(R.id.submit_btn);
        mSummaryLabelTv = findViewById(R.id.summary_label_tv);
        mSummaryTxt = findViewById(R.id.tv_pay_sum);
        mDefaultPayLayout = findViewById(R.id.ll_defaultpay_list);
        mPayLayout = findViewById(R.id.ll_pay_list);
        mPrePayLayout = findViewById(R.id.ll_prepay_list);
        // The rl_bottom container works as the more-methods button, so a tap anywhere in it
        // triggers onMorePayAction.
        mMorePayLayout = findViewById(R.id.rl_bottom);

        mSubmitBtn.setOnClickListener(this);
        mMorePayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initDialog reach this switch, and each one maps to one
        // listener method.
        switch (v.getId()) {
            case R.id.submit_btn:
                // With no listener set, both taps are ignored and the dialog stays open.
                if(mListener != null){
                    mListener.onCompletedAction(this);
                }
                break;
            case R.id.rl_bottom:
                if(mListener != null){
                    mListener.onMorePayAction(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        // 除去 Dialog 默认的 padding
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(mParams);
        // 背景设为白色
        mWindow.getDecorView().setBackgroundColor(Color.WHITE);
    }

    public interface OnActionClickListener{
        void onCompletedAction(CommonPayMethodDialog dialog);

        void onMorePayAction(CommonPayMethodDialog dialog);
    }

    /**
     * Replaces any earlier listener; passing null turns both actions off.
     */
    public void setActionListener(OnActionClickListener listener){
        mListener = listener;
    }

    /**
     * 添加常用支付方式
     */
    public void addDefaultPayView(View view){
        // Rows are appended in call order and are never cleared, so adding the same rows again
        // duplicates them in the list.
        mDefaultPayLayout.addView(view);
    }

    /**
     * 添加支付方式
     */
    public void addPayView(View view){
        mPayLayout.addView(view);
    }

    /**
     * 添加预提金支付方式
     */
    public void addPrePayView(View view){
        mPrePayLayout.addView(view);
    }

    /**
     * 更新合计标题
     */
    public void updateSummaryLabel(String summary){

        mSummaryLabelTv.setText(summary);
    }

    /**
     * 更新合计内容
     */
    public void updateSummaryContent(String summary){
        mSummaryTxt.setText(summary);
    }

    /**
     * 设置完成按钮是否可用.
     */
    public void setCompleteBtnEnable(boolean enable){
        // A disabled button delivers no clicks, so onCompletedAction is not called while this is
        // false.
        mSubmitBtn.setEnabled(enable);
    }
}
