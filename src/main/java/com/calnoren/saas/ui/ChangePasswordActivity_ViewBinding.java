/*
 * Connects ChangePasswordActivity to its layout. It finds the back button and the three password
 * fields and stores them in the activity. Debounced clicks on the back button go to backUp() and
 * clicks on the submit button go to submit(). unbind clears those fields, removes both listeners,
 * and fails if called a second time.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View backUpClick;
  private View submitClick;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // With no explicit root, views are looked up from the window's decor view, which contains the
    // content view set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    // This one view both fills the backUp field and triggers the backUp method when clicked.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    backUpClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUp();
      }
    });
    target.orgassword = Utils.findRequiredViewAsType(source, R.id.et_org_password, "field 'orgassword'", EditText.class);
    target.newpassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'newpassword'", EditText.class);
    target.confpassword = Utils.findRequiredViewAsType(source, R.id.et_conf_password, "field 'confpassword'", EditText.class);
    // The submit button is found only to attach its listener; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.b_submit, "method 'submit'");
    submitClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // target is nulled before release, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.orgassword = null;
    target.newpassword = null;
    target.confpassword = null;

    backUpClick.setOnClickListener(null);
    backUpClick = null;
    submitClick.setOnClickListener(null);
    submitClick = null;
  }
}
