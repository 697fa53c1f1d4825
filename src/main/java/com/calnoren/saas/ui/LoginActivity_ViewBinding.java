/*
 * Wires LoginActivity's views and click handlers to its layout. The constructor looks up each
 * required view in a root view (the window's decor view by default), assigns the activity's fields
 * and attaches click listeners that call the activity's methods. unbind reverses this: it nulls
 * those fields and detaches every listener. Each clicked view is also kept in a field of this
 * class, so unbind can clear its listener even when the activity has no field for it.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
   */
  private LoginActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View boundLoginButtonView;

  private View boundLaySelectProtoView;

  private View boundTvPreviewProtoView;

  private View boundTvPreviewPrivateView;

  /**
   * The restPassword, use_now and tv_preview_private views have no activity field, so these
   * references are the only handle unbind has on them.
   */
  private View boundRestPasswordView;

  private View boundUseNowView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view is missing or of
    // the wrong type.
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // One lookup serves both the loginButton field and the loginbutton click handler.
    view = Utils.findRequiredView(source, R.id.login_loginbutton, "field 'loginButton' and method 'loginbutton'");
    target.loginButton = Utils.castView(view, R.id.login_loginbutton, "field 'loginButton'", Button.class);
    boundLoginButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not start
    // two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginbutton();
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_select_proto, "field 'lay_select_proto' and method 'updateSelectState'");
    target.lay_select_proto = view;
    boundLaySelectProtoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateSelectState();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preview_proto, "field 'tv_preview_proto' and method 'previewProtp'");
    target.tv_preview_proto = view;
    boundTvPreviewProtoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previewProtp();
      }
    });
    target.iv_state = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'iv_state'", ImageView.class);
    target.iv_pwd_visible = Utils.findRequiredViewAsType(source, R.id.iv_pwd_visible, "field 'iv_pwd_visible'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_preview_private, "method 'previewPrivateProtp'");
    boundTvPreviewPrivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previewPrivateProtp();
      }
    });
    view = Utils.findRequiredView(source, R.id.restPassword, "method 'restPassword'");
    boundRestPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.use_now, "method 'useNow'");
    boundUseNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useNow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view references so it no longer holds the layout's views.
    target.etUsername = null;
    target.etPassword = null;
    target.loginButton = null;
    target.lay_select_proto = null;
    target.tv_preview_proto = null;
    target.iv_state = null;
    target.iv_pwd_visible = null;

    // Listeners are removed before the references are dropped, so the views stop calling back into
    // the activity.
    boundLoginButtonView.setOnClickListener(null);
    boundLoginButtonView = null;
    boundLaySelectProtoView.setOnClickListener(null);
    boundLaySelectProtoView = null;
    boundTvPreviewProtoView.setOnClickListener(null);
    boundTvPreviewProtoView = null;
    boundTvPreviewPrivateView.setOnClickListener(null);
    boundTvPreviewPrivateView = null;
    boundRestPasswordView.setOnClickListener(null);
    boundRestPasswordView = null;
    boundUseNowView.setOnClickListener(null);
    boundUseNowView = null;
  }
}
