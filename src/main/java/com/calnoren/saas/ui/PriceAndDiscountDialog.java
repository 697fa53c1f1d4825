/*
 * Edits a goods line's price and discount against an optional guide price, then hands the result
 * back through a callback. The constructor sets the window theme, inflates and fills the views,
 * and wires listeners. show() posts run(), which focuses the starting edit box and opens the
 * keyboard. Typing a price sets discount = price / guide price, and typing a discount sets price =
 * guide price × discount. The discount is shown ten times larger, so 0.85 appears as 8.5.
 * Confirming, by the button or the keyboard's Done action, rounds the price and sends price,
 * discount and unit id to the callback before dismissing.
 */
package com.calnoren.saas.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.KeyboardUtils;
import com.calnoren.common.base.BaseDialog;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.common.widget.DecimalTextInputWatcher;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;

public class PriceAndDiscountDialog extends BaseDialog implements TextView.OnEditorActionListener, Runnable {
    private BaseActivity mContext;
    private View mBgView;
    private TextView mGoodsNameTxt;
    private TextView mUnitNameTxt;
    private EditText mPriceEdit;
    private TextView mGuidePriceTxt;
    private EditText mDiscountEdit;
    private TextView mConfirmBtn;

    private String mUnitName; // 制单位名称
    private String mGoodsName; // 商品名称
    private String mUnitId; // 选中单位ID
    private Double mGuidePrice; // 指导价
    private Double mPrice; // 输入的价格
    /**
     * Stored as a fraction of the guide price (0.85), unlike the box, which shows it multiplied by
     * 10 (8.5).
     */
    private Double mDiscount; // 折扣率
    private int mKeyBoardHeight = 0;
    /**
     * The box that run() focuses when the dialog opens; it is null when neither box may be edited.
     */
    private EditText mCurrentFocusEdit;
    /**
     * A return line allows editing even when the company config forbids changing prices.
     */
    private boolean isReturn;

    public PriceAndDiscountDialog(@NonNull BaseActivity activity, Double guidePrice, Double price, String unitId, String unitName, String goodsName, boolean isReturn) {
        super(activity);
        this.mContext = activity;
        this.mUnitName = unitName;
        this.mGoodsName = goodsName;
        this.mUnitId = unitId;
        this.mGuidePrice = guidePrice;
        this.mPrice = price;
        // A discount is derived only from a positive guide price, which avoids dividing by zero;
        // for example, price 8.5 with guide 10 gives 0.85.
        if (mGuidePrice != null && mGuidePrice > 0.0 && mPrice != null) {
            mDiscount = mPrice / mGuidePrice;
        }
        this.isReturn = isReturn;
        // The theme runs before initView because requestWindowFeature must be called before
        // setContentView.
        this.setDialogTheme();
        this.initView();
        this.initListener();
    }

    private void initView() {
        setContentView(R.layout.dialog_price_and_discount);
        mBgView = findViewById(R.id.bg_view);
        mGoodsNameTxt = findViewById(R.id.goods_name_txt);
        mUnitNameTxt = findViewById(R.id.unit_name_txt);
        mPriceEdit = findViewById(R.id.after_discount_price_edit);
        mGuidePriceTxt = findViewById(R.id.guide_price_txt);
        mDiscountEdit = findViewById(R.id.discount_edit);
        mConfirmBtn = findViewById(R.id.confirm_btn);

        mUnitNameTxt.setText(mContext.getString(R.string.price_and_discount_unit_name, mUnitName));
        mGoodsNameTxt.setText(mGoodsName);

        boolean modifyPrice = AppCache.getInstance().getCompanyConfig().isSupportModifyPrice();
        // Discount becomes editable only with a guide price, because without one no price can be
        // derived from it.
        if (modifyPrice || isReturn) {
            ViewUtils.setEditTextReadOnly(mPriceEdit, false);
            if (hasGuidePrice()) {
                ViewUtils.setEditTextReadOnly(mDiscountEdit, false);
                mCurrentFocusEdit = mDiscountEdit;
            } else {
                ViewUtils.setEditTextReadOnly(mDiscountEdit, true);
                mCurrentFocusEdit = mPriceEdit;
            }
        } else {
            ViewUtils.setEditTextReadOnly(mDiscountEdit, true);
            ViewUtils.setEditTextReadOnly(mPriceEdit, true);
            mCurrentFocusEdit = null;
        }
        if (hasGuidePrice()) {
            ViewUtils.showEditTextWithFormat(mGuidePriceTxt, mGuidePrice);
        } else {
            // Without a guide price, both the guide price and the discount show "--" and no
            // discount is computed.
            mGuidePriceTxt.setText("--");
            mDiscountEdit.setText("--");
        }
        if (mPrice == null) {
            mPriceEdit.setText("");
        } else {
            ViewUtils.showEditTextWithFormat(mPriceEdit, mPrice);
        }
        if (mDiscount != null) {
            // The box that will take focus first gets the plain format, and the other gets the
            // two-decimal variant, matching what the focus listener does later.
            if (mCurrentFocusEdit == mDiscountEdit) {
                ViewUtils.showEditTextWithFormat(mDiscountEdit, mDiscount * 10);
            } else {
                ViewUtils.showEditTextWithFormat2Point(mDiscountEdit, mDiscount * 10);
            }
        }
    }

