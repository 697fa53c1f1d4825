/*
 * Links SelectCustomerFragment's six view fields and four click handlers to views under the root
 * view passed in by the fragment, and reverses every link in unbind. Because this class has no
 * decor-view constructor, the caller must supply the inflated root.
 */
package com.calnoren.saas.mvp.choosecustomer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.view.EditTextWithDelay;

/**
 * 选择客户
 */
public class SelectCustomerFragment_ViewBinding implements Unbinder {
    private SelectCustomerFragment target;

    private View view2131297904;
    private View view2131297153;
    private View view2131297057;
    private View view2131297131;

    @UiThread
    public SelectCustomerFragment_ViewBinding(final SelectCustomerFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails immediately when the id is missing from the layout.
        target.tvCustomer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tvCustomer'", EditTextWithDelay.class);
        target.tvSelectArea = Utils.findRequiredViewAsType(source, R.id.tv_selectarea, "field 'tvSelectArea'", TextView.class);
        // The channel label field is bound to the tv_selecttime view, so the chosen channel name
        // appears there.
        target.tv_select_channel = Utils.findRequiredViewAsType(source, R.id.tv_selecttime, "field 'tv_select_channel'", TextView.class);
        target.tv_select_worker = Utils.findRequiredViewAsType(source, R.id.tv_select_worker, "field 'tv_select_worker'", TextView.class);
        // One lookup serves both the tv_confirm field and its click handler.
        view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tv_confirm' and method 'onConfirmClick'");
        target.tv_confirm = Utils.castView(view, R.id.tv_confirm, "field 'tv_confirm'", TextView.class);
        view2131297904 = view;
        // Debouncing drops rapid repeat taps; the fragment adds its own fast-double-click check on
        // top.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
        target.second_ll = Utils.findRequiredViewAsType(source, R.id.second_ll, "field 'second_ll'", LinearLayout.class);
        // The whole area row opens the area dialog, not just the text view inside it.
        view = Utils.findRequiredView(source, R.id.ll_selectarea, "method 'onAreaClick'");
        view2131297153 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAreaClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_channel1, "method 'onChannelClick'");
        view2131297057 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChannelClick();
            }
        });
        // The route row starts SelectChannelActivity in route mode through onWorkClick.
        view = Utils.findRequiredView(source, R.id.ll_route, "method 'onWorkClick'");
        view2131297131 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWorkClick();
            }
        });
    }

    /**
     * May run only once; it nulls the fragment's view fields and removes the four listeners so
     * neither side keeps the other's views after unbinding.
     */
    @Override
    @CallSuper
    public void unbind() {
        SelectCustomerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCustomer = null;
        target.tvSelectArea = null;
        target.tv_select_channel = null;
        target.tv_select_worker = null;
        target.tv_confirm = null;
        target.second_ll = null;

        // Each stored view has its listener cleared before the reference is dropped.
        view2131297904.setOnClickListener(null);
        view2131297904 = null;
        view2131297153.setOnClickListener(null);
        view2131297153 = null;
        view2131297057.setOnClickListener(null);
        view2131297057 = null;
        view2131297131.setOnClickListener(null);
        view2131297131 = null;
    }
}
