/*
 * Binds the views of SalemanTrackActvity onto its fields and sends clicks on seven views to the
 * target's single onClick through debouncing listeners. Views that get a click binding are also
 * kept in fields of this class so unbind can detach their listeners. Views bound only as fields
 * are simply nulled on the target. unbind can run once; a second call throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.calnoren.saas.R;

public class SalemanTrackActvity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which is how a second unbind is detected.
   */
  private SalemanTrackActvity target;
  /**
   * Kept only so unbind can remove the listener; layout_search, layout_left, layout_right,
   * iv_map_intr and layout_back have no field on the target.
   */
  private View layoutSearchView;
  private View ivMapPlayView;
  private View layoutLeftView;
  private View tvDateView;
  private View layoutRightView;
  private View ivMapIntrView;
  private View layoutBackView;

  @UiThread
  public SalemanTrackActvity_ViewBinding(SalemanTrackActvity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SalemanTrackActvity_ViewBinding(final SalemanTrackActvity target, View source) {
    this.target = target;

    // Temporary reused for each clickable view so the same instance gets both the field cast and
    // the listener.
    View view;
    target.ry_saleman = Utils.findRequiredViewAsType(source, R.id.ry_saleman, "field 'ry_saleman'", RecyclerView.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
    // Found as a plain View first; the description names both field and method so a lookup failure
    // reports both uses.
    view = Utils.findRequiredView(source, R.id.iv_map_play, "field 'iv_map_play' and method 'onClick'");
    target.iv_map_play = Utils.castView(view, R.id.iv_map_play, "field 'iv_map_play'", ImageView.class);
    ivMapPlayView = view;
    // The debouncing listener filters rapid repeat clicks before passing the view to the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every click lands in one onClick(View), so the target must tell the sources apart by
        // view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'tv_date' and method 'onClick'");
    target.tv_date = Utils.castView(view, R.id.tv_date, "field 'tv_date'", TextView.class);
    tvDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // layout_stay is bound as a plain View with no type cast.
    target.layout_stay = Utils.findRequiredView(source, R.id.layout_stay, "field 'layout_stay'");
    target.ry_track = Utils.findRequiredViewAsType(source, R.id.ry_track, "field 'ry_track'", RecyclerView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_time_rang = Utils.findRequiredViewAsType(source, R.id.tv_time_rang, "field 'tv_time_rang'", TextView.class);
    // Bound only for its click; the target gets no field for it.
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    layoutSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_left, "method 'onClick'");
    layoutLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_right, "method 'onClick'");
    layoutRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_map_intr, "method 'onClick'");
    ivMapIntrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SalemanTrackActvity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Target fields are cleared first, then each clickable view loses its listener and this class
    // drops its reference.
    target.ry_saleman = null;
    target.mMapView = null;
    target.iv_map_play = null;
    target.tv_date = null;
    target.layout_stay = null;
    target.ry_track = null;
    target.tv_time = null;
    target.tv_time_rang = null;

    // Removing the listeners stops the views from holding the target through the anonymous
    // listener classes.
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
    ivMapPlayView.setOnClickListener(null);
    ivMapPlayView = null;
    layoutLeftView.setOnClickListener(null);
    layoutLeftView = null;
    tvDateView.setOnClickListener(null);
    tvDateView = null;
    layoutRightView.setOnClickListener(null);
    layoutRightView = null;
    ivMapIntrView.setOnClickListener(null);
    ivMapIntrView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
