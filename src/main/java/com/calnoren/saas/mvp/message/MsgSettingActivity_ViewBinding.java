/*
 * Binds MsgSettingActivity's scroll view and its two settings lists, using the activity's window
 * decor view when no source view is given, and clears them on unbind.
 */
package com.calnoren.saas.mvp.message;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class MsgSettingActivity_ViewBinding implements Unbinder {
  private MsgSettingActivity target;

  @UiThread
  public MsgSettingActivity_ViewBinding(MsgSettingActivity target) {
    // The decor view spans the whole window, so this must run after setContentView, or the lookups
    // would not find the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgSettingActivity_ViewBinding(MsgSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or names a view of another type.
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scrollView, "field 'mNestedScrollView'", NestedScrollView.class);
    target.mRvMsgSettingTodo = Utils.findRequiredViewAsType(source, R.id.rv_msg_setting_todo, "field 'mRvMsgSettingTodo'", RecyclerView.class);
    target.mRvMsgSettingNotification = Utils.findRequiredViewAsType(source, R.id.rv_msg_setting_notification, "field 'mRvMsgSettingNotification'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgSettingActivity target = this.target;
    // The first unbind sets target to null, so a second call throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNestedScrollView = null;
    target.mRvMsgSettingTodo = null;
    target.mRvMsgSettingNotification = null;
  }
}
