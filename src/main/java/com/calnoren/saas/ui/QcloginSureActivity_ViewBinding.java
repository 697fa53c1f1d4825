/*
 * Wires the QR login confirmation screen's login button to QcloginSureActivity.login and removes
 * that wiring in unbind. The one-argument constructor searches the activity's whole decor view;
 * the two-argument one searches the root it is given.
 */
package com.calnoren.saas.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class QcloginSureActivity_ViewBinding implements Unbinder {
  private QcloginSureActivity target;

  private View viewLoginButton;

  @UiThread
  public QcloginSureActivity_ViewBinding(QcloginSureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QcloginSureActivity_ViewBinding(final QcloginSureActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an error naming the method 'login' if the layout has no login_loginbutton view.
    view = Utils.findRequiredView(source, R.id.login_loginbutton, "method 'login'");
    viewLoginButton = view;
    // The debouncing listener ignores taps that come in quick succession, so one burst of taps
    // calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewLoginButton.setOnClickListener(null);
    viewLoginButton = null;
  }
}
