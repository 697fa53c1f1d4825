/*
 * Connects a SelectRouteForPushAdapter row holder's name text, detail text and check box fields to
 * the views with matching ids in its row view, and clears them again. The constructor fails if any
 * of the three views is missing; unbind nulls the fields and the stored target.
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

public class SelectRouteForPushAdapter$SelectBigConsumerHolder_ViewBinding implements Unbinder {
    private SelectRouteForPushAdapter.SelectBigConsumerHolder target;

    @UiThread
    public SelectRouteForPushAdapter$SelectBigConsumerHolder_ViewBinding(SelectRouteForPushAdapter.SelectBigConsumerHolder target,
        View source) {
        this.target = target;

        target.mTypeName = Utils.findRequiredViewAsType(source, R.id.channel_name_text, "field 'mTypeName'", TextView.class);
        target.mChooseImg = Utils.findRequiredViewAsType(source, R.id.choose_visit, "field 'mChooseImg'", CheckBox.class);
        target.mDetailText = Utils.findRequiredViewAsType(source, R.id.channel_detail_text, "field 'mDetailText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectRouteForPushAdapter.SelectBigConsumerHolder target = this.target;
        // Calling unbind twice throws here, since the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTypeName = null;
        target.mChooseImg = null;
        target.mDetailText = null;
    }
}
