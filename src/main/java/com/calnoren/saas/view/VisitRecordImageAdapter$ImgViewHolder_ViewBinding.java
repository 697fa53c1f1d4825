/*
 * Binds the four views of a visit-record image item to the fields of an ImgViewHolder, then clears
 * them again. The constructor looks up each view by id inside the item view, and unbind nulls the
 * same fields. One binding serves one holder, and unbind may run only once.
 */
package com.calnoren.saas.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class VisitRecordImageAdapter$ImgViewHolder_ViewBinding implements Unbinder {
  private VisitRecordImageAdapter.ImgViewHolder target;

  @UiThread
  public VisitRecordImageAdapter$ImgViewHolder_ViewBinding(VisitRecordImageAdapter.ImgViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted text names the field in that error.
    target.picImg = Utils.findRequiredViewAsType(source, R.id.pic_img, "field 'picImg'", ImageView.class);
    target.countLayout = Utils.findRequiredViewAsType(source, R.id.brand_item_count_layout, "field 'countLayout'", LinearLayout.class);
    target.picCountTxt = Utils.findRequiredViewAsType(source, R.id.count_of_brand_pic_txt, "field 'picCountTxt'", TextView.class);
    target.brandNameTxt = Utils.findRequiredViewAsType(source, R.id.brand_name_txt, "field 'brandNameTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitRecordImageAdapter.ImgViewHolder target = this.target;
    // A null target marks the binding as already cleared, so a second unbind fails here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picImg = null;
    target.countLayout = null;
    target.picCountTxt = null;
    target.brandNameTxt = null;
  }
}
