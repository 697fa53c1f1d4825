/*
 * Attaches VisitPictureAdapter's single picture view, found by the iv_pic id in the row's root,
 * when the holder calls ButterKnife.bind. unbind nulls that view; because unbind clears its target
 * reference the first time, a second call throws.
 */
package com.calnoren.saas.mvp.visit.model;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class VisitPictureAdapter$CustomerVisitPicViewHolder_ViewBinding implements Unbinder {
  private VisitPictureAdapter.CustomerVisitPicViewHolder target;

  @UiThread
  public VisitPictureAdapter$CustomerVisitPicViewHolder_ViewBinding(
      VisitPictureAdapter.CustomerVisitPicViewHolder target, View source) {
    this.target = target;

    // Fails through ButterKnife if iv_pic is missing or is not an ImageView.
    target.mIvPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mIvPic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitPictureAdapter.CustomerVisitPicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPic = null;
  }
}
