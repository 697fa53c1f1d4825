/*
 * Wires the three views of a brand picture view holder by resource id and clears them again on
 * unbind. A binding must be unbound at most once.
 */
package com.calnoren.saas.mvp.visit.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class BrandPictureAdapter$CustomerVisitPicViewHolder_ViewBinding implements Unbinder {
  private BrandPictureAdapter.CustomerVisitPicViewHolder target;

  @UiThread
  public BrandPictureAdapter$CustomerVisitPicViewHolder_ViewBinding(
      BrandPictureAdapter.CustomerVisitPicViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails here, and the field
    // name in quotes names the holder field in that error.
    target.container = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'container'", RelativeLayout.class);
    target.picImg = Utils.findRequiredViewAsType(source, R.id.pic_img, "field 'picImg'", ImageView.class);
    target.selectImg = Utils.findRequiredViewAsType(source, R.id.select_icon, "field 'selectImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrandPictureAdapter.CustomerVisitPicViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.picImg = null;
    target.selectImg = null;
  }
}
