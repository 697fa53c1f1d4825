/*
 * Wires the views of SelectGoodsActivity2 to its fields and click handlers, and later undoes that
 * wiring. bind looks up each required view by id in the source and casts it into the target's
 * field. It also attaches debounced click listeners that call target methods. Views that carry a
 * listener are kept in the unbinder so unbind can detach them. Unbinding works once per bind, and
 * a second call throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.calnoren.saas.R;

public class SelectGoodsActivity2$$ViewBinder<T extends SelectGoodsActivity2> implements ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is absent, so every id used here
   * must exist in the activity's layout.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backup'");
    target.backUp = view;
    unbinder.backUpView = view;
    // DebouncingOnClickListener ignores repeat clicks in quick succession, so a double tap does
    // not run backup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backup();
      }
    });
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.et_seach_sj, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.et_seach_sj, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.b_submit, "field 'submit' and method 'submit'");
    target.submit = finder.castView(view, R.id.b_submit, "field 'submit'");
    unbinder.submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.text_message, "field 'textmessage'");
    target.textmessage = finder.castView(view, R.id.text_message, "field 'textmessage'");
    view = finder.findRequiredView(source, R.id.et_catalog_select, "field 'etCatalogSelect'");
    target.etCatalogSelect = finder.castView(view, R.id.et_catalog_select, "field 'etCatalogSelect'");
    // The search icon and the catalog row have no field in the activity: only their listener is
    // bound, and the view is kept so unbind can clear it.
    view = finder.findRequiredView(source, R.id.imageButton, "method 'query'");
    unbinder.queryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.query();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_catalog_select, "method 'selectCatalog'");
    unbinder.selectCatalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectCatalog();
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this to supply their own unbinder for the same target.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SelectGoodsActivity2> implements Unbinder {
    private T target;

    View backUpView;
    View submitView;
    View queryView;
    View selectCatalogView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target doubles as the bound flag: it is nulled after the first unbind, so a second call
      // throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the listeners on the four clickable views and nulls every bound field, so those views
     * are no longer referenced from the activity.
     */
    protected void unbind(T target) {
      backUpView.setOnClickListener(null);
      target.backUp = null;
      target.listView = null;
      target.searchText = null;
      submitView.setOnClickListener(null);
      target.submit = null;
      target.textmessage = null;
      target.etCatalogSelect = null;
      queryView.setOnClickListener(null);
      selectCatalogView.setOnClickListener(null);
    }
  }
}
