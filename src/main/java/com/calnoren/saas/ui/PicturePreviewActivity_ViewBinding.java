/*
 * Connects a PicturePreviewActivity to its layout through Butter Knife. The constructors find the
 * pager, the page-count text and the delete text by id and store them in the activity's fields.
 * They also route debounced taps on the delete view to onDeleteClick. unbind reverses all of this
 * and may be called only once per binding.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class PicturePreviewActivity_ViewBinding implements Unbinder {
  private PicturePreviewActivity target;

  private View deleteView;

  @UiThread
  public PicturePreviewActivity_ViewBinding(PicturePreviewActivity target) {
    // With no root given, the activity window's decor view is searched, so the activity's content
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PicturePreviewActivity_ViewBinding(final PicturePreviewActivity target, View source) {
    this.target = target;

    target.picPager = Utils.findRequiredViewAsType(source, R.id.pic_list, "field 'picPager'", ViewPager.class);
    target.mPageText = Utils.findRequiredViewAsType(source, R.id.page_text, "field 'mPageText'", TextView.class);
    View view;
    // findRequiredView throws if the id is missing; the description string names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDeleteText' and method 'onDeleteClick'");
    target.mDeleteText = Utils.castView(view, R.id.delete, "field 'mDeleteText'", TextView.class);
    deleteView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a quick double tap runs onDeleteClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PicturePreviewActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picPager = null;
    target.mPageText = null;
    target.mDeleteText = null;

    // Removing the listener stops the view from keeping a reference to the activity.
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
