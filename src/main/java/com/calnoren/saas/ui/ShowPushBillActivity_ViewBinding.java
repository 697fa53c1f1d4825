/*
 * Wires ShowPushBillActivity to its layout. The constructor looks up each view by id and stores it
 * in the matching activity field. For the six clickable views it also attaches a listener that
 * forwards the click to onViewClicked. These views are kept in this object's own fields so unbind
 * can detach their listeners; unbind then clears both the activity fields and these references,
 * and it may be called only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class ShowPushBillActivity_ViewBinding implements Unbinder {
  private ShowPushBillActivity target;

  /**
   * Holds the iv_close view so unbind can remove its click listener; the five view fields below do
   * the same for the other clickable ids, in the order they are bound.
   */
  private View view7f0900e9;

  private View view7f0900eb;

  private View view7f0900ea;

  private View view7f0903c3;

  private View view7f0903e9;

  private View view7f0903c1;

  @UiThread
  public ShowPushBillActivity_ViewBinding(ShowPushBillActivity target) {
    // Binding against the decor view searches the whole window, so the content view must already
    // be set; ShowPushBillActivity calls setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowPushBillActivity_ViewBinding(final ShowPushBillActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so an
    // id renamed in the layout must also change here.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onViewClicked'");
    target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    view7f0900e9 = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable post has run on the
    // main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These six views get a field but no listener.
    target.mRlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'mRlTitle'", RelativeLayout.class);
    target.mLlHint = Utils.findRequiredViewAsType(source, R.id.ll_hint, "field 'mLlHint'", LinearLayout.class);
    target.mEtDays = Utils.findRequiredViewAsType(source, R.id.et_days, "field 'mEtDays'", EditText.class);
    target.mLlDays = Utils.findRequiredViewAsType(source, R.id.ll_days, "field 'mLlDays'", LinearLayout.class);
    target.mTvPushHint = Utils.findRequiredViewAsType(source, R.id.tv_push_hint, "field 'mTvPushHint'", TextView.class);
    target.mLlBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'mLlBottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_qr_code_root, "field 'mRlQrCodeRoot' and method 'onViewClicked'");
    target.mRlQrCodeRoot = Utils.castView(view, R.id.rl_qr_code_root, "field 'mRlQrCodeRoot'", RelativeLayout.class);
    view7f0900eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_root, "field 'mRlRoot' and method 'onViewClicked'");
    target.mRlRoot = Utils.castView(view, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    view7f0900ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_auto_push, "field 'mIvAutoPush' and method 'onViewClicked'");
    target.mIvAutoPush = Utils.castView(view, R.id.iv_auto_push, "field 'mIvAutoPush'", ImageView.class);
    view7f0903c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'mTvPush' and method 'onViewClicked'");
    target.mTvPush = Utils.castView(view, R.id.tv_push, "field 'mTvPush'", TextView.class);
    view7f0903e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_approve_push, "field 'mIvApprovePush' and method 'onViewClicked'");
    target.mIvApprovePush = Utils.castView(view, R.id.iv_approve_push, "field 'mIvApprovePush'", ImageView.class);
    view7f0903c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowPushBillActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding is unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mRlTitle = null;
    target.mLlHint = null;
    target.mEtDays = null;
    target.mLlDays = null;
    target.mTvPushHint = null;
    target.mLlBottom = null;
    target.mRlQrCodeRoot = null;
    target.mRlRoot = null;
    target.mIvAutoPush = null;
    target.mTvPush = null;
    target.mIvApprovePush = null;

    // Detaching the listeners stops them, since they capture the activity, from keeping it
    // reachable through the views.
    view7f0900e9.setOnClickListener(null);
    view7f0900e9 = null;
    view7f0900eb.setOnClickListener(null);
    view7f0900eb = null;
    view7f0900ea.setOnClickListener(null);
    view7f0900ea = null;
    view7f0903c3.setOnClickListener(null);
    view7f0903c3 = null;
    view7f0903e9.setOnClickListener(null);
    view7f0903e9 = null;
    view7f0903c1.setOnClickListener(null);
    view7f0903c1 = null;
  }
}
