/*
 * Connects UseNowActivity's layout to its seven view fields and gives six views click listeners.
 * These call backUp, getvercode, updateSelectState, previewProtp, previewPrivateProtp and submit.
 * The private-policy link and the submit button have no field in the activity, so the binding
 * keeps its own reference to every clickable view. Those references let unbind remove each
 * listener. unbind clears the fields and listeners and throws if called a second time.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class UseNowActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private UseNowActivity target;

  /**
   * Each clickable view is stored here because unbind nulls the activity's fields before it
   * detaches the listeners.
   */
  private View backUpView;

  private View btnGetCodeView;

  private View laySelectProtoView;

  private View tvPreviewProtoView;

  private View tvPreviewPrivateView;

  private View btnSubmitView;

  @UiThread
  public UseNowActivity_ViewBinding(UseNowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UseNowActivity_ViewBinding(final UseNowActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'backUp'");
    target.backUp = view;
    backUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUp();
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'username'", EditText.class);
    target.vercode = Utils.findRequiredViewAsType(source, R.id.et_vercode, "field 'vercode'", EditText.class);
    // The view is looked up once, then castView checks that it is a Button for the field. The same
    // instance also receives the click listener.
    view = Utils.findRequiredView(source, R.id.b_getvercode, "field 'btnGetCode' and method 'getvercode'");
    target.btnGetCode = Utils.castView(view, R.id.b_getvercode, "field 'btnGetCode'", Button.class);
    btnGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getvercode();
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_select_proto, "field 'lay_select_proto' and method 'updateSelectState'");
    target.lay_select_proto = view;
    laySelectProtoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateSelectState();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preview_proto, "field 'tv_preview_proto' and method 'previewProtp'");
    target.tv_preview_proto = view;
    tvPreviewProtoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previewProtp();
      }
    });
    target.iv_state = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'iv_state'", ImageView.class);
    // Bound for its click only; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.tv_preview_private, "method 'previewPrivateProtp'");
    tvPreviewPrivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previewPrivateProtp();
      }
    });
    // The submit button is likewise click-only; it is reached only through btnSubmitView.
    view = Utils.findRequiredView(source, R.id.b_submit, "method 'submit'");
    btnSubmitView = view;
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
    UseNowActivity target = this.target;
    // Clearing target first makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backUp = null;
    target.username = null;
    target.vercode = null;
    target.btnGetCode = null;
    target.lay_select_proto = null;
    target.tv_preview_proto = null;
    target.iv_state = null;

    // Detaching all six listeners drops the anonymous classes that hold the activity.
    backUpView.setOnClickListener(null);
    backUpView = null;
    btnGetCodeView.setOnClickListener(null);
    btnGetCodeView = null;
    laySelectProtoView.setOnClickListener(null);
    laySelectProtoView = null;
    tvPreviewProtoView.setOnClickListener(null);
    tvPreviewProtoView = null;
    tvPreviewPrivateView.setOnClickListener(null);
    tvPreviewPrivateView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
