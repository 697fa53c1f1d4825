/*
 * Connects the views of a VisitGroupBrandAdapter item to its CustomerVisitPicViewHolder, and later
 * detaches them. ButterKnife.bind in the holder's constructor reaches this constructor, which
 * finds each of the five views by id in the item's root and stores it on the holder. unbind clears
 * the same fields and works only once per binding.
 */
package com.calnoren.saas.mvp.visit.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class VisitGroupBrandAdapter$CustomerVisitPicViewHolder_ViewBinding implements Unbinder {
  private VisitGroupBrandAdapter.CustomerVisitPicViewHolder target;

  @UiThread
  public VisitGroupBrandAdapter$CustomerVisitPicViewHolder_ViewBinding(
      VisitGroupBrandAdapter.CustomerVisitPicViewHolder target, View source) {
    this.target = target;

    // The quoted field name is the description ButterKnife reports if the id is missing from the
    // inflated layout or the view has another type.
    target.picImg = Utils.findRequiredViewAsType(source, R.id.pic_img, "field 'picImg'", ImageView.class);
    target.countLayout = Utils.findRequiredViewAsType(source, R.id.brand_item_count_layout, "field 'countLayout'", LinearLayout.class);
    target.countTxt = Utils.findRequiredViewAsType(source, R.id.count_of_brand_pic_txt, "field 'countTxt'", TextView.class);
    target.brandNameTxt = Utils.findRequiredViewAsType(source, R.id.brand_name_txt, "field 'brandNameTxt'", TextView.class);
    target.addPicTxt = Utils.findRequiredViewAsType(source, R.id.bottom_add_btn, "field 'addPicTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitGroupBrandAdapter.CustomerVisitPicViewHolder target = this.target;
    // unbind clears the stored target first, so a second call finds null and throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picImg = null;
    target.countLayout = null;
    target.countTxt = null;
    target.brandNameTxt = null;
    target.addPicTxt = null;
  }
}
