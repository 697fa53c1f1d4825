/*
 * Wires the detail activity's views and back button for ButterKnife. The constructor looks up
 * listView and the total label and routes navbar back taps to target.onClick, and unbind reverses
 * all of this once.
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

public class TodaySummaryHandHistoryDetailActivity_ViewBinding implements Unbinder {
    private TodaySummaryHandHistoryDetailActivity target;
    
    /**
     * Kept so that unbind can remove the click listener installed here.
     */
    private View view2131297295;
    
    @UiThread
    public TodaySummaryHandHistoryDetailActivity_ViewBinding(TodaySummaryHandHistoryDetailActivity target) {
        // Uses the window's decor view as the root for the view lookups.
        this(target, target.getWindow().getDecorView());
    }
    
    @UiThread
    public TodaySummaryHandHistoryDetailActivity_ViewBinding(final TodaySummaryHandHistoryDetailActivity target, View source) {
        this.target = target;
        
        View view;
        // Each required lookup throws if the id is missing or the view has another type, so a
        // mismatched layout fails at bind time.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.tv_all_delivery_amount = Utils.findRequiredViewAsType(source, R.id.tv_all_delivery_amount, "field 'tv_all_delivery_amount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'onClick'");
        view2131297295 = view;
        // The debouncing listener ignores a click that arrives right after another one, so a
        // double tap does not call onBackPressed twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind() {
        TodaySummaryHandHistoryDetailActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of touching the views again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.listView = null;
        target.tv_all_delivery_amount = null;
        
        view2131297295.setOnClickListener(null);
        view2131297295 = null;
    }
}
