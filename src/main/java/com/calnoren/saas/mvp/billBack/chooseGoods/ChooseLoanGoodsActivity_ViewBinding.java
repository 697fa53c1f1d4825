/*
 * Butter Knife binding for ChooseLoanGoodsActivity: it looks up each required view by id under a
 * root view, assigns it to the activity's fields, and attaches debouncing click listeners that
 * call the activity's @OnClick methods. It holds the activity and the clicked views until unbind,
 * which clears the fields, detaches every listener and may run only once.
 */
package com.calnoren.saas.mvp.billBack.chooseGoods;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.saas.R;
import com.calnoren.saas.view.EditTextWithDelay;

public class ChooseLoanGoodsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private ChooseLoanGoodsActivity target;

    /**
     * These views are kept only so unbind can remove the click listeners set on them.
     */
    private View clearClickView;
    private View checkAllClickView;
    private View confirmClickView;

    private View backClickView;
    private View searchClickView;

    @UiThread
    public ChooseLoanGoodsActivity_ViewBinding(ChooseLoanGoodsActivity chooseLoanGoodsActivity) {
        // Without an explicit root, views are searched under the window's decor view, so the
        // content layout must already be set.
        this(chooseLoanGoodsActivity, chooseLoanGoodsActivity.getWindow().getDecorView());
    }

    @UiThread
    public ChooseLoanGoodsActivity_ViewBinding(final ChooseLoanGoodsActivity chooseLoanGoodsActivity, View view) {
        this.target = chooseLoanGoodsActivity;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // quoted text names the field in that error.
        chooseLoanGoodsActivity.searchEdit = Utils.findRequiredViewAsType(view, R.id.search_input,
                "field 'searchEdit'", EditTextWithDelay.class);
        // Views with both a field and a click method are found first, then cast, so one lookup
        // serves both roles.
        View clearView = Utils.findRequiredView(view, R.id.clear_img,
                "field 'mClearView' and method 'onClearClick'");
        chooseLoanGoodsActivity.mClearView = Utils.castView(clearView, R.id.clear_img,
                "field 'mClearView'", ImageView.class);
        this.clearClickView = clearView;
        // DebouncingOnClickListener drops repeat clicks that arrive before the first one has been
        // handled, so a fast double tap runs onClearClick once.
        clearClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                chooseLoanGoodsActivity.onClearClick();
            }
        });
        chooseLoanGoodsActivity.mLoanBillTxt = Utils.findRequiredViewAsType(view, R.id.loan_bill_info_txt,
                "field 'mLoanBillTxt'", TextView.class);
        chooseLoanGoodsActivity.mGoodsView = Utils.findRequiredViewAsType(view, R.id.goods_list_view,
                "field 'mGoodsView'", RecyclerView.class);

        View mCheckAllRadioview = Utils.findRequiredView(view, R.id.check_all_radio,
                "field 'mCheckAllRadio' and method 'onCheckedChange'");
        chooseLoanGoodsActivity.mCheckAllRadio = Utils.castView(mCheckAllRadioview, R.id.check_all_radio,
                "field 'mCheckAllRadio'", CheckBox.class);
        checkAllClickView = mCheckAllRadioview;
        // A listener on a CheckBox runs after the box toggles itself, so onCheckedChange sees the
        // updated state.
        mCheckAllRadioview.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                chooseLoanGoodsActivity.onCheckedChange();
            }
        });

        View mConfirmTxtview = Utils.findRequiredView(view, R.id.action_confirm_txt,
                "field 'mConfirmTxt' and method 'onConfirmClick'");
        chooseLoanGoodsActivity.mConfirmTxt = Utils.castView(mConfirmTxtview, R.id.action_confirm_txt,
                "field 'mConfirmTxt'", TextView.class);
        confirmClickView = mConfirmTxtview;
        mConfirmTxtview.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                chooseLoanGoodsActivity.onConfirmClick();
            }
        });

        chooseLoanGoodsActivity.mEmptyView = Utils.findRequiredViewAsType(view, R.id.pub_empty_view,
                "field 'mEmptyView'", PubEmptyView.class);

        // The back and search buttons are bound only for clicks; the activity has no fields for
        // them.
        View navbar_back_btn_view = Utils.findRequiredView(view, R.id.navbar_back_btn, "method 'onBackClick'");
        this.backClickView = navbar_back_btn_view;
        navbar_back_btn_view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                chooseLoanGoodsActivity.onBackClick();
            }
        });

        View search_btn_view = Utils.findRequiredView(view, R.id.search_btn, "method 'onSearchClick'");
        this.searchClickView = search_btn_view;
        search_btn_view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                chooseLoanGoodsActivity.onSearchClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseLoanGoodsActivity chooseLoanGoodsActivity = this.target;
        // A second unbind fails here instead of dereferencing already-cleared views.
        if (chooseLoanGoodsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the binding no longer holds the activity even if a later
        // step throws.
        this.target = null;

        chooseLoanGoodsActivity.searchEdit = null;
        chooseLoanGoodsActivity.mClearView = null;
        chooseLoanGoodsActivity.mLoanBillTxt = null;
        chooseLoanGoodsActivity.mGoodsView = null;
        chooseLoanGoodsActivity.mCheckAllRadio = null;
        chooseLoanGoodsActivity.mConfirmTxt = null;
        chooseLoanGoodsActivity.mEmptyView = null;

        // Removing the listeners stops these views from keeping the activity reachable through the
        // anonymous listener classes.
        this.clearClickView.setOnClickListener(null);
        this.clearClickView = null;

        this.checkAllClickView.setOnClickListener(null);
        this.checkAllClickView = null;

        this.confirmClickView.setOnClickListener(null);
        this.confirmClickView = null;

        this.backClickView.setOnClickListener(null);
        this.backClickView = null;

        this.searchClickView.setOnClickListener(null);
        this.searchClickView = null;
    }
}
