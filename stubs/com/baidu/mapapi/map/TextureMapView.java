// Stand-in for Baidu Map SDK com.baidu.mapapi.map.TextureMapView (not served): a FrameLayout holding a BaiduMap; the map counts as loaded once laid out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The zoom and scale control flags are only stored; lifecycle calls do nothing except onDestroy,
 * which clears the overlays.
 */
public final class TextureMapView extends FrameLayout {

    private final BaiduMap mBaiduMap = new BaiduMap();
    private boolean mShowZoomControls = true;
    private boolean mShowScaleControl = true;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return mBaiduMap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBaiduMap.onLoaded();
    }

    public void showZoomControls(boolean show) {
        mShowZoomControls = show;
    }

    public void showScaleControl(boolean show) {
        mShowScaleControl = show;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mBaiduMap.clear();
    }
}
