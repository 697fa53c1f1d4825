/*
 * Shows a dialog where the user picks one bill state filter from up to five options and returns
 * the choice through OnBillStateCallback when confirmed. The page type given to the constructor
 * decides the labels and how many options are visible. Cost agreement and pre-order pages show
 * five options on two rows, and every other page shows three. Option indices 0 to 4 map to the
 * five text views. mBillState stores the chosen state as a string index, or null for the "all"
 * option. setLastSelect sets it before show() so the previous choice is highlighted again.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants.BillType;

public class ChooseBillStateDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private LinearLayout mLineLayout2;
    private TextView mStateTxt1;
    private TextView mStateTxt2;
    private TextView mStateTxt3;
    private TextView mStateTxt4;
    private TextView mStateTxt5;
    private ImageView mStateSelectImg1;
    private ImageView mStateSelectImg2;
    private ImageView mStateSelectImg3;
    private ImageView mStateSelectImg4;
    private ImageView mStateSelectImg5;
    private TextView mCancelTxt;
    private TextView mConfirmTxt;
    private OnBillStateCallback mBillStateCallback;
    /**
     * Null means the "all" option. Otherwise it holds "0" to "3", parsed back to a highlight index
     * in show().
     */
    private String mBillState = null;
    private int mPageType;

    /**
     * setDialogTheme must run before initDialog, because requestWindowFeature has to be called
     * before setContentView.
     */
    public ChooseBillStateDialog(@NonNull Context context, int pageType) {
        super(context);
        mContext = context;
        mPageType = pageType;
        setDialogTheme();
        initDialog();
    }

    /**
     * All seven views get this dialog as their click listener. The page type then picks one of
     * four label layouts.
     */
    private void initDialog() {
        setContentView(R.layout.dialog_choose_bill_state);
        mStateTxt1 = (TextView) findViewById(R.id.state_1_txt);
        mStateTxt2 = (TextView) findViewById(R.id.state_2_txt);
        mStateTxt3 = (TextView) findViewById(R.id.state_3_txt);
        mStateTxt4 = (TextView) findViewById(R.id.state_4_txt);
        mStateTxt5 = (TextView) findViewById(R.id.state_5_txt);
        mStateSelectImg1 = (ImageView) findViewById(R.id.state_1_img);
        mStateSelectImg2 = (ImageView) findViewById(R.id.state_2_img);
        mStateSelectImg3 = (ImageView) findViewById(R.id.state_3_img);
        mStateSelectImg4 = (ImageView) findViewById(R.id.state_4_img);
        mStateSelectImg5 = (ImageView) findViewById(R.id.state_5_img);
        mLineLayout2 = (LinearLayout) findViewById(R.id.line_layout_2);
        mCancelTxt = (TextView) findViewById(R.id.cancel_txt);
        mConfirmTxt = (TextView) findViewById(R.id.confirm_txt);
        mStateTxt1.setOnClickListener(this);
        mStateTxt2.setOnClickListener(this);
        mStateTxt3.setOnClickListener(this);
        mStateTxt4.setOnClickListener(this);
        mStateTxt5.setOnClickListener(this);
        mCancelTxt.setOnClickListener(this);
        mConfirmTxt.setOnClickListener(this);
        if (mPageType == BillType.COST_AGREE.getValue()) {
            initItemWithCostAgree();
        } else if (mPageType == BillType.INVENTORY.getValue()) {
            initItemsWithInventory();
        } else if (mPageType == BillType.PRE_ORDER.getValue()) {
            initItemsWithPreOrder();
        } else {
            initCommonItems();
        }
    }

    /**
     * Shows the second row. The fifth option is "all" and starts highlighted.
     */
    private void initItemWithCostAgree() {
        mLineLayout2.setVisibility(View.VISIBLE);
        mStateTxt1.setText("未审核");
        mStateTxt2.setText("已审核");
        mStateTxt3.setText("已终止");
        mStateTxt4.setText("驳回");
        mStateTxt5.setText("全部");
        mStateTxt5.setBackgroundResource(R.drawable.shape_bg_filter_selected);
        mStateTxt5.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
        mStateSelectImg5.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the second row and the fourth and fifth options, leaving three options with "all"
     * third and highlighted.
     */
    private void initItemsWithInventory() {
        mLineLayout2.setVisibility(View.GONE);
        mStateTxt1.setText("盘点中");
        mStateTxt2.setText("盘点结束");
        mStateTxt3.setText("全部");
        mStateTxt4.setVisibility(View.GONE);
        mStateTxt5.setVisibility(View.GONE);
        mStateTxt3.setBackgroundResource(R.drawable.shape_bg_filter_selected);
        mStateTxt3.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
        mStateSelectImg3.setVisibility(View.VISIBLE);
        mStateSelectImg4.setVisibility(View.GONE);
        mStateSelectImg5.setVisibility(View.GONE);
    }

    private void initItemsWithPreOrder() {
        mLineLayout2.setVisibility(View.VISIBLE);
        mStateTxt1.setText("未审核");
        mStateTxt2.setText("已审核");
        mStateTxt3.setText("已终止");
        mStateTxt4.setText("终止单");
        mStateTxt5.setText("全部");
        mStateTxt5.setBackgroundResource(R.drawable.shape_bg_filter_selected);
        mStateTxt5.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
        mStateSelectImg5.setVisibility(View.VISIBLE);
    }

    private void initCommonItems() {
        mLineLayout2.setVisibility(View.GONE);
        mStateTxt1.setText("未审核");
        mStateTxt2.setText("已审核");
        mStateTxt3.setText("全部");
        mStateTxt4.setVisibility(View.GONE);
        mStateTxt5.setVisibility(View.GONE);
        mStateTxt3.setBackgroundResource(R.drawable.shape_bg_filter_selected);
        mStateTxt3.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
        mStateSelectImg3.setVisibility(View.VISIBLE);
        mStateSelectImg4.setVisibility(View.GONE);
        mStateSelectImg5.setVisibility(View.GONE);
    }

    /**
     * Call before show() to restore a choice. The value must be null or a numeric string, because
     * show() passes it to Integer.parseInt, which throws NumberFormatException for anything else.
     */
    public void setLastSelect(String billState) {
        mBillState = billState;
    }

    @Override
    public void show() {
        super.show();
        if (mBillState == null) {
            // With no earlier choice, the "all" option is highlighted: index 4 on the five-option
            // pages and index 2 on the others.
            updateUi(mPageType == BillType.COST_AGREE.getValue() || mPageType == BillType.PRE_ORDER.getValue() ? 4 : 2);
            return;
        }
        // A stored state is also the view index. For example, "1" highlights the second option.
        int index = Integer.parseInt(mBillState);
        updateUi(index);
    }

    /**
     * Each click updates mBillState right away, and only Confirm passes it to the callback. Cancel
     * therefore dismisses without a callback, but a choice made before cancelling stays stored in
     * this dialog instance.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.state_1_txt) {
            updateUi(0);
            if (mPageType == BillType.PRE_ORDER.getValue()) {
                mBillState = "0";
            } else if (mPageType == BillType.COST_AGREE.getValue()) {
                mBillState = "0";
            } else if (mPageType == BillType.INVENTORY.getValue()) {
                mBillState = "0";
            } else {
                mBillState = "0";
            }
        } else if (v.getId() == R.id.state_2_txt) {
            updateUi(1);
            if (mPageType == BillType.PRE_ORDER.getValue()) {
                mBillState = "1";
            } else if (mPageType == BillType.COST_AGREE.getValue()) {
                mBillState = "1";
            } else if (mPageType == BillType.INVENTORY.getValue()) {
                mBillState = "1";
            } else {
                mBillState = "1";
            }
        } else if (v.getId() == R.id.state_3_txt) {
            updateUi(2);
            if (mPageType == BillType.PRE_ORDER.getValue()) {
                mBillState = "2";
            } else if (mPageType == BillType.COST_AGREE.getValue()) {
                mBillState = "2";
            } else if (mPageType == BillType.INVENTORY.getValue()) {
                // On three-option pages the third option is "all", so the state becomes null
                // instead of "2".
                mBillState = null;
            } else {
                mBillState = null;
            }
        } else if (v.getId() == R.id.state_4_txt) {
            // Only the two five-option page types set a state here. On the other pages this view
            // is GONE.
            updateUi(3);
            if (mPageType == BillType.PRE_ORDER.getValue()) {
                mBillState = "3";
            } else if (mPageType == BillType.COST_AGREE.getValue()) {
                mBillState = "3";
            }
        } else if (v.getId() == R.id.state_5_txt) {
            updateUi(4);
            if (mPageType == BillType.PRE_ORDER.getValue()) {
                mBillState = null;
            } else if (mPageType == BillType.COST_AGREE.getValue()) {
                mBillState = null;
            }
        } else if (v.getId() == R.id.cancel_txt) {
            dismiss();
        } else if (v.getId() == R.id.confirm_txt) {
            if (mBillStateCallback != null) {
                mBillStateCallback.onBillStateChoose(mBillState);
            }
            dismiss();
        }
    }

    /**
     * Highlights exactly one option by background, text colour and check image, and resets the
     * other four. An index outside 0 to 4 leaves every option unhighlighted.
     */
    private void updateUi(int index) {
        mStateTxt1.setBackgroundResource(index == 0 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mStateTxt2.setBackgroundResource(index == 1 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mStateTxt3.setBackgroundResource(index == 2 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mStateTxt4.setBackgroundResource(index == 3 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mStateTxt5.setBackgroundResource(index == 4 ? R.drawable.shape_bg_filter_selected : R.drawable.shape_bg_filter_normal);
        mStateTxt1.setTextColor(ContextCompat.getColor(mContext, index == 0 ?  R.color.blueStatus : R.color.text_color_dark));
        mStateTxt2.setTextColor(ContextCompat.getColor(mContext, index == 1 ?  R.color.blueStatus : R.color.text_color_dark));
        mStateTxt3.setTextColor(ContextCompat.getColor(mContext, index == 2 ?  R.color.blueStatus : R.color.text_color_dark));
        mStateTxt4.setTextColor(ContextCompat.getColor(mContext, index == 3 ?  R.color.blueStatus : R.color.text_color_dark));
        mStateTxt5.setTextColor(ContextCompat.getColor(mContext, index == 4 ?  R.color.blueStatus : R.color.text_color_dark));
        mStateSelectImg1.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mStateSelectImg2.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        mStateSelectImg3.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        mStateSelectImg4.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        mStateSelectImg5.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the title, makes the window background transparent, dims what is behind, centres the
     * dialog and lets a touch outside close it.
     */
    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // get screen size
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a screen 1080 pixels wide gives a dialog 918 pixels wide. This runs on
        // attach because the window attributes are applied only then.
        params.width = (int) (d.widthPixels * 0.85f);       // make dialog 85% of screen width
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setBillStateCallback(OnBillStateCallback callback) {
        mBillStateCallback = callback;
    }

    public interface OnBillStateCallback {
        void onBillStateChoose(String billState);
    }
}
