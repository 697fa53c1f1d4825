/*
 * Wires the goods list screen's views into a GoodsFilesActivity and routes their events to its
 * methods. The constructor looks up each required view under a root (the decor view in the
 * one-argument form), fills the activity's bound fields, and attaches click or focus listeners
 * that call selectBrand, onSearch and scanBarCode. Views given a listener are kept here so unbind
 * can detach them, and unbind may run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class GoodsFilesActivity_ViewBinding implements Unbinder {
    private GoodsFilesActivity target;

    private View view7f090382;
    private View view7f0906c0;
    private View view7f09028d;
    private View view7f09025f;

    @UiThread
    public GoodsFilesActivity_ViewBinding(GoodsFilesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GoodsFilesActivity_ViewBinding(final GoodsFilesActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_selectbrand, "field 'selectBrand' and method 'selectBrand'");
        target.selectBrand = view;
        view7f090382 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectBrand();
            }
        });
        target.tvSelectBrand = Utils.findRequiredViewAsType(source, R.id.tv_selectbrand, "field 'tvSelectBrand'", TextView.class);
        // tvGoods is both a field and a focus trigger; the listener ignores the focus flag, so
        // onSearch runs whenever the field gains or loses focus.
        view = Utils.findRequiredView(source, R.id.tv_goods, "field 'tvGoods' and method 'onSearch'");
        target.tvGoods = Utils.castView(view, R.id.tv_goods, "field 'tvGoods'", EditText.class);
        view7f0906c0 = view;

        view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onSearch();
            }
        });
        target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
        // The search icon and the barcode icon are bound only to methods, so the activity gets no
        // field for them and only this object keeps those views.
        view = Utils.findRequiredView(source, R.id.iv_searchButton, "method 'onSearch'");
        view7f09028d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_barcode, "method 'scanBarCode'");
        view7f09025f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scanBarCode();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        GoodsFilesActivity target = this.target;
        // A second call throws here, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectBrand = null;
        target.tvSelectBrand = null;
        target.tvGoods = null;
        target.swipyrefreshlayout = null;

        // Removing the listeners drops the anonymous objects that capture target, so the views no
        // longer lead back to the activity.
        view7f090382.setOnClickListener(null);
        view7f090382 = null;
        view7f0906c0.setOnFocusChangeListener(null);
        view7f0906c0 = null;
        view7f09028d.setOnClickListener(null);
        view7f09028d = null;
        view7f09025f.setOnClickListener(null);
        view7f09025f = null;

    }
}
