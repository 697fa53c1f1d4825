/*
 * Fills the three view fields of a PushAreaAdapter.PushGroupHolder from its row view and later
 * clears them. The constructor looks up each view by id and casts it to the field's type. unbind
 * drops both the holder and its views, and it may run only once per binding.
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

public class PushAreaAdapter$PushGroupHolder_ViewBinding implements Unbinder {
  private PushAreaAdapter.PushGroupHolder target;

  @UiThread
  public PushAreaAdapter$PushGroupHolder_ViewBinding(PushAreaAdapter.PushGroupHolder target,
      View source) {
    this.target = target;

    target.mTypeName = Utils.findRequiredViewAsType(source, R.id.channel_name_text, "field 'mTypeName'", TextView.class);
    target.mChooseImg = Utils.findRequiredViewAsType(source, R.id.choose_visit, "field 'mChooseImg'", CheckBox.class);
    target.mDetailText = Utils.findRequiredViewAsType(source, R.id.channel_detail_text, "field 'mDetailText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushAreaAdapter.PushGroupHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeName = null;
    target.mChooseImg = null;
    target.mDetailText = null;
  }
}
