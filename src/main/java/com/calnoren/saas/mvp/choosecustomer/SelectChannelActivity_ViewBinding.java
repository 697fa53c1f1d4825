/*
 * Links SelectChannelActivity's title field and its back and confirm handlers to views found under
 * a root view, and undoes those links in unbind. With no root given, the window's decor view is
 * searched.
 */
package com.calnoren.saas.mvp.choosecustomer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

/**
 * 选择渠道/ 选择巡访线路
 */
public class SelectChannelActivity_ViewBinding implements Unbinder {
    private SelectChannelActivity target;

    private View view2131297295;
    private View view2131297904;

    @UiThread
    public SelectChannelActivity_ViewBinding(SelectChannelActivity target) {
        // Uses the decor view so every view of the activity's layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectChannelActivity_ViewBinding(final SelectChannelActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup fails immediately when the id is absent from the layout, instead of
        // leaving the field null.
        target.navbar_title_text = Utils.findRequiredViewAsType(source, R.id.navbar_title_text, "field 'navbar_title_text'", TextView.class);
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'goBack'");
        view2131297295 = view;
        // The debouncing listener drops rapid repeat clicks before calling goBack.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'selected'");
        view2131297904 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selected();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectChannelActivity target = this.target;
        // unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navbar_title_text = null;

        // Listeners are removed so the views stop referring to the activity through these
        // handlers.
        view2131297295.setOnClickListener(null);
        view2131297295 = null;
        view2131297904.setOnClickListener(null);
        view2131297904 = null;
    }
}
