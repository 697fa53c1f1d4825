/*
 * Shows a centered dialog with three mutually exclusive options for filtering by return result and
 * highlights the chosen one. The choice is reported through OnBackResultCallback only when confirm
 * is tapped. The selection is held in mBackResult as BACK_ALL, BACK_FINISH or BACK_NO_FINISH.
 * setLastSelect seeds that value, show() maps it to a row index (0, 1, 2) for updateUi, and
 * onClick maps taps back to the constants. The window features are set in the constructor before
 * the content view is inflated, and the width is fixed once the window attaches.
 */
package com.calnoren.saas.billsummary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;

public class BackResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Uses the same -1/1/0 encoding as BaseBillSummaryFragment.mBackResult.
     */
    public static final int BACK_ALL = -1;
    public static final int BACK_FINISH = 1;
    public static final int BACK_NO_FINISH = 0;

    private TextView mNoTransStateTxt;
    private ImageView mNoTransSelectImg;

    private TextView mHasTransStateTxt;
    private ImageView mHasTransSelectImg;

    private TextView mAllTransStateTxt;
    private ImageView mAllTransSelectImg;

    private Context mContext;

    private OnBackResultCallback mBackResultCallback;

    /**
     * Starts as BACK_ALL, so a first show() without setLastSelect highlights the "all" row.
     */
    private int mBackResult = BACK_ALL;

    public BackResultDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;

        // requestWindowFeature must be called before setContentView, otherwise Android throws. For
        // that reason the theme is applied before initDialog inflates the layout.
        setDialogTheme();
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_back_result_type);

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
     * Only stores the value; the highlight is drawn on the next show().
     */
    public void setLastSelect(int mBackResult) {
        this.mBackResult = mBackResult;
    }

    @Override
    public void show() {
        super.show();

        //显示上次选择的退货结果
        if (mBackResult == BACK_ALL) {
            // Row 0 is the no_trans row (BACK_FINISH), row 1 the has_trans row and row 2 the all
            // row. Any value other than BACK_ALL or BACK_FINISH, including BACK_NO_FINISH, selects
            // row 1.
            updateUi(2);
        } else if (mBackResult == BACK_FINISH) {
            updateUi(0);
        } else {
            updateUi(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping an option changes only the highlight and mBackResult; nothing is reported until
        // confirm is tapped.
        if (v.getId() == R.id.no_trans_state_txt) {
            updateUi(0);
            mBackResult = BACK_FINISH;
        } else if (v.getId() == R.id.has_trans_state_txt) {
            updateUi(1);
            mBackResult = BACK_NO_FINISH;
        } else if (v.getId() == R.id.all_trans_state_txt) {
            updateUi(2);
            mBackResult = BACK_ALL;
        } else if (v.getId() == R.id.cancel_txt) {
            // Cancel reports nothing, but mBackResult keeps the last tapped option. A later show()
            // without setLastSelect therefore highlights that option.
            dismiss();
        } else if (v.getId() == R.id.confirm_txt) {
            // The callback is optional; without one, confirm just closes the dialog.
            if (null != mBackResultCallback) {
                mBackResultCallback.onBackResultChoose(mBackResult);
            }
            dismiss();
        }
    }

    /**
     * type is a row index. Each row gets the selected background, blue text and a visible tick
     * only when its index matches. So exactly one row is highlighted for 0, 1 or 2, and none for
     * any other value.
     */
    private void updateUi(int type) {
        mNoTransStateTxt.setBackgroundResource(type == 0 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mHasTransStateTxt.setBackgroundResource(type == 1 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mAllTransStateTxt.setBackgroundResource(type == 2 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);

        mNoTransStateTxt.setTextColor(ContextCompat.getColor(mContext, type == 0 ? R.color.blueStatus : R.color.text_color_dark));
        mHasTransStateTxt.setTextColor(ContextCompat.getColor(mContext, type == 1 ? R.color.blueStatus : R.color.text_color_dark));
        mAllTransStateTxt.setTextColor(ContextCompat.getColor(mContext, type == 2 ? R.color.blueStatus : R.color.text_color_dark));

        mNoTransSelectImg.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mHasTransSelectImg.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        mAllTransSelectImg.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Tapping outside the dialog dismisses it without invoking the callback.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the width to 85% of the screen width, e.g. 1080 px gives 918 px; the height wraps
        // the content.
        int width = (int) (metrics.widthPixels * 0.85f);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setBackResultCallback(OnBackResultCallback mBackResultCallback) {
        this.mBackResultCallback = mBackResultCallback;
    }

    public interface OnBackResultCallback {
        void onBackResultChoose(int backResult);
    }
}
