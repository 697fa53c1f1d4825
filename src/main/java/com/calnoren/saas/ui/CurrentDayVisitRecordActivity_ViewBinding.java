/*
 * Generated ButterKnife binding for CurrentDayVisitRecordActivity. The one-argument constructor
 * uses the window's decor view as the root. It looks up ry_visit_record as a required RecyclerView
 * and stores it on the activity. unbind clears that field and can run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CurrentDayVisitRecordActivity_ViewBinding implements Unbinder {
    private CurrentDayVisitRecordActivity target;

    @UiThread
    public CurrentDayVisitRecordActivity_ViewBinding(CurrentDayVisitRecordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CurrentDayVisitRecordActivity_ViewBinding(CurrentDayVisitRecordActivity target,
        View source) {
        this.target = target;

        target.ry_visit_record = Utils
            .findRequiredViewAsType(source, R.id.ry_visit_record, "field 'ry_visit_record'",
                RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CurrentDayVisitRecordActivity target = this.target;
        if (target == null) {
            // target is nulled right after this check, so a second unbind call always lands here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ry_visit_record = null;
    }
}
