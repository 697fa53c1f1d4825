/*
 * Wires each view of a CloudBillViewHolder row to the holder's fields and later clears them. The
 * constructor looks up every field by resource id in the inflated row and assigns it directly. If
 * an id is missing or has the wrong type, the lookup fails with an error that includes the quoted
 * field description. unbind nulls every field and may be called only once.
 */
package com.calnoren.saas.adaptor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class CloudAdapter$CloudBillViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. Set to null by unbind, which is how a second unbind call is detected.
   */
  private CloudAdapter.CloudBillViewHolder target;

  @UiThread
  public CloudAdapter$CloudBillViewHolder_ViewBinding(CloudAdapter.CloudBillViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no view with this id or the view is not a CheckBox, so the layout must
    // contain every id used here.
    target.mCbSelected = Utils.findRequiredViewAsType(source, R.id.cb_selected, "field 'mCbSelected'", CheckBox.class);
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    target.mTvBillNo = Utils.findRequiredViewAsType(source, R.id.tv_bill_no, "field 'mTvBillNo'", TextView.class);
    target.mTvBillType = Utils.findRequiredViewAsType(source, R.id.tv_bill_type, "field 'mTvBillType'", TextView.class);
    target.mTvBillAmount = Utils.findRequiredViewAsType(source, R.id.tv_bill_amount, "field 'mTvBillAmount'", TextView.class);
    target.mTvPayState = Utils.findRequiredViewAsType(source, R.id.tv_pay_state, "field 'mTvPayState'", TextView.class);
    target.mTvCloudRemark = Utils.findRequiredViewAsType(source, R.id.tv_cloud_remark, "field 'mTvCloudRemark'", TextView.class);
    // Kept as a plain View with no type check, because the holder field is declared as View.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mTvBillDealDate = Utils.findRequiredViewAsType(source, R.id.tv_bill_deal_date, "field 'mTvBillDealDate'", TextView.class);
    target.mTvSendCloudDate = Utils.findRequiredViewAsType(source, R.id.tv_send_cloud_date, "field 'mTvSendCloudDate'", TextView.class);
    target.mTvCustomer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'mTvCustomer'", TextView.class);
    target.mTvSalesman = Utils.findRequiredViewAsType(source, R.id.tv_salesman, "field 'mTvSalesman'", TextView.class);
    target.mTvDeliveryMethod = Utils.findRequiredViewAsType(source, R.id.tv_delivery_method, "field 'mTvDeliveryMethod'", TextView.class);
    target.mTvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'mTvRemark'", TextView.class);
    target.mTvTrackBill = Utils.findRequiredViewAsType(source, R.id.tv_track_bill, "field 'mTvTrackBill'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudAdapter.CloudBillViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding reference is dropped before the fields are cleared, so this binder no longer
    // holds the holder.
    this.target = null;

    // Every field assigned in the constructor is nulled here, so a new bound field needs a
    // matching line in both places.
    target.mCbSelected = null;
    target.mRlRoot = null;
    target.mTvBillNo = null;
    target.mTvBillType = null;
    target.mTvBillAmount = null;
    target.mTvPayState = null;
    target.mTvCloudRemark = null;
    target.mDivider = null;
    target.mTvBillDealDate = null;
    target.mTvSendCloudDate = null;
    target.mTvCustomer = null;
    target.mTvSalesman = null;
    target.mTvDeliveryMethod = null;
    target.mTvRemark = null;
    target.mTvTrackBill = null;
  }
}
