package com.calnoren.saas.mvp.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

/**
 * Binds the four views MsgNotificationFragment uses. Each lookup is required, so a layout missing
 * one of these ids fails at bind time.
 */
public class MsgNotificationFragment_ViewBinding implements Unbinder {
  private MsgNotificationFragment target;

  @UiThread
  public MsgNotificationFragment_ViewBinding(MsgNotificationFragment target, View source) {
    this.target = target;

    target.mIvNoNotification = Utils.findRequiredViewAsType(source, R.id.iv_no_notification, "field 'mIvNoNotification'", ImageView.class);
    target.mTvNoNotification = Utils.findRequiredViewAsType(source, R.id.tv_no_notification, "field 'mTvNoNotification'", TextView.class);
    target.mRvNotifications = Utils.findRequiredViewAsType(source, R.id.rv_notifications, "field 'mRvNotifications'", RecyclerView.class);
    target.mSwipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'mSwipyRefreshLayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgNotificationFragment target = this.target;
    // A second unbind() throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, MsgNotificationFragment.updateHint() and setRefreshing() see null fields and
    // skip their work.
    target.mIvNoNotification = null;
    target.mTvNoNotification = null;
    target.mRvNotifications = null;
    target.mSwipyRefreshLayout = null;
  }
}
