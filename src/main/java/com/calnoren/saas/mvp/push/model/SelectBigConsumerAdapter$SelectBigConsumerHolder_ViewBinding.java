/*
 * Connects a SelectBigConsumerHolder's name text and check box fields to the views with the
 * matching ids in a row view, and later clears them. The constructor looks up each view by id and
 * type and fails if one is missing; unbind nulls the fields and the stored target.
 */
package com.calnoren.saas.mvp.push.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SelectBigConsumerAdapter$SelectBigConsumerHolder_ViewBinding implements Unbinder {
    private SelectBigConsumerAdapter.SelectBigConsumerHolder target;

    @UiThread
    public SelectBigConsumerAdapter$SelectBigConsumerHolder_ViewBinding(SelectBigConsumerAdapter.SelectBigConsumerHolder target,
        View source) {
        this.target = target;

        target.mTypeName = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mTypeName'", TextView.class);
        target.mChooseImg = Utils.findRequiredViewAsType(source, R.id.choose_visit, "field 'mChooseImg'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectBigConsumerAdapter.SelectBigConsumerHolder target = this.target;
        // A second unbind finds the target already cleared and throws, so the bindings can be
        // released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTypeName = null;
        target.mChooseImg = null;
    }
}
