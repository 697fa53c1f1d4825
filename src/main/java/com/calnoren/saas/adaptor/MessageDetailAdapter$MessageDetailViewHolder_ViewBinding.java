/*
 * Binds the four views of a MessageDetailAdapter.MessageDetailViewHolder by id from a row view, in
 * ButterKnife's Unbinder form. The constructor assigns the fields and unbind clears them again.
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

public class MessageDetailAdapter$MessageDetailViewHolder_ViewBinding implements Unbinder {
  private MessageDetailAdapter.MessageDetailViewHolder target;

  @UiThread
  public MessageDetailAdapter$MessageDetailViewHolder_ViewBinding(MessageDetailAdapter.MessageDetailViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // is of another type.
    target.mLlMsgRoot = Utils.findRequiredViewAsType(source, R.id.ll_msg_root, "field 'mLlMsgRoot'", LinearLayout.class);
    target.mTvMsgDetailContent = Utils.findRequiredViewAsType(source, R.id.tv_msg_detail_content, "field 'mTvMsgDetailContent'", TextView.class);
    target.mTvMsgDetailTime = Utils.findRequiredViewAsType(source, R.id.tv_msg_detail_time, "field 'mTvMsgDetailTime'", TextView.class);
    target.mIvMsgDetailMore = Utils.findRequiredViewAsType(source, R.id.iv_msg_detail_more, "field 'mIvMsgDetailMore'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageDetailAdapter.MessageDetailViewHolder target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlMsgRoot = null;
    target.mTvMsgDetailContent = null;
    target.mTvMsgDetailTime = null;
    target.mIvMsgDetailMore = null;
  }
}
