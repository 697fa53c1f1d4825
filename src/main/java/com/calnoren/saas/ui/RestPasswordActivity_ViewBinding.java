/*
 * Binds RestPasswordActivity's views and click handlers: the back button to backUp, the get-code
 * button to getvercode and the submit button to submit, plus the four text fields. Each lookup is
 * required, so a layout missing any of these ids fails while the constructor runs. unbind nulls
 * every field it filled, detaches all three listeners and throws if run a second time.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class RestPasswordActivity_ViewBinding implements Unbinder {
  private RestPasswordActivity target;

  private View viewBack;

  private View viewGetVercode;

  private View viewSubmit;

  @UiThread
  public RestPasswordActivity_ViewBinding(RestPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RestPasswordActivity_ViewBinding(final RestPasswordActivity target, View source) {
    this.target = target;

    View view;
    // The back button view is both a field and a click source; the field and the method share the
    // name backUp.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backUp();
      }
    });
    // The text fields are looked up and cast to EditText; a view of another type under these ids
    // fails with a message naming the field.
    target.username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'username'", EditText.class);
    target.vercode = Utils.findRequiredViewAsType(source, R.id.et_vercode, "field 'vercode'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'newPassword'", EditText.class);
    target.confPpassword = Utils.findRequiredViewAsType(source, R.id.et_conf_password, "field 'confPpassword'", EditText.class);
    // btnGetCode is stored as a Button because the countdown changes its text and enabled state;
    // the uncast view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.b_getvercode, "field 'btnGetCode' and method 'getvercode'");
    target.btnGetCode = Utils.castView(view, R.id.b_getvercode, "field 'btnGetCode'", Button.class);
    viewGetVercode = view;
    // The debouncing listener ignores rapid repeat taps, which cuts duplicate code requests before
    // the countdown disables the button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getvercode();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_submit, "method 'submit'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so this.target can be cleared first while the field resets below still
    // reach the activity.
    RestPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.username = null;
    target.vercode = null;
    target.newPassword = null;
    target.confPpassword = null;
    target.btnGetCode = null;

    // Detaching the listeners drops their captured reference to target.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewGetVercode.setOnClickListener(null);
    viewGetVercode = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
