/*
 * Binds a chart screen's views to its activity. The constructor looks up the back button and the
 * list in the given root view, stores them in the activity's fields and makes a click on the back
 * button call the activity's back method. unbind clears those fields and the click listener, and
 * can run only once per binding.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class MyChartActivity_ViewBinding implements Unbinder {
    private MyChartActivity target;
    /**
     * Keeps the back button so that unbind can remove its click listener after the activity's
     * field has been cleared.
     */
    private View view7f09040f;

    @UiThread
    public MyChartActivity_ViewBinding(MyChartActivity target) {
        // Uses the window's decor view as the root, so every bound id must be somewhere in the
        // activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyChartActivity_ViewBinding(final MyChartActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'back'");
        target.backUp = view;
        view7f09040f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyChartActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the views
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backUp = null;
        target.listView = null;

        view7f09040f.setOnClickListener(null);
        view7f09040f = null;
    }
}
