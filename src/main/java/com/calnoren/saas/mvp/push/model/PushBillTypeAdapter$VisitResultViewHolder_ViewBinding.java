/*
 * Fills the name TextView and the choose ImageView of a PushBillTypeAdapter.VisitResultViewHolder
 * from its row view and clears them again on unbind. Each view is looked up by id and cast to the
 * field's type.
 */
package com.calnoren.saas.mvp.push.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PushBillTypeAdapter$VisitResultViewHolder_ViewBinding implements Unbinder {
  private PushBillTypeAdapter.VisitResultViewHolder target;

  @UiThread
  public PushBillTypeAdapter$VisitResultViewHolder_ViewBinding(
      PushBillTypeAdapter.VisitResultViewHolder target, View source) {
    this.target = target;

    target.mTypeName = Utils.findRequiredViewAsType(source, R.id.push_bill_type, "field 'mTypeName'", TextView.class);
    target.mChooseImg = Utils.findRequiredViewAsType(source, R.id.choose_img, "field 'mChooseImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushBillTypeAdapter.VisitResultViewHolder target = this.target;
    // A repeated unbind finds target already null and throws, so bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeName = null;
    target.mChooseImg = null;
  }
}
