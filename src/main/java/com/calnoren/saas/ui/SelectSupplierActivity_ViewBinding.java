/*
 * Binds SelectSupplierActivity's annotated fields and click handlers to views in its layout, and
 * undoes the binding in unbind. The constructor finds each required view by id through Utils and
 * assigns the fields. It attaches debouncing click listeners that call backup and submit, and it
 * keeps those two views so that unbind can detach their listeners.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class SelectSupplierActivity_ViewBinding implements Unbinder {
  private SelectSupplierActivity target;

  private View view2131296960;

  private View view2131297049;

  @UiThread
  public SelectSupplierActivity_ViewBinding(SelectSupplierActivity target) {
    // The activity's decor view is the root in which every view id is looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectSupplierActivity_ViewBinding(final SelectSupplierActivity target, View source) {
    this.target = target;

    View view;
    target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backup'");
    view = target.backUp;
    view2131296960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backup();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.et_seach_sj, "field 'searchText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.b_submit, "method 'submit'");
    view2131297049 = view;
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
    SelectSupplierActivity target = this.target;
    // A second unbind call throws, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.listView = null;
    target.searchText = null;

    view2131296960.setOnClickListener(null);
    view2131296960 = null;
    view2131297049.setOnClickListener(null);
    view2131297049 = null;
  }
}
