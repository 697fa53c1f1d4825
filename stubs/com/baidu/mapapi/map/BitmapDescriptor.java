// Stand-in for Baidu Map SDK com.baidu.mapapi.map.BitmapDescriptor (not served): the image of a marker, by resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public void recycle() {
        mResId = 0;
    }
}
