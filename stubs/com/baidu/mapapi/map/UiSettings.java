// Stand-in for Baidu Map SDK com.baidu.mapapi.map.UiSettings (not served): gesture settings, kept only (no gestures here).
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean mRotateGesturesEnabled = true;
    private boolean mZoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }
}
