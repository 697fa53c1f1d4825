/*
 * Binds the five views of a message-list row to the fields of a
 * MessageListAdapter.MessageListViewHolder, and clears them again. The constructor looks up each
 * view by id inside the row's root view and assigns it to the holder. unbind releases the holder
 * and nulls the same fields, and each instance can unbind only once.
 */
package com.calnoren.saas.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class MessageListAdapter$MessageListViewHolder_ViewBinding implements Unbinder {
  private MessageListAdapter.MessageListViewHolder target;

  @UiThread
  public MessageListAdapter$MessageListViewHolder_ViewBinding(
      MessageListAdapter.MessageListViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing or the view
    // has another type, so the inflated row layout must contain all five ids with these view
    // types.
    target.mIvMsgIcon = Utils.findRequiredViewAsType(source, R.id.iv_msg_icon, "field 'mIvMsgIcon'", ImageView.class);
    target.mTvMsgHint = Utils.findRequiredViewAsType(source, R.id.tv_msg_hint, "field 'mTvMsgHint'", TextView.class);
    target.mTvMsgName = Utils.findRequiredViewAsType(source, R.id.tv_msg_name, "field 'mTvMsgName'", TextView.class);
    target.mTvMsgContent = Utils.findRequiredViewAsType(source, R.id.tv_msg_content, "field 'mTvMsgContent'", TextView.class);
    target.mTvMsgTime = Utils.findRequiredViewAsType(source, R.id.tv_msg_time, "field 'mTvMsgTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageListAdapter.MessageListViewHolder target = this.target;
    // A second unbind finds target already null and throws, rather than silently nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvMsgIcon = null;
    target.mTvMsgHint = null;
    target.mTvMsgName = null;
    target.mTvMsgContent = null;
    target.mTvMsgTime = null;
  }
}
