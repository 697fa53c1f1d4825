/*
 * Looks up each annotated view of PushBillSummaryFragment in the inflated layout, assigns it to
 * the matching field and sends clicks on rb_all and btn_send to onViewClicked. unbind clears those
 * fields and listeners, and may run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class PushBillSummaryFragment_ViewBinding implements Unbinder {
  private PushBillSummaryFragment target;

  /**
   * Kept so that unbind can detach the two click listeners.
   */
  private View view2131297429;
  private View view2131296439;

  @UiThread
  public PushBillSummaryFragment_ViewBinding(final PushBillSummaryFragment target, View source) {
    this.target = target;

    View view;
    target.mSwipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'mSwipyrefreshlayout'", SwipyRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recylerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rb_all, "field 'mRbAll' and method 'onViewClicked'");
    target.mRbAll = Utils.castView(view, R.id.rb_all, "field 'mRbAll'", CheckBox.class);
    view2131297429 = view;
    // DebouncingOnClickListener drops a click that arrives immediately after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'mBtnSend' and method 'onViewClicked'");
    target.mBtnSend = Utils.castView(view, R.id.btn_send, "field 'mBtnSend'", Button.class);
    view2131296439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTvSelecCountHint = Utils.findRequiredViewAsType(source, R.id.tv_select_count_hint, "field 'mTvSelecCountHint'", TextView.class);
    target.layout_bottom = Utils.findRequiredView(source, R.id.layout_bottom, "field 'layout_bottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PushBillSummaryFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipyrefreshlayout = null;
    target.mRecyclerView = null;
    target.mRbAll = null;
    target.mBtnSend = null;
    target.mTvSelecCountHint = null;
    target.layout_bottom = null;

    // Detaching the listeners drops the anonymous listeners that hold the fragment.
    view2131297429.setOnClickListener(null);
    view2131297429 = null;
    view2131296439.setOnClickListener(null);
    view2131296439 = null;
  }
}
