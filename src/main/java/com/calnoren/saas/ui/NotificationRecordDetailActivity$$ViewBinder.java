package com.calnoren.saas.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.calnoren.saas.R;

/**
 * Binds the title, time and content views and routes back-button clicks to goBack().
 */
public class NotificationRecordDetailActivity$$ViewBinder<T extends NotificationRecordDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Throws if the layout lacks this id. The text names the field and method in the error.
    view = finder.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
    target.backUp = view;
    unbinder.backUpView = view;
    // Debouncing drops a rapid repeat click, so goBack() does not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    // castView fails with a message naming the field if the view is not a TextView.
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NotificationRecordDetailActivity> implements Unbinder {
    View backUpView;

    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding is allowed once. After that, target is null and another call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Clearing the listener releases the activity. The bound fields are null afterward and must
      // not be used.
      backUpView.setOnClickListener(null);
      target.backUp = null;
      target.tvTitle = null;
      target.tvTime = null;
      target.tvContent = null;
    }
  }
}
