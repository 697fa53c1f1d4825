// Stand-in for Baidu Map SDK com.baidu.mapapi.map.Overlay (not served): something added to a BaiduMap; polygons and circles are plain Overlays here.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

    BaiduMap mMap;
    private int mZIndex;
    private boolean mVisible = true;
    private Bundle mExtraInfo;

    Overlay() {
    }

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
