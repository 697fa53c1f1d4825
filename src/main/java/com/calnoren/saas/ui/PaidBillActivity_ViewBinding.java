/*
 * Binds the paid-bill screen's views into fields of a PaidBillActivity and routes taps on seven
 * views to the activity's handlers: back, submit, pay method, start and end time, worker picker
 * and customer picker. The constructor resolves every view by id under a root view and assigns the
 * typed fields. For each tappable view it attaches a debounced click listener and keeps the view
 * in a private field. A single unbind() reverses this by nulling every assigned activity field,
 * then clearing the seven listeners and dropping the kept views.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.calnoren.saas.R;

public class PaidBillActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind() nulls it so that a repeat call can be detected.
   */
  private PaidBillActivity target;

  /**
   * This and the six View fields below are kept only so unbind() can detach the listener each one
   * was given.
   */
  private View view7f09040f;

  private View view7f090411;

  private View view7f090453;

  private View view7f0907fc;

  private View view7f0907fa;

  private View view7f090377;

  private View view7f090371;

  @UiThread
  public PaidBillActivity_ViewBinding(PaidBillActivity target) {
    // The lookup root is the window's decor view, so the layout must already be set on the
    // activity before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaidBillActivity_ViewBinding(final PaidBillActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws IllegalStateException naming the field if the id is missing or the
    // view is not of the requested class, so a layout mismatch fails at bind time.
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    // The back button needs no cast because its field takes a plain View. The same view also
    // receives the backUp handler.
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    view7f09040f = view;
    // The debouncing listener ignores taps arriving before it re-enables, so a fast double tap on
    // back runs backUp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backUp();
      }
    });
    target.seCustomer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'seCustomer'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.rightMore = Utils.findRequiredViewAsType(source, R.id.navbar_right_more, "field 'rightMore'", ImageButton.class);
    // Views that are both a field and a click target are fetched once, cast for the field, and
    // then stored for unbind().
    view = Utils.findRequiredView(source, R.id.navbar_right_btn, "field 'rightBtn' and method 'submit'");
    target.rightBtn = Utils.castView(view, R.id.navbar_right_btn, "field 'rightBtn'", TextView.class);
    view7f090411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    target.tvThisReceived = Utils.findRequiredViewAsType(source, R.id.tv_thisReceived, "field 'tvThisReceived'", TextView.class);
    target.tvThisRealReceived = Utils.findRequiredViewAsType(source, R.id.tv_thisRealReceived, "field 'tvThisRealReceived'", TextView.class);
    target.tvThisDiscount = Utils.findRequiredViewAsType(source, R.id.tv_thisDiscount, "field 'tvThisDiscount'", TextView.class);
    target.tvTotalDebt = Utils.findRequiredViewAsType(source, R.id.tv_totalDebt, "field 'tvTotalDebt'", TextView.class);
    target.salebillid = Utils.findRequiredViewAsType(source, R.id.tv_salebillid, "field 'salebillid'", TextView.class);
    target.salebilldate = Utils.findRequiredViewAsType(source, R.id.tv_salebilldate, "field 'salebilldate'", TextView.class);
    // The pay-method button opens showPayMethod. mPayMethodLayout, bound further down, is looked
    // up separately and gets no listener.
    view = Utils.findRequiredView(source, R.id.pay_method_btn, "field 'mPayMethodBtn' and method 'showPayMethod'");
    target.mPayMethodBtn = Utils.castView(view, R.id.pay_method_btn, "field 'mPayMethodBtn'", TextView.class);
    view7f090453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPayMethod();
      }
    });
    target.mClearTimeImg = Utils.findRequiredViewAsType(source, R.id.delete_time, "field 'mClearTimeImg'", ImageView.class);
    target.imgState = Utils.findRequiredViewAsType(source, R.id.id_img_state, "field 'imgState'", ImageView.class);
    target.tv_worker = Utils.findRequiredViewAsType(source, R.id.tv_worker, "field 'tv_worker'", TextView.class);
    // The start and end time views each get their own handler, so the activity can tell which end
    // of the range was tapped.
    view = Utils.findRequiredView(source, R.id.tv_time_start, "field 'timeStart' and method 'onBillTimeStartClick'");
    target.timeStart = Utils.castView(view, R.id.tv_time_start, "field 'timeStart'", TextView.class);
    view7f0907fc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBillTimeStartClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time_end, "field 'timeEnd' and method 'onBillTimeEndClick'");
    target.timeEnd = Utils.castView(view, R.id.tv_time_end, "field 'timeEnd'", TextView.class);
    view7f0907fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBillTimeEndClick();
      }
    });
    // The worker picker row is cast to RelativeLayout, while its parent at ll_sele_worker_layout
    // is a LinearLayout. Swapping these types in the layout would make the cast throw.
    view = Utils.findRequiredView(source, R.id.ll_sele_worker, "field 'selectWorkerLayout' and method 'selectWorker'");
    target.selectWorkerLayout = Utils.castView(view, R.id.ll_sele_worker, "field 'selectWorkerLayout'", RelativeLayout.class);
    view7f090377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectWorker();
      }
    });
    target.selectWorkerParentLayout = Utils.findRequiredViewAsType(source, R.id.ll_sele_worker_layout, "field 'selectWorkerParentLayout'", LinearLayout.class);
    target.selectTimeLayout = Utils.findRequiredViewAsType(source, R.id.ll_sele_time, "field 'selectTimeLayout'", LinearLayout.class);
    target.selectTimeParentLayout = Utils.findRequiredViewAsType(source, R.id.ll_sele_time_layout, "field 'selectTimeParentLayout'", RelativeLayout.class);
    target.mPayMethodLayout = Utils.findRequiredViewAsType(source, R.id.pay_method_layout, "field 'mPayMethodLayout'", FlexboxLayout.class);
    target.mLabelCusTv = Utils.findRequiredViewAsType(source, R.id.tv_kh, "field 'mLabelCusTv'", TextView.class);
    // The customer picker row has no activity field and is looked up only to attach selectCoustom.
    // That is why unbind() clears its listener but nulls no field for it.
    view = Utils.findRequiredView(source, R.id.ll_sele_coustom, "method 'selectCoustom'");
    view7f090371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectCoustom();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaidBillActivity target = this.target;
    // Nulling this.target before the other steps makes a second call throw here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, including views that had no listener.
    target.mRlRoot = null;
    target.backUp = null;
    target.seCustomer = null;
    target.listView = null;
    target.rightMore = null;
    target.rightBtn = null;
    target.tvThisReceived = null;
    target.tvThisRealReceived = null;
    target.tvThisDiscount = null;
    target.tvTotalDebt = null;
    target.salebillid = null;
    target.salebilldate = null;
    target.mPayMethodBtn = null;
    target.mClearTimeImg = null;
    target.imgState = null;
    target.tv_worker = null;
    target.timeStart = null;
    target.timeEnd = null;
    target.selectWorkerLayout = null;
    target.selectWorkerParentLayout = null;
    target.selectTimeLayout = null;
    target.selectTimeParentLayout = null;
    target.mPayMethodLayout = null;
    target.mLabelCusTv = null;

    // Each anonymous listener holds the final target, so it is cleared before the stored view is
    // dropped. Otherwise the view would keep the activity reachable.
    view7f09040f.setOnClickListener(null);
    view7f09040f = null;
    view7f090411.setOnClickListener(null);
    view7f090411 = null;
    view7f090453.setOnClickListener(null);
    view7f090453 = null;
    view7f0907fc.setOnClickListener(null);
    view7f0907fc = null;
    view7f0907fa.setOnClickListener(null);
    view7f0907fa = null;
    view7f090377.setOnClickListener(null);
    view7f090377 = null;
    // The customer picker's listener is cleared here, though the view itself was never assigned to
    // the activity.
    view7f090371.setOnClickListener(null);
    view7f090371 = null;
  }
}
