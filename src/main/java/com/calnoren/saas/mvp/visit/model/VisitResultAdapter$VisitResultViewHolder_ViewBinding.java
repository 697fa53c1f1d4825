/*
 * Attaches the row container, text and arrow views of VisitResultAdapter's holder by id when
 * ButterKnife.bind runs in the holder's constructor, and nulls them again on unbind. Because
 * unbind clears its own target reference first, calling it twice throws IllegalStateException.
 */
package com.calnoren.saas.mvp.visit.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class VisitResultAdapter$VisitResultViewHolder_ViewBinding implements Unbinder {
  private VisitResultAdapter.VisitResultViewHolder target;

  @UiThread
  public VisitResultAdapter$VisitResultViewHolder_ViewBinding(
      VisitResultAdapter.VisitResultViewHolder target, View source) {
    this.target = target;

    // mLayout is the tap target and mArrow the marker that VisitResultAdapter shows or hides per
    // row; a missing id or a wrong view type fails here.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'mLayout'", RelativeLayout.class);
    target.mItemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'mItemText'", TextView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitResultAdapter.VisitResultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mItemText = null;
    target.mArrow = null;
  }
}
