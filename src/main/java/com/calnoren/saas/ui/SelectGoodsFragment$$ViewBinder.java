/*
 * Wires four views of a SelectGoodsFragment layout to its click handlers. bind looks up each view
 * by id, records it on an InnerUnbinder and installs a debouncing listener that calls the matching
 * method on the target: backup, query, selectCatalog or submit. findRequiredView makes bind fail
 * when one of these ids is missing from source. The returned unbinder detaches the listeners and
 * may be used only once.
 */
package com.calnoren.saas.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.calnoren.saas.R;

public class SelectGoodsFragment$$ViewBinder<T extends SelectGoodsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // Created first so that each view can be stored on it before its listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.navbar_back_btn, "method 'backup'");
    unbinder.backUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backup();
      }
    });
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
    view = finder.findRequiredView(source, R.id.b_submit, "method 'submit'");
    unbinder.submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SelectGoodsFragment> implements Unbinder {
    private T target;

    View backUpView;

    View queryView;

    View selectCatalogView;

    View submitView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * target is cleared after detaching, so a second call finds null and throws instead of
     * touching the views again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * All four views were assigned in bind, so each one here is non-null.
     */
    protected void unbind(T target) {
      backUpView.setOnClickListener(null);
      queryView.setOnClickListener(null);
      selectCatalogView.setOnClickListener(null);
      submitView.setOnClickListener(null);
    }
  }
}
