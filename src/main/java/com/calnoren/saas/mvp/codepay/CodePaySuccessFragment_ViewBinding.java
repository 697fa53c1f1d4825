/*
 * Generated view binding for CodePaySuccessFragment: its constructor takes the fragment and the
 * root view to search, fills the six text-view fields from it, and unbind clears them. Only the
 * two-argument constructor exists, so the caller must pass the fragment's inflated view.
 */
package com.calnoren.saas.mvp.codepay;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CodePaySuccessFragment_ViewBinding implements Unbinder {
  private CodePaySuccessFragment target;

  @UiThread
  public CodePaySuccessFragment_ViewBinding(CodePaySuccessFragment target, View source) {
    this.target = target;

    // Each lookup fails instead of yielding null when the id is missing or is not a TextView.
    target.cusnameTv = Utils.findRequiredViewAsType(source, R.id.cusname_tv, "field 'cusnameTv'", TextView.class);
    target.emnameTv = Utils.findRequiredViewAsType(source, R.id.empname_tv, "field 'emnameTv'", TextView.class);
    target.actmoney_tv = Utils.findRequiredViewAsType(source, R.id.actmoney_tv, "field 'actmoney_tv'", TextView.class);
    target.paytype_tv = Utils.findRequiredViewAsType(source, R.id.paytype_tv, "field 'paytype_tv'", TextView.class);
    target.receivedtime_tv = Utils.findRequiredViewAsType(source, R.id.receivedtime_tv, "field 'receivedtime_tv'", TextView.class);
    target.rate_tv = Utils.findRequiredViewAsType(source, R.id.rate_tv, "field 'rate_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CodePaySuccessFragment target = this.target;
    // A second unbind throws because the target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cusnameTv = null;
    target.emnameTv = null;
    target.actmoney_tv = null;
    target.paytype_tv = null;
    target.receivedtime_tv = null;
    target.rate_tv = null;
  }
}
