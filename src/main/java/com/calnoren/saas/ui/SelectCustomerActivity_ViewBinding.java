/*
 * Binds the activity's views and click handlers for ButterKnife. The constructor looks up each
 * required view under the given root, stores it in the activity's fields and attaches click
 * listeners that call the activity's handler methods. Every view that gets a listener is also
 * saved here, so unbind can detach the listeners and then null both those references and the
 * activity fields.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class SelectCustomerActivity_ViewBinding implements Unbinder {
    private SelectCustomerActivity target;

    /**
     * The four saved view fields exist only so unbind can remove their click listeners.
     */
    private View view7f09040f;

    private View view7f0904b0;

    private View view7f090381;

    private View view7f09022e;

    @UiThread
    public SelectCustomerActivity_ViewBinding(SelectCustomerActivity target) {
        // Without an explicit root view, the binding searches the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectCustomerActivity_ViewBinding(final SelectCustomerActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backup'");
        target.backUp = view;
        view7f09040f = view;
        // ButterKnife's debouncing listener filters out rapid repeated clicks before calling
        // backup.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backup();
            }
        });
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
        target.searchText = Utils.findRequiredViewAsType(source, R.id.et_seach_sj, "field 'searchText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.refresh_gps, "field 'refreshBtn' and method 'refreshGps'");
        // The view is looked up once and cast to ImageButton for the field, and the same view also
        // gets the click listener.
        target.refreshBtn = Utils.castView(view, R.id.refresh_gps, "field 'refreshBtn'", ImageButton.class);
        view7f0904b0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refreshGps();
            }
        });
        target.tvSelectArea = Utils.findRequiredViewAsType(source, R.id.tv_selectarea, "field 'tvSelectArea'", TextView.class);
        // This view is only bound to a method, so no activity field is set and only the saved
        // reference keeps it.
        view = Utils.findRequiredView(source, R.id.ll_selectarea, "method 'selectArea'");
        view7f090381 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectArea();
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButton, "method 'query'");
        view7f09022e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.query();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCustomerActivity target = this.target;
        // A second unbind throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.backUp = null;
        target.listView = null;
        target.searchText = null;
        target.refreshBtn = null;
        target.tvSelectArea = null;

        // Listeners are removed before the references are dropped, so no click reaches the
        // activity after unbinding.
        view7f09040f.setOnClickListener(null);
        view7f09040f = null;
        view7f0904b0.setOnClickListener(null);
        view7f0904b0 = null;
        view7f090381.setOnClickListener(null);
        view7f090381 = null;
        view7f09022e.setOnClickListener(null);
        view7f09022e = null;
    }
}
