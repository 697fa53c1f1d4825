/*
 * Binds MsgDetailActivity's views with ButterKnife. The constructor finds the recycler view and
 * the refresh layout in the source view, sets them on the activity's fields, and connects the back
 * button to onViewClicked through a debouncing click listener. unbind undoes both.
 */
package com.calnoren.saas.mvp.message;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class MsgDetailActivity_ViewBinding implements Unbinder {
  private MsgDetailActivity target;

  private View viewNavbarBackBtn;

  @UiThread
  public MsgDetailActivity_ViewBinding(MsgDetailActivity target) {
    // Without a source view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgDetailActivity_ViewBinding(final MsgDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mRvMsgDetail = Utils.findRequiredViewAsType(source, R.id.rv_msg_detail, "field 'mRvMsgDetail'", RecyclerView.class);
    target.mSwipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'mSwipyrefreshlayout'", SwipyRefreshLayout.class);
    // The back button is kept so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "method 'onViewClicked'");
    viewNavbarBackBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgDetailActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvMsgDetail = null;
    target.mSwipyrefreshlayout = null;

    viewNavbarBackBtn.setOnClickListener(null);
    viewNavbarBackBtn = null;
  }
}
