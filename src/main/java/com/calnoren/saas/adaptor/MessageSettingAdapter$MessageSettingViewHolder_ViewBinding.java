/*
 * Binds the icon, name, expandable description and switch of a message-setting row to a
 * MessageSettingAdapter.MessageSettingViewHolder. The constructor finds each view by id in the row
 * root and stores it on the holder. unbind drops the holder and nulls those fields, and it may
 * only be called once.
 */
package com.calnoren.saas.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;
import com.calnoren.saas.view.ExpandableTextView;

public class MessageSettingAdapter$MessageSettingViewHolder_ViewBinding implements Unbinder {
  private MessageSettingAdapter.MessageSettingViewHolder target;

  @UiThread
  public MessageSettingAdapter$MessageSettingViewHolder_ViewBinding(
      MessageSettingAdapter.MessageSettingViewHolder target, View source) {
    this.target = target;

    target.mIvMsgIcon = Utils.findRequiredViewAsType(source, R.id.iv_msg_icon, "field 'mIvMsgIcon'", ImageView.class);
    target.mTvMsgName = Utils.findRequiredViewAsType(source, R.id.tv_msg_name, "field 'mTvMsgName'", TextView.class);
    // The description field is typed ExpandableTextView, so the layout must use that view class
    // for this id, or the lookup throws.
    target.mTvMsgContent = Utils.findRequiredViewAsType(source, R.id.tv_msg_content, "field 'mTvMsgContent'", ExpandableTextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch_state, "field 'mSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageSettingAdapter.MessageSettingViewHolder target = this.target;
    // Throws if bindings were already cleared, so each binding can be released once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvMsgIcon = null;
    target.mTvMsgName = null;
    target.mTvMsgContent = null;
    target.mSwitch = null;
  }
}
