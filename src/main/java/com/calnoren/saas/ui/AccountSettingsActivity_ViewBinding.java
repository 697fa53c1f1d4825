/*
 * Connects AccountSettingsActivity's annotated fields and click methods to the views of its
 * layout. Each required lookup fails with the given description if its id is missing from the
 * layout. Clicks go through DebouncingOnClickListener to backUp, changePassword and quit. unbind
 * reverses all of this and may run only once.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class AccountSettingsActivity_ViewBinding implements Unbinder {
  private AccountSettingsActivity target;

  private View backUpView;
  private View changePasswordView;
  private View quitView;

  @UiThread
  public AccountSettingsActivity_ViewBinding(AccountSettingsActivity target) {
    // The decor view covers the whole window, so this constructor only finds the views once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountSettingsActivity_ViewBinding(final AccountSettingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    backUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUp();
      }
    });
    target.currAccount = Utils.findRequiredViewAsType(source, R.id.curr_account, "field 'currAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_changepassword, "field 'changepassword' and method 'changePassword'");
    target.changepassword = view;
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    target.changepasswordline = Utils.findRequiredView(source, R.id.ll_changepassword_line, "field 'changepasswordline'");
    // The quit row has no field on the activity, so only this view reference is kept, for clearing
    // its listener in unbind.
    view = Utils.findRequiredView(source, R.id.ll_qiut_account, "method 'quit'");
    quitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountSettingsActivity target = this.target;
    // Clearing target before anything else makes a second unbind throw instead of touching views
    // that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.currAccount = null;
    target.changepassword = null;
    target.changepasswordline = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    backUpView.setOnClickListener(null);
    backUpView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    quitView.setOnClickListener(null);
    quitView = null;
  }
}
