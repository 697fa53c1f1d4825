// Stand-in for Baidu Map SDK com.baidu.mapapi.map.Marker (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Setters only store their values; only the title can be read back.
 */
public class Marker extends Overlay {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private boolean mPerspective;
    private float mRotate;

    Marker(LatLng position, BitmapDescriptor icon, String title) {
        mPosition = position;
        mIcon = icon;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setPerspective(boolean perspective) {
        mPerspective = perspective;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
    }
}
