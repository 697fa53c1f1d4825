/*
 * Wires the views of the device search screen into a DeviceListSearchActivity and routes their
 * events to its methods. The two-argument constructor looks up each required view under a root,
 * stores it in the activity's fields, and attaches a listener that calls the matching activity
 * method. The one-argument form uses the window's decor view as that root. Views that carry a
 * listener are also kept in this object's own fields so unbind can detach them. unbind must run at
 * most once, and afterwards the activity's bound view fields are null.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class DeviceListSearchActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null here marks the bindings as already
     * released.
     */
    private DeviceListSearchActivity target;

    /**
     * Each of these fields keeps a view that was given a listener so unbind can remove that
     * listener; views bound only to activity fields are not kept here.
     */
    private View view7f09040f;
    private View view7f090595;
    private View view7f090597;
    private View view7f090492;
    private View view7f090494;
    private View view7f090493;

    @UiThread
    public DeviceListSearchActivity_ViewBinding(DeviceListSearchActivity target) {
        // Passing the decor view means every lookup searches the whole window, so the activity's
        // layout must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceListSearchActivity_ViewBinding(final DeviceListSearchActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent under the root, so a missing view fails
        // here rather than surfacing later as a null field.
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
        target.backUp = view;
        view7f09040f = view;
        // The debouncing listener collapses rapid repeat taps, so one double tap does not run
        // backUp twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backUp();
            }
        });
        view = Utils.findRequiredView(source, R.id.sw_disable_print, "field 'swDisablePrint' and method 'switchPrint'");
        target.swDisablePrint = Utils.castView(view, R.id.sw_disable_print, "field 'swDisablePrint'", Switch.class);
        view7f090595 = view;

        ((CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.switchPrint();
            }
        });
        view = Utils.findRequiredView(source, R.id.sw_print_slow, "field 'swSlowPrint' and method 'clickPrintSlow'");
        target.swSlowPrint = Utils.castView(view, R.id.sw_print_slow, "field 'swSlowPrint'", Switch.class);
        view7f090597 = view;

        ((CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.clickPrintSlow();
            }
        });
        // scanButton, llPrintstyle and rb_code_group get no listener, so no view reference is kept
        // for them and unbind only nulls the activity fields.
        target.scanButton = Utils.findRequiredViewAsType(source, R.id.button_scan, "field 'scanButton'", Button.class);
        target.llPrintstyle = Utils.findRequiredViewAsType(source, R.id.ll_printstyle, "field 'llPrintstyle'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.rb_58style, "field 'rb58' and method 'check58Style'");
        target.rb58 = Utils.castView(view, R.id.rb_58style, "field 'rb58'", RadioButton.class);
        view7f090492 = view;

        ((CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.check58Style();
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_80style, "field 'rb80' and method 'check80Style'");
        target.rb80 = Utils.castView(view, R.id.rb_80style, "field 'rb80'", RadioButton.class);
        view7f090494 = view;

        ((CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.check80Style();
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_76style, "field 'rb76' and method 'check76Style'");
        target.rb76 = Utils.castView(view, R.id.rb_76style, "field 'rb76'", RadioButton.class);
        view7f090493 = view;

        ((CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.check76Style();
            }
        });
        target.rb_code_group = Utils.findRequiredViewAsType(source, R.id.rb_code_group, "field 'rb_code_group'", RadioGroup.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DeviceListSearchActivity target = this.target;
        // A second call lands here and throws, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's fields are nulled so it no longer holds views from this layout after
        // unbinding.
        target.backUp = null;
        target.swDisablePrint = null;
        target.swSlowPrint = null;
        target.scanButton = null;
        target.llPrintstyle = null;
        target.rb58 = null;
        target.rb80 = null;
        target.rb76 = null;
        target.rb_code_group = null;

        // The anonymous listeners capture target, so removing them cuts the views' path back to
        // the activity; each cast to CompoundButton matches the type the listener was attached
        // through.
        view7f09040f.setOnClickListener(null);
        view7f09040f = null;
        ((CompoundButton) view7f090595).setOnCheckedChangeListener(null);
        view7f090595 = null;
        ((CompoundButton) view7f090597).setOnCheckedChangeListener(null);
        view7f090597 = null;
        ((CompoundButton) view7f090492).setOnCheckedChangeListener(null);
        view7f090492 = null;
        ((CompoundButton) view7f090494).setOnCheckedChangeListener(null);
        view7f090494 = null;
        ((CompoundButton) view7f090493).setOnCheckedChangeListener(null);
        view7f090493 = null;

    }
}
