/*
 * Centred dialog for choosing which move-bill type to filter by: normal, contract or all. Tapping
 * an option only moves the highlight and updates the pending mMoveBillType. The value reaches
 * OnMoveBillTypeCallback only when confirm is tapped; cancel or a tap outside the dialog just
 * dismisses it. Callers can set the current choice with setLastSelect, and show maps that value to
 * a row index so updateUi highlights the matching row. The window is themed in the constructor and
 * sized to 85% of the screen width once it is attached.
 */
package com.calnoren.saas.billsummary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

/**
 * 移库单单据类型选择弹窗
 */
public class MoveBillTypeDialog extends Dialog implements View.OnClickListener {

    // ""：全部
    // "1"：移库单
    // "2"：合同单
    public static final String MOVE_BILL_ALL = "";
    public static final String MOVE_BILL_NORMAL = "1";
    public static final String MOVE_BILL_CONTRACT = "2";

    /**
     * Pending selection: it starts as all and is the value confirm reports.
     */
    private String mMoveBillType = MOVE_BILL_ALL;

    /**
     * Row index 0 is the no_trans views (normal type), 1 the has_trans views (contract type) and 2
     * the all_trans views (all); updateUi and show rely on this numbering.
     */
    private TextView mNoTransStateTxt;
    private TextView mHasTransStateTxt;
    private TextView mAllTransStateTxt;

    private ImageView mNoTransSelectImg;
    private ImageView mHasTransSelectImg;
    private ImageView mAllTransSelectImg;

    private Context mContext;

    /**
     * Optional listener; when it is null, confirm skips the call but still dismisses.
     */
    private OnMoveBillTypeCallback mMoveBillTypeCallback;

    public MoveBillTypeDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
        // The theme is applied first because requestWindowFeature must run before setContentView
        // in initDialog, or Android throws.
        setDialogTheme();
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_move_bill_type);
        mNoTransStateTxt = findViewById(R.id.no_trans_state_txt);
        mHasTransStateTxt = findViewById(R.id.has_trans_state_txt);
        mAllTransStateTxt = findViewById(R.id.all_trans_state_txt);
        mNoTransSelectImg = findViewById(R.id.no_trans_select_img);
        mHasTransSelectImg = findViewById(R.id.has_trans_select_img);
        mAllTransSelectImg = findViewById(R.id.all_trans_select_img);
        TextView noCancelTxt = findViewById(R.id.cancel_txt);
        TextView noConfirmTxt = findViewById(R.id.confirm_txt);

        mNoTransStateTxt.setOnClickListener(this);
        mHasTransStateTxt.setOnClickListener(this);
        mAllTransStateTxt.setOnClickListener(this);
        noCancelTxt.setOnClickListener(this);
        noConfirmTxt.setOnClickListener(this);
    }

    /**
     * Only stores the value; the rows are redrawn from it on the next show(). show() calls equals
     * on it, so the value must not be null.
     */
    public void setLastSelect(String moveBillType) {
        this.mMoveBillType = moveBillType;
    }

    @Override
    public void show() {
        super.show();
        // Maps the type string to a row: "" gives 2, "1" gives 0, and every other string, "2" or
        // any unknown value, gives 1.
        if (mMoveBillType.equals(MOVE_BILL_ALL)) {
            updateUi(2);
        } else if (mMoveBillType.equals(MOVE_BILL_NORMAL)) {
            updateUi(0);
        } else {
            updateUi(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Option taps change mMoveBillType at once, so after a cancel this instance keeps the last
        // tapped value until setLastSelect is called again.
        if (v.getId() == R.id.no_trans_state_txt) {
            updateUi(0);
            mMoveBillType = MOVE_BILL_NORMAL;
        } else if (v.getId() == R.id.has_trans_state_txt) {
            updateUi(1);
            mMoveBillType = MOVE_BILL_CONTRACT;
        } else if (v.getId() == R.id.all_trans_state_txt) {
            updateUi(2);
            mMoveBillType = MOVE_BILL_ALL;
        } else if (v.getId() == R.id.cancel_txt) {
            dismiss();
        } else if (v.getId() == R.id.confirm_txt) {
            if (mMoveBillTypeCallback != null) {
                mMoveBillTypeCallback.onMoveBillTypeChoose(mMoveBillType);
            }
            dismiss();
        }
    }

    /**
     * Highlights exactly one row for an index of 0 to 2. For example, index 1 gives the has_trans
     * row the selected background, blueStatus text and a visible tick, while the other two rows
     * get the normal background, dark text and GONE ticks. An index outside 0 to 2 leaves no row
     * selected.
     */
    private void updateUi(int index) {
        mNoTransStateTxt.setBackgroundResource(
                index == 0 ? R.drawable.shape_bg_filter_selected :
                        R.drawable.shape_bg_filter_normal);
        mHasTransStateTxt.setBackgroundResource(
                index == 1 ? R.drawable.shape_bg_filter_selected :
                        R.drawable.shape_bg_filter_normal);
        mAllTransStateTxt.setBackgroundResource(
                index == 2 ? R.drawable.shape_bg_filter_selected :
                        R.drawable.shape_bg_filter_normal);

        mNoTransStateTxt.setTextColor(
                ContextCompat.getColor(mContext, index==0 ? R.color.blueStatus : R.color.text_color_dark));
        mHasTransStateTxt.setTextColor(
                ContextCompat.getColor(mContext, index==1 ? R.color.blueStatus : R.color.text_color_dark));
        mAllTransStateTxt.setTextColor(
                ContextCompat.getColor(mContext, index==2 ? R.color.blueStatus : R.color.text_color_dark));

        mNoTransSelectImg.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mHasTransSelectImg.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        mAllTransSelectImg.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets no title bar, a transparent window background, dimming behind the dialog, centring, and
     * cancel on an outside touch.
     */
    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The width is set here, once the window is attached, to 85% of the display width. On a
        // 1080-pixel-wide screen that is (int)(1080 * 0.85) = 918 pixels.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * 0.85f);//dialog宽度

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//dialog高度
        window.setAttributes(lp);
    }

    public void setMoveBillTypeCallback(OnMoveBillTypeCallback moveBillTypeCallback) {
        this.mMoveBillTypeCallback = moveBillTypeCallback;
    }

    /**
     * Receives the pending type at confirm time: one of the three MOVE_BILL_ constants, unless
     * setLastSelect stored some other string.
     */
    public interface OnMoveBillTypeCallback {
        void onMoveBillTypeChoose(String moveBillType);
    }

}
