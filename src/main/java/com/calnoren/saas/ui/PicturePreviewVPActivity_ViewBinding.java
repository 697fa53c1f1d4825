/*
 * Binds PicturePreviewVPActivity through Butter Knife. The constructor looks up the cover-flow
 * pager, the close area and the title text by id and assigns them to the activity's fields, and
 * unbind clears those fields. No click listeners are attached here; the activity wires them
 * itself.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.view.viewpager.CoverFlowViewPager;

public class PicturePreviewVPActivity_ViewBinding implements Unbinder {
  private PicturePreviewVPActivity target;

  @UiThread
  public PicturePreviewVPActivity_ViewBinding(PicturePreviewVPActivity target) {
    // Searches the whole window's decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PicturePreviewVPActivity_ViewBinding(PicturePreviewVPActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or, for typed lookups, if the view has a different
    // class.
    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", CoverFlowViewPager.class);
    target.layout_close = Utils.findRequiredView(source, R.id.layout_close, "field 'layout_close'");
    target.navbar_title_text = Utils.findRequiredViewAsType(source, R.id.navbar_title_text, "field 'navbar_title_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PicturePreviewVPActivity target = this.target;
    // Guards against a second unbind after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.layout_close = null;
    target.navbar_title_text = null;
  }
}
