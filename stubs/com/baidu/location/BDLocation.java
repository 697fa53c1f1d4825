// Stand-in for Baidu Location SDK com.baidu.location.BDLocation (not served): one position fix.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;
    private float mRadius;
    private float mSpeed;
    private float mDirection = -1f;
    private String mFloor;
    private int mIndoorLocationSource = -1;
    private int mLocType;
    private int mLocationWhere;
    private String mAddrStr;
    private String mTime;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return mRadius;
    }

    /**
     * Package-private in this stub, so only the stub's LocationClient sets accuracy; the Baidu
     * SDK's BDLocation has a public setRadius.
     */
    void setRadius(float radius) {
        mRadius = radius;
    }

    /** km/h. */
    public float getSpeed() {
        // No setter exists in this stub, so speed stays 0, whereas the Baidu SDK reports speed for
        // GPS fixes.
        return mSpeed;
    }

    public float getDirection() {
        return mDirection;
    }

    public String getFloor() {
        return mFloor;
    }

    public int getIndoorLocationSource() {
        return mIndoorLocationSource;
    }

    public int getLocType() {
        return mLocType;
    }

    void setLocType(int locType) {
        mLocType = locType;
    }

    /** 1: inside China. */
    public void setLocationWhere(int where) {
        mLocationWhere = where;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
