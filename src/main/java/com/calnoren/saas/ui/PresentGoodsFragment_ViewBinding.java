/*
 * Connects a PresentGoodsFragment to its layout. The constructor looks up four required views by
 * id and stores them in the fragment's fields, then puts debounced click listeners on the submit
 * and search views that call target.submit() and target.search(). unbind() reverses this once: it
 * clears the fragment's fields and removes both listeners.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PresentGoodsFragment_ViewBinding implements Unbinder {
    private PresentGoodsFragment target;

    /**
     * Holds the submit view so unbind() can remove its click listener.
     */
    private View view7f090083;

    /**
     * Holds the search view so unbind() can remove its click listener.
     */
    private View view7f09028c;

    @UiThread
    public PresentGoodsFragment_ViewBinding(final PresentGoodsFragment target, View source) {
        this.target = target;

        View view;
        // The quoted text names the field or method in the error raised when the id is missing
        // from the source hierarchy.
        target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp'");
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.navbar_title_text, "field 'titleTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.b_submit, "method 'submit'");
        view7f090083 = view;
        // The debouncing listener passes on only the first of several rapid clicks, so a double
        // tap does not submit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'search'");
        view7f09028c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.search();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PresentGoodsFragment target = this.target;
        // A null target means unbind() has already run, so a second call fails instead of touching
        // cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first marks the binding as spent before the fields are released.
        this.target = null;
        target.backUp = null;
        target.listView = null;
        target.etSearch = null;
        target.titleTv = null;

        view7f090083.setOnClickListener(null);
        view7f090083 = null;
        view7f09028c.setOnClickListener(null);
        view7f09028c = null;
    }
}
