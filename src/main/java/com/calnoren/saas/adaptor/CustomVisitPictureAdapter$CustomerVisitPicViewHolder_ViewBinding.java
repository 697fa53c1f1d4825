/*
 * Connects a CustomerVisitPicViewHolder to the views of its row. The constructor looks up the root
 * layout, the image and the label by id in the given view and assigns them to the holder's fields,
 * failing if a required view is missing or has the wrong type. unbind clears those fields and the
 * stored target.
 */
package com.calnoren.saas.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CustomVisitPictureAdapter$CustomerVisitPicViewHolder_ViewBinding implements Unbinder {
  private CustomVisitPictureAdapter.CustomerVisitPicViewHolder target;

  @UiThread
  public CustomVisitPictureAdapter$CustomerVisitPicViewHolder_ViewBinding(
      CustomVisitPictureAdapter.CustomerVisitPicViewHolder target, View source) {
    this.target = target;

    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    target.mIvPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mIvPic'", ImageView.class);
    target.mTvPic = Utils.findRequiredViewAsType(source, R.id.tv_pic, "field 'mTvPic'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomVisitPictureAdapter.CustomerVisitPicViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlRoot = null;
    target.mIvPic = null;
    target.mTvPic = null;
  }
}