    private void initListener() {
        mPriceEdit.setOnEditorActionListener(this);
        mDiscountEdit.setOnEditorActionListener(this);
        // Each watcher acts only while its own box has focus, so the setText calls in
        // onPriceChange and onDiscountChange do not start a loop between the two boxes.
        mPriceEdit.addTextChangedListener(new DecimalTextInputWatcher(mPriceEdit, 8, 4) {
            @Override
            public void afterTextChanged(Editable input) {
                super.afterTextChanged(input);
                if (mPriceEdit.isFocused()) {
                    onPriceChange(input.toString());
                }
            }
        });
        mDiscountEdit.addTextChangedListener(new DecimalTextInputWatcher(mDiscountEdit, 8, 4) {
            @Override
            public void afterTextChanged(Editable input) {
                super.afterTextChanged(input);
                if (mDiscountEdit.isFocused()) {
                    onDiscountChange(input.toString());
                }
            }
        });
        mPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
            }
        });
        mDiscountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // On focus change the box is rewritten from the stored fraction: the plain format
                // while editing, the two-decimal format after leaving.
                String discountStr = mDiscount == null ? "" : String.valueOf(mDiscount);
                if (isFocus) {
                    if (!StringUtils.isEmpty(discountStr)) {
                        ViewUtils.showEditTextWithFormat(mDiscountEdit, mDiscount * 10);
                    }
                } else {
                    if (!StringUtils.isEmpty(discountStr)) {
                        ViewUtils.showEditTextWithFormat2Point(mDiscountEdit, mDiscount * 10);
                    }
                }
            }
        });
        mBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the background closes the dialog without calling the callback, so the
                // edits are dropped.
                dismissAndCloseKeyboard();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmPrice();
            }
        });
    }

    private void onConfirmPrice() {
        // When the rounded text fails to parse, the unrounded price is kept and still passed on.
        if (mPrice != null) {
            try {
                mPrice = Double.parseDouble(Utils.formatMoneyByCutZero_4Decimal(mPrice));
            } catch (NumberFormatException e) {
                Log.e("PriceAndDiscountDialog", "error = " + e.getMessage());
            }
        }
        // Price may be null after the box was cleared, and discount is null when there is no guide
        // price.
        if (mPriceAndDiscountCallback != null) {
            mPriceAndDiscountCallback.onPriceAndDiscountCallback(mPrice, mDiscount, mUnitId);
        }
        dismissAndCloseKeyboard();
    }

    private void onPriceChange(String priceInput) {
        Log.e("onPriceChange priceInput="+priceInput);
        // With a guide price, clearing the price also clears the discount; without one, the
        // discount box keeps showing "--".
        if (StringUtils.isEmpty(priceInput)) {
            mPrice = null;
            if (hasGuidePrice()) {
                mDiscount = null;
                mDiscountEdit.setText("");
            }
        } else {
            mPrice = NumberUtils.parseDouble(priceInput);
            if (hasGuidePrice()) {
                // Example: input 7.5 with guide 10 gives 0.75, which the discount box shows as
                // 7.5.
                mDiscount = mPrice / mGuidePrice;
                if (mDiscountEdit.isFocused()) {
                    ViewUtils.showEditTextWithFormat(mDiscountEdit, mDiscount * 10);
                } else {
                    ViewUtils.showEditTextWithFormat2Point(mDiscountEdit, mDiscount * 10);
                }
            }
        }
    }

    private void onDiscountChange(String discountInput) {
        // Clearing the discount also clears the price, so the confirm step never returns a stale
        // price.
        if (StringUtils.isEmpty(discountInput)) {
            mPrice = null;
            mDiscount = null;
            mPriceEdit.setText("");
        } else {
            if (hasGuidePrice()) {
                // The typed value is divided by 10: input 8 gives 0.8, and with guide 25 the price
                // becomes 20.
                mDiscount = NumberUtils.parseDouble(discountInput) / 10;
                mPrice = mGuidePrice * mDiscount;
                ViewUtils.showEditTextWithFormat(mPriceEdit, mPrice);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done from either box confirms the same way as the button and consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onConfirmPrice();
            return true;
        }
        return false;
    }

    /**
     * 关闭对话框，并关闭键盘
     */
    private void dismissAndCloseKeyboard() {
        // The keyboard is hidden from whichever box holds focus before dismissing.
        if (mPriceEdit.isFocused()) {
            KeyBoardUtils.closeKeybord(mPriceEdit, this.getContext());
        } else if (mDiscountEdit.isFocused()) {
            KeyBoardUtils.closeKeybord(mDiscountEdit, this.getContext());
        }
        this.dismiss();
    }

    @Override
    public void run() {
        boolean modifyPrice = AppCache.getInstance().getCompanyConfig().isSupportModifyPrice();
        // The same editability check as initView returns early when both boxes are read-only.
        if (!modifyPrice && !isReturn) {
            return;
        }
        if (mCurrentFocusEdit == null) {
            return;
        }
        ViewUtils.focusEditText(mCurrentFocusEdit);
        mCurrentFocusEdit.selectAll();
        KeyBoardUtils.openKeybord(mCurrentFocusEdit, this.getContext());
        // After 300 ms the keyboard is requested again if it is still hidden, which covers a first
        // request that did not show it.
        mCurrentFocusEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean keyboardVisible = KeyboardUtils.isSoftInputVisible(mContext);
                if (!keyboardVisible) {
                    KeyBoardUtils.openKeybord(mCurrentFocusEdit, PriceAndDiscountDialog.this.getContext());
                }
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing but log, so the dialog closes only by confirming or by tapping outside
        // or on the background.
        Log.d("折扣弹窗不可返回，必须选择后通过“确定”键返回");
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            // run() is posted to the decor view so focus and the keyboard are requested only after
            // the shown window has been laid out.
            getWindow().getDecorView().post(this);
        }
    }

    private void setDialogTheme() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The theme makes the window transparent and dims what lies behind it. With
            // ADJUST_PAN, the window slides up for the keyboard instead of being resized.
            this.setCanceledOnTouchOutside(true);
            this.getWindow().setGravity(Gravity.CENTER);
            this.getWindow().setWindowAnimations(R.style.dialog_anim_from_bottom);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getContext().getResources().getDisplayMetrics();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A full-screen window lets the layout, including the background view that dismisses on
        // tap, cover the whole screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 是否有指导价
     */
    private boolean hasGuidePrice() {
        // A guide price of null, zero or less counts as no guide price.
        return mGuidePrice != null && mGuidePrice > 0.0;
    }

    /**
     * The callback is optional; when it is unset, confirming only dismisses the dialog.
     */
    private PriceAndDiscountCallback mPriceAndDiscountCallback;

    public void setPriceAndDiscountCallback(PriceAndDiscountCallback callback) {
        this.mPriceAndDiscountCallback = callback;
    }

    public interface PriceAndDiscountCallback {
        /**
         * The discount passed here is the fraction (0.85), not the ten-times value shown in the
         * box.
         */
        void onPriceAndDiscountCallback(Double price, Double discount, String unitId);
    }
}
