// Stand-in for Baidu Map SDK com.baidu.mapapi.map.MapView (not served): a FrameLayout holding a BaiduMap; the map counts as loaded once laid out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lifecycle calls do nothing except onDestroy, which clears the overlays; the static style
 * settings are only stored.
 */
public final class MapView extends FrameLayout {

    private static String sCustomMapStylePath;
    private static boolean sMapCustomEnable;

    private final BaiduMap mBaiduMap = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void setCustomMapStylePath(String path) {
        sCustomMapStylePath = path;
    }

    public static void setMapCustomEnable(boolean enable) {
        sMapCustomEnable = enable;
    }

    public BaiduMap getMap() {
        return mBaiduMap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBaiduMap.onLoaded();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mBaiduMap.clear();
    }
}
