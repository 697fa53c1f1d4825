/*
 * A centered, untitled dialog where the user types a bill number and confirms it to a registered
 * callback. The constructor sets up the window before it sets the layout. Each edit is copied into
 * mBillNo by afterTextChanged. setLastSelect can preset mBillNo, and show() copies it back into
 * the input. onAttachedToWindow then sizes the window to 85% of the screen width.
 */
package com.calnoren.saas.billsummary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;

public class BillNoSearchDialog extends Dialog implements View.OnClickListener, TextWatcher {
    private EditText mBillNoInput;
    /**
     * Holds the latest bill number. Typing and setLastSelect both write it, and confirm sends it.
     * It starts empty, so the first show() displays an empty box.
     */
    private String mBillNo = "";
    private Context mContext;
    private OnBillNoCallback mBillNoCallback;

    public BillNoSearchDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
        // setDialogTheme must run first because requestWindowFeature has to come before
        // setContentView in initDialog.
        setDialogTheme();
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_bill_no_search);
        mBillNoInput = findViewById(R.id.bill_no_input);
        mBillNoInput.addTextChangedListener(this);
        TextView mCancelTxt = findViewById(R.id.cancel_txt);
        TextView mConfirmTxt = findViewById(R.id.confirm_txt);
        mCancelTxt.setOnClickListener(this);
        mConfirmTxt.setOnClickListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Copies the text after every change, so confirming sends exactly what the box holds,
        // including an empty string.
        mBillNo = s.toString();
    }

    /**
     * Takes effect only on the next show(), which writes this value into the input.
     */
    public void setLastSelect(String billNo) {
        mBillNo = billNo;
    }

    @Override
    public void show() {
        super.show();
        // Setting the text fires afterTextChanged, which writes the same value back into mBillNo,
        // so the field and the box agree before the user types.
        if (StringUtils.isNotEmpty(mBillNo)) {
            mBillNoInput.setText(mBillNo);
        } else {
            mBillNoInput.setText("");
        }
        mBillNoInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_txt) {
            dismiss();
        } else if (v.getId() == R.id.confirm_txt) {
            if (mBillNoCallback != null) {
                // The callback can receive an empty string. With no callback set, confirm only
                // closes the dialog.
                mBillNoCallback.onBillNoChoose(mBillNo);
            }
            dismiss();
        }
    }

    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour value 0 is fully transparent, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Closing by an outside tap does not call the callback.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // For example, a screen 1080 pixels wide gives a dialog 918 pixels wide, while the height
        // follows the content.
        attributes.width = (int) (dm.widthPixels * 0.85f);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    public void setBillNoCallback(OnBillNoCallback callback) {
        mBillNoCallback = callback;
    }

    public interface OnBillNoCallback {
        void onBillNoChoose(String billNo);
    }
}
