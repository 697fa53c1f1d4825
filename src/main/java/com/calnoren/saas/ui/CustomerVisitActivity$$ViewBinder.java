/*
 * Connects the customer-visit screen's views to the activity's fields and click handlers, and
 * returns an object that undoes that link. bind looks up each view id in the source, casts it into
 * the matching target field, and gives each clickable view a listener that calls goBack,
 * picPicture, toBill, signin or signout. It also records each clickable view in an InnerUnbinder.
 * InnerUnbinder holds the target and those views. Its unbind removes the listeners and nulls the
 * fields, and it can run only once for each bind.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.calnoren.saas.R;

// Generated code from Butter Knife. Do not modify!
public class CustomerVisitActivity$$ViewBinder<T extends CustomerVisitActivity> implements ViewBinder<T> {
  /**
   * Each lookup passes a text naming the field and method that need the view, so a lookup that
   * fails can say which binding was missing.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any view is bound, so each clickable view can be stored in it
    // as soon as its listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
    // backUp is declared as a plain View, so it takes the found view directly, while every typed
    // field below goes through castView.
    target.backUp = view;
    unbinder.backUpView = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap on back runs
    // goBack once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goBack();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_headerPicture, "field 'ivHeaderPicture' and method 'picPicture'");
    target.ivHeaderPicture = finder.castView(view, R.id.iv_headerPicture, "field 'ivHeaderPicture'");
    unbinder.headerPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // picPicture receives the clicked view, because the handler reads its tag to tell which of
        // the four photo slots was tapped.
        target.picPicture(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_exhibitPicture1, "field 'ivExhibitPicture1' and method 'picPicture'");
    target.ivExhibitPicture1 = finder.castView(view, R.id.iv_exhibitPicture1, "field 'ivExhibitPicture1'");
    unbinder.exhibitPicture1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.picPicture(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_exhibitPicture2, "field 'ivExhibitPicture2' and method 'picPicture'");
    target.ivExhibitPicture2 = finder.castView(view, R.id.iv_exhibitPicture2, "field 'ivExhibitPicture2'");
    unbinder.exhibitPicture2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.picPicture(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_exhibitPicture3, "field 'ivExhibitPicture3' and method 'picPicture'");
    target.ivExhibitPicture3 = finder.castView(view, R.id.iv_exhibitPicture3, "field 'ivExhibitPicture3'");
    unbinder.exhibitPicture3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.picPicture(p0);
      }
    });
    // The views bound from here through tv_rvalue get a field but no listener, so the unbinder
    // keeps no reference to them and unbind only nulls their fields.
    view = finder.findRequiredView(source, R.id.et_nextorderdays, "field 'etNextOrderDays'");
    target.etNextOrderDays = finder.castView(view, R.id.et_nextorderdays, "field 'etNextOrderDays'");
    view = finder.findRequiredView(source, R.id.et_remark, "field 'etRemark'");
    target.etRemark = finder.castView(view, R.id.et_remark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.tv_consumername, "field 'tvConsumerName'");
    target.tvConsumerName = finder.castView(view, R.id.tv_consumername, "field 'tvConsumerName'");
    view = finder.findRequiredView(source, R.id.iv_saleBill_split, "field 'saleBillSplit'");
    target.saleBillSplit = finder.castView(view, R.id.iv_saleBill_split, "field 'saleBillSplit'");
    view = finder.findRequiredView(source, R.id.iv_undoSaleBill_split, "field 'undoSaleBillSplit'");
    target.undoSaleBillSplit = finder.castView(view, R.id.iv_undoSaleBill_split, "field 'undoSaleBillSplit'");
    view = finder.findRequiredView(source, R.id.ll_saleBill, "field 'llSaleBill' and method 'toBill'");
    target.llSaleBill = finder.castView(view, R.id.ll_saleBill, "field 'llSaleBill'");
    unbinder.saleBillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toBill(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_undoSaleBill, "field 'llUndoSaleBoll' and method 'toBill'");
    target.llUndoSaleBoll = finder.castView(view, R.id.ll_undoSaleBill, "field 'llUndoSaleBoll'");
    unbinder.undoSaleBillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toBill(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_orderSaleBill, "field 'llOrderSaleBill' and method 'toBill'");
    target.llOrderSaleBill = finder.castView(view, R.id.ll_orderSaleBill, "field 'llOrderSaleBill'");
    unbinder.orderSaleBillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toBill(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_002, "field 'rlBills'");
    target.rlBills = finder.castView(view, R.id.rl_002, "field 'rlBills'");
    view = finder.findRequiredView(source, R.id.ll_lastvisit, "field 'llLastVisit'");
    target.llLastVisit = finder.castView(view, R.id.ll_lastvisit, "field 'llLastVisit'");
    view = finder.findRequiredView(source, R.id.ll_rvalue, "field 'llRvalue'");
    target.llRvalue = finder.castView(view, R.id.ll_rvalue, "field 'llRvalue'");
    view = finder.findRequiredView(source, R.id.tv_lastvisit, "field 'tvLastvisit'");
    target.tvLastvisit = finder.castView(view, R.id.tv_lastvisit, "field 'tvLastvisit'");
    view = finder.findRequiredView(source, R.id.tv_rvalue, "field 'tvRvalue'");
    target.tvRvalue = finder.castView(view, R.id.tv_rvalue, "field 'tvRvalue'");
    // The four picture labels and the sign-in and sign-out views have a handler but no field, so
    // the unbinder's reference is the only one kept and is what lets their listeners be removed
    // later.
    view = finder.findRequiredView(source, R.id.tv_headerPicture, "method 'picPicture'");
    unbinder.headerPictureTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.picPicture(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_exhibitPicture1, "method 'picPicture'");
    unbinder.exhibitPicture1TextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.picPicture(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_exhibitPicture2, "method 'picPicture'");
    unbinder.exhibitPicture2TextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.picPicture(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_exhibitPicture3, "method 'picPicture'");
    unbinder.exhibitPicture3TextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.picPicture(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_signin, "method 'signin'");
    unbinder.signinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signin();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_signout, "method 'signout'");
    unbinder.signoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signout();
      }
    });
    return unbinder;
  }

  /**
   * Factory hook for the unbinder. A subclass binder can override it to return a subclass of
   * InnerUnbinder carrying extra views.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound activity plus every view that got a click listener, because those listeners
   * must be removed from the exact view objects that received them.
   */
  protected static class InnerUnbinder<T extends CustomerVisitActivity> implements Unbinder {
    /**
     * Cleared after the first unbind, so a null target means the bindings are already gone.
     */
    private T target;

    View backUpView;
    View headerPictureView;
    View exhibitPicture1View;
    View exhibitPicture2View;
    View exhibitPicture3View;
    View saleBillView;
    View undoSaleBillView;
    View orderSaleBillView;
    View headerPictureTextView;
    View exhibitPicture1TextView;
    View exhibitPicture2TextView;
    View exhibitPicture3TextView;
    View signinView;
    View signoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call throws IllegalStateException. The target is cleared only after unbind(target)
     * returns, so an exception in that method leaves the unbinder usable for another try.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each listener is removed before its field is nulled, and the field-only views are just
     * nulled. After this call the activity's bound fields are all null, so any later code that
     * reads them throws NullPointerException.
     */
    protected void unbind(T target) {
      backUpView.setOnClickListener(null);
      target.backUp = null;
      headerPictureView.setOnClickListener(null);
      target.ivHeaderPicture = null;
      exhibitPicture1View.setOnClickListener(null);
      target.ivExhibitPicture1 = null;
      exhibitPicture2View.setOnClickListener(null);
      target.ivExhibitPicture2 = null;
      exhibitPicture3View.setOnClickListener(null);
      target.ivExhibitPicture3 = null;
      target.etNextOrderDays = null;
      target.etRemark = null;
      target.tvConsumerName = null;
      target.saleBillSplit = null;
      target.undoSaleBillSplit = null;
      saleBillView.setOnClickListener(null);
      target.llSaleBill = null;
      undoSaleBillView.setOnClickListener(null);
      target.llUndoSaleBoll = null;
      orderSaleBillView.setOnClickListener(null);
      target.llOrderSaleBill = null;
      target.rlBills = null;
      target.llLastVisit = null;
      target.llRvalue = null;
      target.tvLastvisit = null;
      target.tvRvalue = null;
      headerPictureTextView.setOnClickListener(null);
      exhibitPicture1TextView.setOnClickListener(null);
      exhibitPicture2TextView.setOnClickListener(null);
      exhibitPicture3TextView.setOnClickListener(null);
      signinView.setOnClickListener(null);
      signoutView.setOnClickListener(null);
    }
  }
}
