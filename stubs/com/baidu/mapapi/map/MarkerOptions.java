// Stand-in for Baidu Map SDK com.baidu.mapapi.map.MarkerOptions (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The built Marker takes the position, icon, title and z-index; the animation type is not passed
 * on.
 */
public final class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        grow
    }

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private int mZIndex;
    private String mTitle;
    private MarkerAnimateType mAnimateType;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /** Kept only: markers appear at once here. */
    public MarkerOptions animateType(MarkerAnimateType type) {
        mAnimateType = type;
        return this;
    }

    @Override
    Overlay getOverlay() {
        Marker marker = new Marker(mPosition, mIcon, mTitle);
        marker.setZIndex(mZIndex);
        return marker;
    }
}
