/*
 * Looks up the activity's web view, progress bar, error layout and reload view in a source view
 * and assigns them to the activity's fields, and unbind clears them again. The one-argument
 * constructor uses the window's decor view as the source. Binding has to happen before the
 * activity reads these fields, and unbind can run only once because it nulls the stored target.
 */
package com.calnoren.saas.mvp.workcheck;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.common.widget.SmoothProgressBar;
import com.calnoren.saas.R;

public class WorkCheckActivity_ViewBinding implements Unbinder {
  private WorkCheckActivity target;

  @UiThread
  public WorkCheckActivity_ViewBinding(WorkCheckActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WorkCheckActivity_ViewBinding(WorkCheckActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", SmoothProgressBar.class);
    target.error_ll = Utils.findRequiredViewAsType(source, R.id.error_ll, "field 'error_ll'", LinearLayout.class);
    // Looked up without a type argument, so the reload view is stored as a plain View and not cast
    // to a widget class.
    target.reload_bt = Utils.findRequiredView(source, R.id.reload_bt, "field 'reload_bt'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkCheckActivity target = this.target;
    // A second unbind finds the target already null and throws, rather than clearing fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.pb = null;
    target.error_ll = null;
    target.reload_bt = null;
  }
}
