/*
 * Fills the name TextView and the CheckBox of a PushGroupAdapter.PushGroupHolder from its row
 * view, looking each up by id, and releases them on unbind.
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

public class PushGroupAdapter$PushGroupHolder_ViewBinding implements Unbinder {
  private PushGroupAdapter.PushGroupHolder target;

  @UiThread
  public PushGroupAdapter$PushGroupHolder_ViewBinding(PushGroupAdapter.PushGroupHolder target,
      View source) {
    this.target = target;

    target.mTypeName = Utils.findRequiredViewAsType(source, R.id.channel_name_text, "field 'mTypeName'", TextView.class);
    target.mChooseImg = Utils.findRequiredViewAsType(source, R.id.choose_visit, "field 'mChooseImg'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushGroupAdapter.PushGroupHolder target = this.target;
    // Throws when unbind runs a second time, since target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeName = null;
    target.mChooseImg = null;
  }
}
