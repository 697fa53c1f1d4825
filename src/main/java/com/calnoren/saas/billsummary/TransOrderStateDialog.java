/*
 * Shows a centered dialog with three transfer-state choices, no, has and all, and hands the
 * confirmed choice to an OnTransStateCallback. The choice lives in mTransState as "off", "on" or
 * null. setLastSelect seeds it, show paints it and taps change it. Only the confirm button reports
 * it, and then the dialog dismisses.
 */
package com.calnoren.saas.billsummary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;

public class TransOrderStateDialog extends Dialog implements View.OnClickListener {
    /**
     * All is null, so the callback receives null when All is confirmed, and comparisons must be
     * null-safe.
     */
    public static final String TRANS_STATE_ALL = null;
    public static final String TRANS_STATE_NO = "off";
    public static final String TRANS_STATE_HAS = "on";

    private Context mContext;

    private OnTransStateCallback mTransStateCallback;

    private ImageView mNoTransSelectImg;
    private TextView mNoTransStateTxt;
    private ImageView mHasTransSelectImg;
    private TextView mHasTransStateTxt;
    private ImageView mAllTransSelectImg;
    private TextView mAllTransStateTxt;
    /**
     * Starts as all and keeps a tapped value even after cancel, so the next show repaints it
     * unless setLastSelect is called first.
     */
    private String mTransState = TRANS_STATE_ALL;

    /**
     * setDialogTheme runs before initDialog because Android rejects requesting a window feature
     * after the content view is set.
     */
    public TransOrderStateDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setDialogTheme();
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_trans_order_state);

        mNoTransStateTxt = findViewById(R.id.no_trans_state_txt);
        mHasTransStateTxt = findViewById(R.id.has_trans_state_txt);
        mAllTransStateTxt = findViewById(R.id.all_trans_state_txt);
        mNoTransSelectImg = findViewById(R.id.no_trans_select_img);
        mHasTransSelectImg = findViewById(R.id.has_trans_select_img);
        mAllTransSelectImg = findViewById(R.id.all_trans_select_img);

        TextView cancelTxt = findViewById(R.id.cancel_txt);
        TextView confirmTxt = findViewById(R.id.confirm_txt);

        mNoTransStateTxt.setOnClickListener(this);
        mHasTransStateTxt.setOnClickListener(this);
        mAllTransStateTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
        confirmTxt.setOnClickListener(this);
    }

    /**
     * 设置上一次选中值
     */
    public void setLastSelect(String transState) {
        mTransState = transState;
    }

    /**
     * Maps the state to an option index after the window shows: null is 2, "off" is 0, and any
     * other string, including "on", is 1.
     */
    @Override
    public void show() {
        super.show();
        if (mTransState == null) {
            updateUi(2);
        } else if (mTransState.equals(TRANS_STATE_NO)) {
            updateUi(0);
        } else {
            updateUi(1);
        }
    }

    /**
     * Option taps only repaint and store the choice; cancel dismisses silently, and confirm passes
     * the value to the callback, if set, then dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_trans_state_txt) {
            updateUi(0);
            mTransState = TRANS_STATE_NO;
        } else if (v.getId() == R.id.has_trans_state_txt) {
            updateUi(1);
            mTransState = TRANS_STATE_HAS;
        } else if (v.getId() == R.id.all_trans_state_txt) {
            updateUi(2);
            mTransState = TRANS_STATE_ALL;
        } else if (v.getId() == R.id.cancel_txt) {
            TransOrderStateDialog.this.dismiss();
        } else if (v.getId() == R.id.confirm_txt) {
            if (mTransStateCallback != null) {
                mTransStateCallback.onTransStateChoose(mTransState);
            }
            TransOrderStateDialog.this.dismiss();
        }
    }

    /**
     * Index 0 is no, 1 is has, 2 is all. The chosen option gets the selected background, the
     * blueStatus text color and its tick, and the others are reset, so an index outside 0 to 2
     * clears all three.
     */
    private void updateUi(int type) {
        mNoTransStateTxt.setBackgroundResource(
                type == 0 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mHasTransStateTxt.setBackgroundResource(
                type == 1 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mAllTransStateTxt.setBackgroundResource(
                type == 2 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);

        mNoTransStateTxt.setTextColor(ContextCompat.getColor(mContext, type == 0 ? R.color.blueStatus : R.color.text_color_dark));
        mHasTransStateTxt.setTextColor(ContextCompat.getColor(mContext, type == 1 ? R.color.blueStatus : R.color.text_color_dark));
        mAllTransStateTxt.setTextColor(ContextCompat.getColor(mContext, type == 2 ? R.color.blueStatus : R.color.text_color_dark));

        mNoTransSelectImg.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mHasTransSelectImg.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        mAllTransSelectImg.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * A transparent background lets the layout's own shape show; the area behind is dimmed and a
     * touch outside cancels.
     */
    private void setDialogTheme() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 85 percent of the display width, truncated: a 1080-pixel display gives 918 pixels.
        lp.width = (int) (dm.widthPixels * 0.85F);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Replaces any earlier callback; with none set, confirm just dismisses.
     */
    public void setTransStateCallback(OnTransStateCallback transStateCallback) {
        this.mTransStateCallback = transStateCallback;
    }

    /**
     * Receives "off", "on" or null for all.
     */
    public interface OnTransStateCallback {
        void onTransStateChoose(String transState);
    }
}
