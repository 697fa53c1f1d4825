/*
 * Binds the views of CustomerVisitActivity's layout to its fields and routes taps to its handler
 * methods, under Butterknife's Unbinder contract. The constructor looks up each view by id;
 * Butterknife's Utils throws if an id is missing or a view has the wrong type, so a layout change
 * must keep these ids and types. The six clickable views are also kept here, so that unbind can
 * detach their listeners. unbind clears every field it set and those listeners, and may be called
 * only once.
 */
package com.calnoren.saas.mvp.visit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CustomerVisitActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which then serves as the record that bindings were cleared.
     */
    private CustomerVisitActivity target;

    /**
     * Kept only so unbind can remove the click listeners; these views need not be target fields.
     */
    private View remarkView;
    private View headPicLayoutView;
    private View addStorePicView;
    private View signInLayoutView;
    private View signOutLayoutView;
    private View navbarBackBtnView;

    /**
     * Uses the window's decor view as the root, so any id in the activity's window can be found.
     */
    @UiThread
    public CustomerVisitActivity_ViewBinding(CustomerVisitActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CustomerVisitActivity_ViewBinding(final CustomerVisitActivity target, View source) {
        this.target = target;

        View view;
        target.mContentView = Utils.findRequiredView(source, R.id.content_view, "field 'mContentView'");

        // One view is both a field and a click source, so it is found untyped first and then cast
        // with a type check.
        view = Utils.findRequiredView(source, R.id.tv_remark, "field 'mRemarkEdit' and method 'onAddRemarkClick'");
        target.mRemarkEdit = Utils.castView(view, R.id.tv_remark, "field 'mRemarkEdit'", TextView.class);
        remarkView = view;
        // DebouncingOnClickListener ignores further taps until the main thread has handled the
        // current one, so a double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddRemarkClick();
            }
        });

        target.mNoRemarkText = Utils.findRequiredViewAsType(source, R.id.no_remark_txt, "field 'mNoRemarkText'", TextView.class);
        target.mCustomerNameText = Utils.findRequiredViewAsType(source, R.id.customer_name, "field 'mCustomerNameText'", TextView.class);
        target.mBtnViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mBtnViewPager'", ViewPager.class);
        target.visitBtnLayout = Utils.findRequiredViewAsType(source, R.id.visit_btn_layout, "field 'visitBtnLayout'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.head_pic_layout, "field 'mHeadPicLayout' and method 'onHeadPicClick'");
        target.mHeadPicLayout = Utils.castView(view, R.id.head_pic_layout, "field 'mHeadPicLayout'", LinearLayout.class);
        headPicLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHeadPicClick();
            }
        });

        target.mHeadImage = Utils.findRequiredViewAsType(source, R.id.head_img_pic, "field 'mHeadImage'", ImageView.class);
        target.mTakePic = Utils.findRequiredViewAsType(source, R.id.take_pic, "field 'mTakePic'", TextView.class);
        // Bound as a plain View, so no type check applies to this id.
        target.tv_history_record = Utils.findRequiredView(source, R.id.tv_history_record, "field 'tv_history_record'");

        view = Utils.findRequiredView(source, R.id.add_store_pic, "field 'addStorePic' and method 'onAddPicClick'");
        target.addStorePic = Utils.castView(view, R.id.add_store_pic, "field 'addStorePic'", ImageView.class);
        addStorePicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddPicClick();
            }
        });

        // Also bound untyped; any view class with this id is accepted.
        target.scrollview = Utils.findRequiredView(source, R.id.nested_scrollView, "field 'scrollview'");
        target.mNoPicText = Utils.findRequiredViewAsType(source, R.id.no_pic_txt, "field 'mNoPicText'", TextView.class);
        target.mStorePicLayout = Utils.findRequiredViewAsType(source, R.id.store_pic_layout, "field 'mStorePicLayout'", LinearLayout.class);
        target.mVisitResultTxt = Utils.findRequiredViewAsType(source, R.id.no_visit_result, "field 'mVisitResultTxt'", TextView.class);
        target.mGroupPickCountTxt = Utils.findRequiredViewAsType(source, R.id.group_pic_count_txt, "field 'mGroupPickCountTxt'", TextView.class);
        target.mNormaPicRecyclerView = Utils.findRequiredViewAsType(source, R.id.pic_list, "field 'mNormaPicRecyclerView'", RecyclerView.class);
        target.mGroupPicRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_pic_recycler_view, "field 'mGroupPicRecyclerView'", RecyclerView.class);
        target.mVisitResultList = Utils.findRequiredViewAsType(source, R.id.visit_result_list, "field 'mVisitResultList'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.visit_layout, "field 'mSignInLayout' and method 'onSignInClick'");
        target.mSignInLayout = Utils.castView(view, R.id.visit_layout, "field 'mSignInLayout'", LinearLayout.class);
        signInLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSignInClick();
            }
        });

        target.mSignInText = Utils.findRequiredViewAsType(source, R.id.sign_in_txt, "field 'mSignInText'", TextView.class);
        target.mSignInDateText = Utils.findRequiredViewAsType(source, R.id.visit_date, "field 'mSignInDateText'", TextView.class);

        view = Utils.findRequiredView(source, R.id.sign_out_layout, "field 'mSignOutLayout' and method 'onSignOutClick'");
        target.mSignOutLayout = Utils.castView(view, R.id.sign_out_layout, "field 'mSignOutLayout'", LinearLayout.class);
        signOutLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSignOutClick();
            }
        });

        target.mSignOutText = Utils.findRequiredViewAsType(source, R.id.sign_out_txt, "field 'mSignOutText'", TextView.class);
        target.mSignOutDateText = Utils.findRequiredViewAsType(source, R.id.sign_out_date, "field 'mSignOutDateText'", TextView.class);
        target.mSignOutManText = Utils.findRequiredViewAsType(source, R.id.tv_signout_man, "field 'mSignOutManText'", TextView.class);

        // The back button is bound only to goBack and has no field on the target.
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'goBack'");
        navbarBackBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
    }

    /**
     * Subclasses that override this must call super, or the target's fields and listeners stay
     * set.
     */
    @Override
    @CallSuper
    public void unbind() {
        CustomerVisitActivity target = this.target;
        // A second unbind throws instead of failing later on the nulled view references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field the constructor set, so the activity holds no views after unbinding.
        target.mContentView = null;
        target.mRemarkEdit = null;
        target.mNoRemarkText = null;
        target.mCustomerNameText = null;
        target.mBtnViewPager = null;
        target.visitBtnLayout = null;
        target.mHeadPicLayout = null;
        target.mHeadImage = null;
        target.mTakePic = null;
        target.tv_history_record = null;
        target.addStorePic = null;
        target.scrollview = null;
        target.mNoPicText = null;
        target.mStorePicLayout = null;
        target.mVisitResultTxt = null;
        target.mGroupPickCountTxt = null;
        target.mNormaPicRecyclerView = null;
        target.mGroupPicRecyclerView = null;
        target.mVisitResultList = null;
        target.mSignInLayout = null;
        target.mSignInText = null;
        target.mSignInDateText = null;
        target.mSignOutLayout = null;
        target.mSignOutText = null;
        target.mSignOutDateText = null;
        target.mSignOutManText = null;

        // Each listener captures target, so detaching it stops taps from reaching the activity
        // after unbinding.
        remarkView.setOnClickListener(null);
        remarkView = null;
        headPicLayoutView.setOnClickListener(null);
        headPicLayoutView = null;
        addStorePicView.setOnClickListener(null);
        addStorePicView = null;
        signInLayoutView.setOnClickListener(null);
        signInLayoutView = null;
        signOutLayoutView.setOnClickListener(null);
        signOutLayoutView = null;
        navbarBackBtnView.setOnClickListener(null);
        navbarBackBtnView = null;
    }
}
