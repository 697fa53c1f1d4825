/*
 * Connects a CloudBillActivity's view fields to views in its layout, sends clicks on nine of those
 * views to the activity's single onViewClicked method, and undoes all of this in unbind. The
 * two-argument constructor looks up each view under source by id, casts it to the field's declared
 * type and assigns it to target. Views that get a click listener are also stored in this object's
 * own fields so that unbind can detach their listeners later. The one-argument constructor
 * searches the window's decor view, so it only works once the activity's layout is in the window.
 * unbind may run once per binding: it clears target, and a second call throws
 * IllegalStateException.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.right.view.TextViewOnRight;
import com.calnoren.saas.view.dropdownmenu.DropDownMenu;

public class CloudBillActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled in. unbind sets this to null, and that null is how a
     * repeated unbind is detected.
     */
    private CloudBillActivity target;

    /**
     * Each of these nine fields holds a view that was given a click listener. They are kept only
     * so that unbind can remove those listeners, and they stay set until unbind runs.
     */
    private View view7f09040f;
    private View view7f09049d;
    private View view7f0904a1;
    private View view7f0907fa;
    private View view7f0907fc;
    private View view7f09068b;
    private View view7f090268;
    private View view7f09028c;
    private View view7f0900b7;


    @UiThread
    public CloudBillActivity_ViewBinding(CloudBillActivity target) {
        // Uses the decor view as the search root, so setContentView must already have been called
        // or the required lookups below will fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CloudBillActivity_ViewBinding(final CloudBillActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if source has no view with that id or the view is not an
        // instance of the given class. The quoted text names the field in that error.
        target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
        target.mDropDownMenu = Utils.findRequiredViewAsType(source, R.id.drop_menu, "field 'mDropDownMenu'", DropDownMenu.class);
        // Clickable views are found as a plain View first and then cast, so the error text can
        // name both the field and the handler method if the lookup fails.
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'mNavbarBackBtn' and method 'onViewClicked'");
        target.mNavbarBackBtn = Utils.castView(view, R.id.navbar_back_btn, "field 'mNavbarBackBtn'", TextView.class);
        view7f09040f = view;
        // The debouncing listener drops a rapid repeat click before it reaches doClick, so a quick
        // double tap triggers onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All nine listeners call the same method, so the activity must tell the views
                // apart by p0's id.
                target.onViewClicked(p0);
            }
        });
        target.mNavbarTitleText = Utils.findRequiredViewAsType(source, R.id.navbar_title_text, "field 'mNavbarTitleText'", TextView.class);
        target.mNavbarTitleTextSmall = Utils.findRequiredViewAsType(source, R.id.navbar_title_text_small, "field 'mNavbarTitleTextSmall'", TextView.class);
        target.mNavbarRightBtn = Utils.findRequiredViewAsType(source, R.id.navbar_right_btn, "field 'mNavbarRightBtn'", TextViewOnRight.class);
        target.mNavbarRightMore = Utils.findRequiredViewAsType(source, R.id.navbar_right_more, "field 'mNavbarRightMore'", ImageButton.class);
        target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scrollView, "field 'mNestedScrollView'", NestedScrollView.class);
        view = Utils.findRequiredView(source, R.id.rb_deal_time, "field 'mRbDealTime' and method 'onViewClicked'");
        target.mRbDealTime = Utils.castView(view, R.id.rb_deal_time, "field 'mRbDealTime'", RadioButton.class);
        view7f09049d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_send_time, "field 'mRbSendTime' and method 'onViewClicked'");
        target.mRbSendTime = Utils.castView(view, R.id.rb_send_time, "field 'mRbSendTime'", RadioButton.class);
        view7f0904a1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_time_end, "field 'mTvTimeEnd' and method 'onViewClicked'");
        target.mTvTimeEnd = Utils.castView(view, R.id.tv_time_end, "field 'mTvTimeEnd'", TextView.class);
        view7f0907fa = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_time_start, "field 'mTvTimeStart' and method 'onViewClicked'");
        target.mTvTimeStart = Utils.castView(view, R.id.tv_time_start, "field 'mTvTimeStart'", TextView.class);
        view7f0907fc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_customer, "field 'mTvCustomer' and method 'onViewClicked'");
        target.mTvCustomer = Utils.castView(view, R.id.tv_customer, "field 'mTvCustomer'", TextView.class);
        view7f09068b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_clear_customer, "field 'mIvClearCustomer' and method 'onViewClicked'");
        target.mIvClearCustomer = Utils.castView(view, R.id.iv_clear_customer, "field 'mIvClearCustomer'", ImageView.class);
        view7f090268 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mLlSeleCoustom = Utils.findRequiredViewAsType(source, R.id.ll_sele_coustom, "field 'mLlSeleCoustom'", LinearLayout.class);
        target.mRlSelectCustom = Utils.findRequiredViewAsType(source, R.id.rl_select_custom, "field 'mRlSelectCustom'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'mIvSearch' and method 'onViewClicked'");
        target.mIvSearch = Utils.castView(view, R.id.iv_search, "field 'mIvSearch'", ImageView.class);
        view7f09028c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mSwipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'mSwipyrefreshlayout'", SwipyRefreshLayout.class);
        target.mRvBills = Utils.findRequiredViewAsType(source, R.id.rv_bills, "field 'mRvBills'", RecyclerView.class);
        // The field mCbAll is bound to id rb_all and cast to CheckBox. If the layout view with
        // that id is not a CheckBox, binding fails here when the screen opens.
        target.mCbAll = Utils.findRequiredViewAsType(source, R.id.rb_all, "field 'mCbAll'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.btn_send, "field 'mBtnSend' and method 'onViewClicked'");
        target.mBtnSend = Utils.castView(view, R.id.btn_send, "field 'mBtnSend'", Button.class);
        view7f0900b7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The last lookup. Every field on target is set by the end of the constructor, or the
        // constructor has thrown.
        target.mLlBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'mLlBottom'", LinearLayout.class);
    }

    /**
     * Subclasses that override unbind must call this implementation, or the target fields and
     * click listeners stay in place.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copying target to a local lets the field be cleared straight away while the old activity
        // can still be reached to null its views.
        CloudBillActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references means the activity no longer holds its views after unbind;
        // using any of these fields afterwards yields null.
        target.mRlRoot = null;
        target.mDropDownMenu = null;
        target.mNavbarBackBtn = null;
        target.mNavbarTitleText = null;
        target.mNavbarTitleTextSmall = null;
        target.mNavbarRightBtn = null;
        target.mNavbarRightMore = null;
        target.mNestedScrollView = null;
        target.mRbDealTime = null;
        target.mRbSendTime = null;
        target.mTvTimeEnd = null;
        target.mTvTimeStart = null;
        target.mTvCustomer = null;
        target.mIvClearCustomer = null;
        target.mLlSeleCoustom = null;
        target.mRlSelectCustom = null;
        target.mIvSearch = null;
        target.mSwipyrefreshlayout = null;
        target.mRvBills = null;
        target.mCbAll = null;
        target.mBtnSend = null;
        target.mLlBottom = null;

        // Each anonymous listener captures target, so it is detached before the reference is
        // dropped. Otherwise the views would keep the activity reachable.
        view7f09040f.setOnClickListener(null);
        view7f09040f = null;
        view7f09049d.setOnClickListener(null);
        view7f09049d = null;
        view7f0904a1.setOnClickListener(null);
        view7f0904a1 = null;
        view7f0907fa.setOnClickListener(null);
        view7f0907fa = null;
        view7f0907fc.setOnClickListener(null);
        view7f0907fc = null;
        view7f09068b.setOnClickListener(null);
        view7f09068b = null;
        view7f090268.setOnClickListener(null);
        view7f090268 = null;
        view7f09028c.setOnClickListener(null);
        view7f09028c = null;
        view7f0900b7.setOnClickListener(null);
        view7f0900b7 = null;
    }
}
