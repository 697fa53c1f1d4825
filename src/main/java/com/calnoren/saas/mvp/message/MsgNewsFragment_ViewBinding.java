/*
 * Binds MsgNewsFragment's empty-state image and text, its list and its swipe refresh layout from
 * an inflated view into the fragment's fields, and clears those fields again on unbind.
 */
package com.calnoren.saas.mvp.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class MsgNewsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only while bindings are live; it is set to null on unbind, which is how a
   * repeated unbind is detected.
   */
  private MsgNewsFragment target;

  @UiThread
  public MsgNewsFragment_ViewBinding(MsgNewsFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from source or the view has
    // another type, so the layout must contain all four ids.
    target.mIvNoNews = Utils.findRequiredViewAsType(source, R.id.iv_no_news, "field 'mIvNoNews'", ImageView.class);
    target.mTvNoNews = Utils.findRequiredViewAsType(source, R.id.tv_no_news, "field 'mTvNoNews'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mSwipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'mSwipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgNewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvNoNews = null;
    target.mTvNoNews = null;
    target.mListView = null;
    target.mSwipyrefreshlayout = null;
  }
}
