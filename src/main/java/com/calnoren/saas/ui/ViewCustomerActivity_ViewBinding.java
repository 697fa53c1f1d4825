/*
 * Connects a ViewCustomerActivity to the views of its layout. The constructor looks up each
 * required view by resource id under a root view and stores it in the activity's field, cast to
 * the widget type that field expects. It also attaches click or focus listeners that call the
 * activity's handler methods. Every view that gets a listener is also kept in a field of this
 * object, so that unbind can later remove exactly those listeners. unbind may run only once after
 * construction: it clears the activity's view fields and the listeners, and a second call throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class ViewCustomerActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; it stays set until unbind, where null then marks the bindings as
     * cleared.
     */
    private ViewCustomerActivity target;

    /**
     * Each of these fields keeps one view that received a listener, only so unbind can detach it;
     * views stored in the activity without a listener have no field here.
     */
    private View view7f09040f;

    private View view7f090381;

    private View view7f09036b;

    private View view7f090385;

    private View view7f09037d;

    private View view7f0901af;

    private View view7f090183;

    private View view7f090174;

    private View view7f0901cc;

    private View view7f0901c2;

    private View view7f09059c;

    private View view7f090184;

    private View view7f09037e;

    private View view7f090411;

    private View view7f09035a;

    private View view7f09028b;

    /**
     * Uses the window's decor view as the root, so the lookups search the whole window; the layout
     * must already be in place or the required-view lookups fail.
     */
    @UiThread
    public ViewCustomerActivity_ViewBinding(ViewCustomerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewCustomerActivity_ViewBinding(final ViewCustomerActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is not under source, so a layout missing any of
        // these ids fails here rather than leaving a null field.
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
        target.backUp = view;
        view7f09040f = view;
        // Each click forwards to the activity with no argument; the debouncing listener drops
        // clicks that follow another one too closely, so a fast double tap runs goBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_selectarea, "field 'selectArea' and method 'selectArea'");
        target.selectArea = view;
        view7f090381 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectArea();
            }
        });
        target.tvSelectArea = Utils.findRequiredViewAsType(source, R.id.tv_selectarea, "field 'tvSelectArea'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_route, "field 'llRoute' and method 'selectRoute'");
        // The untyped view keeps the listener and is remembered for unbind, while castView gives
        // the field its LinearLayout type and throws if the widget is something else.
        target.llRoute = Utils.castView(view, R.id.ll_route, "field 'llRoute'", LinearLayout.class);
        view7f09036b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectRoute();
            }
        });
        target.tvRoute = Utils.findRequiredViewAsType(source, R.id.tv_route, "field 'tvRoute'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_selectgroup, "field 'selectGroup' and method 'selectGroup'");
        target.selectGroup = view;
        view7f090385 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectGroup();
            }
        });
        target.tvSelectGroup = Utils.findRequiredViewAsType(source, R.id.tv_selectgroup, "field 'tvSelectGroup'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_select_level, "field 'selectLevel' and method 'setSelectLevel'");
        target.selectLevel = view;
        view7f09037d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setSelectLevel();
            }
        });
        target.tvSelectLevel = Utils.findRequiredViewAsType(source, R.id.tv_select_level, "field 'tvSelectLevel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.et_name, "field 'etName' and method 'onChange'");
        target.etName = Utils.castView(view, R.id.et_name, "field 'etName'", EditText.class);
        view7f0901af = view;
        // The focus flag p1 is ignored, so onChange runs both when the field gains focus and when
        // it loses it, and it receives the field itself cast to EditText.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });
        // Bound as a TextView with no listener, so nothing is kept here for unbind.
        target.mIvQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'mIvQrCode'", TextView.class);
        // Shares the onChange handler with the other text fields; the handler tells them apart
        // only by the EditText it is passed.
        view = Utils.findRequiredView(source, R.id.et_contactname, "field 'etContactName' and method 'onChange'");
        target.etContactName = Utils.castView(view, R.id.et_contactname, "field 'etContactName'", EditText.class);
        view7f090183 = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.et_address, "field 'etAddress' and method 'onChange'");
        target.etAddress = Utils.castView(view, R.id.et_address, "field 'etAddress'", EditText.class);
        view7f090174 = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.et_showRemark, "field 'etShowRemark' and method 'onChange'");
        target.etShowRemark = Utils.castView(view, R.id.et_showRemark, "field 'etShowRemark'", EditText.class);
        view7f0901cc = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.et_printRemark, "field 'etPrintRemark' and method 'onChange'");
        target.etPrintRemark = Utils.castView(view, R.id.et_printRemark, "field 'etPrintRemark'", EditText.class);
        view7f0901c2 = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });
        // These two fields and the remaining plain lookups below only fill activity fields and
        // attach nothing.
        target.consumerCode = Utils.findRequiredViewAsType(source, R.id.et_consumerCode, "field 'consumerCode'", EditText.class);
        target.consumerlicence = Utils.findRequiredViewAsType(source, R.id.et_consumerlicence, "field 'consumerlicence'", EditText.class);
        // The switch is bound with a click listener rather than a checked-change listener, so
        // stateClick runs on user clicks and receives the switch itself.
        view = Utils.findRequiredView(source, R.id.switch_state, "field 'sState' and method 'stateClick'");
        target.sState = Utils.castView(view, R.id.switch_state, "field 'sState'", SwitchCompat.class);
        view7f09059c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stateClick(Utils.castParam(p0, "doClick", 0, "stateClick", 0, SwitchCompat.class));
            }
        });
        target.tvAddrLocation = Utils.findRequiredViewAsType(source, R.id.tv_addrlocation, "field 'tvAddrLocation'", TextView.class);
        target.tv_select_method = Utils.findRequiredViewAsType(source, R.id.tv_select_method, "field 'tv_select_method'", TextView.class);
        // The contact telephone field joins the same onChange path as the other edit fields, on
        // every focus gain or loss.
        view = Utils.findRequiredView(source, R.id.et_contacttel, "field 'contactTel' and method 'onChange'");
        target.contactTel = Utils.castView(view, R.id.et_contacttel, "field 'contactTel'", EditText.class);
        view7f090184 = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });
        target.llAddrlocation = Utils.findRequiredViewAsType(source, R.id.ll_addrlocation, "field 'llAddrlocation'", LinearLayout.class);
        target.mCreateTimeTxt = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'mCreateTimeTxt'", EditText.class);
        // From here on the views are bound only for their click handlers: the activity gets no
        // field for them, and the only reference is kept here.
        view = Utils.findRequiredView(source, R.id.ll_select_method, "method 'selectMethod'");
        view7f09037e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectMethod();
            }
        });
        // The right navbar button triggers save, and it goes through the same debouncing as the
        // other clicks.
        view = Utils.findRequiredView(source, R.id.navbar_right_btn, "method 'save'");
        view7f090411 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_positioning, "method 'positioning'");
        view7f09035a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.positioning();
            }
        });
        // Last binding; its stored view is the final one that unbind detaches.
        view = Utils.findRequiredView(source, R.id.iv_route_guide, "method 'guideRoute'");
        view7f09028b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.guideRoute();
            }
        });
    }

    /**
     * Reverses the constructor: it clears the activity's view fields first, then removes each
     * listener and drops this object's view references.
     */
    @Override
    @CallSuper
    public void unbind() {
        ViewCustomerActivity target = this.target;
        // A second call, or a call after the target was cleared, fails loudly instead of
        // dereferencing null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field nulling so that a repeat call hits the check above.
        this.target = null;

        // Nulling these lets the activity drop its references to views of a layout that may be
        // torn down; handler methods called after this would see null fields.
        target.backUp = null;
        target.selectArea = null;
        target.tvSelectArea = null;
        target.llRoute = null;
        target.tvRoute = null;
        target.selectGroup = null;
        target.tvSelectGroup = null;
        target.selectLevel = null;
        target.tvSelectLevel = null;
        target.etName = null;
        target.mIvQrCode = null;
        target.etContactName = null;
        target.etAddress = null;
        target.etShowRemark = null;
        target.etPrintRemark = null;
        target.consumerCode = null;
        target.consumerlicence = null;
        target.sState = null;
        target.tvAddrLocation = null;
        target.tv_select_method = null;
        target.contactTel = null;
        target.llAddrlocation = null;
        target.mCreateTimeTxt = null;

        // The anonymous listeners capture the activity, so they are removed before the view
        // references are dropped. Each removal uses the same listener kind that was set: click for
        // buttons and the switch, focus for the edit fields.
        view7f09040f.setOnClickListener(null);
        view7f09040f = null;
        view7f090381.setOnClickListener(null);
        view7f090381 = null;
        view7f09036b.setOnClickListener(null);
        view7f09036b = null;
        view7f090385.setOnClickListener(null);
        view7f090385 = null;
        view7f09037d.setOnClickListener(null);
        view7f09037d = null;
        // The edit fields got focus listeners, so setting the click listener to null here would
        // leave the activity-capturing focus listener attached.
        view7f0901af.setOnFocusChangeListener(null);
        view7f0901af = null;
        view7f090183.setOnFocusChangeListener(null);
        view7f090183 = null;
        view7f090174.setOnFocusChangeListener(null);
        view7f090174 = null;
        view7f0901cc.setOnFocusChangeListener(null);
        view7f0901cc = null;
        view7f0901c2.setOnFocusChangeListener(null);
        view7f0901c2 = null;
        // The switch got a click listener, so unlike the edit fields around it, it is cleared with
        // setOnClickListener.
        view7f09059c.setOnClickListener(null);
        view7f09059c = null;
        view7f090184.setOnFocusChangeListener(null);
        view7f090184 = null;
        // Views bound only for a method are cleared like the rest, even though the activity never
        // held them.
        view7f09037e.setOnClickListener(null);
        view7f09037e = null;
        view7f090411.setOnClickListener(null);
        view7f090411 = null;
        view7f09035a.setOnClickListener(null);
        view7f09035a = null;
        view7f09028b.setOnClickListener(null);
        view7f09028b = null;
    }
}
