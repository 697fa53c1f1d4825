/*
 * Wires ShowQRCodeActivity to its layout the same way as the push-bill binding. mIvQrCode is
 * looked up without a listener. The three clickable views get a listener that forwards to
 * onViewClicked, and they are kept in fields so unbind can detach them.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class ShowQRCodeActivity_ViewBinding implements Unbinder {
  private ShowQRCodeActivity target;

  /**
   * Holds the iv_close view for unbind; the next two fields hold rl_qr_code_root and rl_root.
   */
  private View view7f0900e9;

  private View view7f0900eb;

  private View view7f0900ea;

  @UiThread
  public ShowQRCodeActivity_ViewBinding(ShowQRCodeActivity target) {
    // Uses the decor view, so setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowQRCodeActivity_ViewBinding(final ShowQRCodeActivity target, View source) {
    this.target = target;

    View view;
    target.mIvQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'mIvQrCode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onViewClicked'");
    target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    view7f0900e9 = view;
    // The debouncing listener drops clicks that arrive before its main-thread re-enable post runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowQRCodeActivity target = this.target;
    // Throws on a second call, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvQrCode = null;
    target.mIvClose = null;
    target.mRlQrCodeRoot = null;
    target.mRlRoot = null;

    // The listeners are removed before the references are dropped, so the views no longer call
    // into the activity.
    view7f0900e9.setOnClickListener(null);
    view7f0900e9 = null;
    view7f0900eb.setOnClickListener(null);
    view7f0900eb = null;
    view7f0900ea.setOnClickListener(null);
    view7f0900ea = null;
  }
}
