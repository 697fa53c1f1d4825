/*
 * Generated ButterKnife binding for CustomerAuthActivity. It looks up five required views from the
 * decor view, or from a given root, and stores them on the activity. It wires the back, agree and
 * deny views to onViewClicked, each through a DebouncingOnClickListener. Those three views are
 * also kept in fields of their own. unbind can then clear the activity's fields and detach the
 * listeners. unbind works only once, because the stored target is nulled on the first call.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CustomerAuthActivity_ViewBinding implements Unbinder {
    private CustomerAuthActivity target;

    /**
     * Kept only so unbind can remove the click listeners it set.
     */
    private View navbarBackBtnView;
    private View agreeView;
    private View denyView;

    @UiThread
    public CustomerAuthActivity_ViewBinding(CustomerAuthActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CustomerAuthActivity_ViewBinding(final CustomerAuthActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the id is not in the layout.
        // castView then checks the view's type separately.
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'mNavbarBackBtn' and method 'onViewClicked'");
        target.mNavbarBackBtn = Utils.castView(view, R.id.navbar_back_btn, "field 'mNavbarBackBtn'", TextView.class);
        navbarBackBtnView = view;
        // ButterKnife's debouncing listener drops further clicks until it re-enables itself on the
        // main thread. A fast double tap therefore reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The title is bound as a field only and gets no click handling.
        target.mNavbarTitleText = Utils.findRequiredViewAsType(source, R.id.navbar_title_text, "field 'mNavbarTitleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_agree, "field 'mTvAgree' and method 'onViewClicked'");
        target.mTvAgree = Utils.castView(view, R.id.tv_agree, "field 'mTvAgree'", TextView.class);
        agreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_deny, "field 'mTvDeny' and method 'onViewClicked'");
        target.mTvDeny = Utils.castView(view, R.id.tv_deny, "field 'mTvDeny'", TextView.class);
        denyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mShopList = Utils.findRequiredViewAsType(source, R.id.shop_list, "field 'mShopList'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomerAuthActivity target = this.target;
        // The check runs before target is nulled, so a repeat unbind always throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNavbarBackBtn = null;
        target.mNavbarTitleText = null;
        target.mTvAgree = null;
        target.mTvDeny = null;
        target.mShopList = null;

        // The anonymous listeners hold the activity, so removing them drops those references along
        // with the fields.
        navbarBackBtnView.setOnClickListener(null);
        navbarBackBtnView = null;
        agreeView.setOnClickListener(null);
        agreeView = null;
        denyView.setOnClickListener(null);
        denyView = null;
    }
}
