/*
 * Wraps the Baidu location client as a process-wide singleton that takes one position fix per
 * request, keeps the last coordinates and address text, and can look up a place description by
 * reverse geocoding. Callers start a fix with one of the refresh methods, which store an optional
 * observer or distance listener before calling start(). The location callback routes the fix
 * through dealLocation and saveLocation, then stops the client and drops both callbacks.
 * refreshGeoAddress reuses the saved coordinates, getAddress joins the saved address with the
 * geocoded description, and getDistanceToSelf measures from the saved point and also decides
 * whether a new fix counts as a move.
 */
package com.calnoren.saas.commons.helper;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.blankj.utilcode.util.Utils;
import com.calnoren.saas.commons.Log;

import java.math.BigDecimal;

public class LocationHelper {

    /**
     * Notified when a fix is accepted as a move: the first fix while no location is saved, or one
     * farther than the offset distance from the saved point.
     */
    public interface CheckDistanceListener {
        void needRefresh();
    }

    /**
     * Kilometres; getDistanceToSelf multiplies the angular distance by this and then converts the
     * result to metres.
     */
    private static final double EARTH_RADIUS = 6378.137;
    private static LocationHelper mHelper;
    private volatile Observer<BDLocation> mLocationObserver;
    private volatile Observer<String> mGeoAddressObserver;
    /**
     * Written by the caller's thread and read in the SDK callback, hence volatile; it is cleared
     * after each fix, so one listener gets at most one needRefresh per request.
     */
    private volatile CheckDistanceListener mCheckListener;
    private String mGeoAddress = "";
    private BDLocation mLastLocation;
    /**
     * Move threshold in metres used by dealLocation; the refreshLocationAndCheck overload without
     * a distance resets it to 10.
     */
    private int mOffsetDistance = 10;

    private LocationClient mLocationClient;
    /**
     * Zero means no fix yet; getDistanceToSelf treats any zero coordinate as missing.
     */
    private double mCurLat = 0;
    private double mCurLng = 0;
    private String mAddress = "";
    private GeoCoder mSearch;

    /**
     * Double-checked creation, so every caller shares one client, geocoder and saved position.
     */
    public static LocationHelper getInstance() {
        if (mHelper == null) {
            synchronized (LocationHelper.class) {
                if (mHelper == null) {
                    mHelper = new LocationHelper();
                }
            }
        }

        return mHelper;
    }

    private LocationHelper() {
        // Privacy consent is set before the client is constructed.
        LocationClient.setAgreePrivacy(true);
        try {
            // If construction throws, the client stays null; start() then returns early and no fix
            // is delivered, while the geocoder below is still created.
            mLocationClient = new LocationClient(Utils.getApp());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mLocationClient != null) {
            mLocationClient.setLocOption(getLocationClientOption());
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {

                /**
                 * Handle the location, then stop locating
                 */
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        dealLocation(location);
                    }
                    // Stopping and clearing both callbacks even for a null fix makes each start()
                    // a one-shot request; a later refresh must pass its listener or observer
                    // again.
                    mLocationClient.stop();
                    mCheckListener = null;
                    mLocationObserver = null;
                }
            });
        }

        initGeoCoder();
    }


    private void initGeoCoder() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Stores the semantic description, notifies only when it is non-empty, and drops
                // the observer in every case, including a null result.
                if (reverseGeoCodeResult != null) {
                    //Return result
                    mGeoAddress = reverseGeoCodeResult.getSematicDescription();
                    if (TextUtils.isEmpty(mGeoAddress)) {
                        mGeoAddress = "";
                    }
                    if (mGeoAddressObserver != null && !TextUtils.isEmpty(mGeoAddress)) {
                        // The observer receives the same joined text getAddress() returns: saved
                        // address followed by the description.
                        mGeoAddressObserver.onChanged(mAddress + mGeoAddress);
                    }
                }
                mGeoAddressObserver = null;
            }
        });
    }

    private LocationClientOption getLocationClientOption() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setOpenGps(true);

        option.setCoorType("bd09ll");

        // Scan span 0 together with the stop() in the callback gives a single fix per start()
        // rather than periodic updates.
        option.setScanSpan(0);

        option.setIsNeedAddress(true);

        option.setIsNeedLocationDescribe(false);

        option.setNeedDeviceDirect(false);

        option.setLocationNotify(false);

        option.setIgnoreKillProcess(true);

        option.setIsNeedLocationPoiList(false);

        option.SetIgnoreCacheException(false);

        option.setIsNeedAltitude(false);
        return option;
    }

    private void dealLocation(BDLocation location) {
        Log.i("app location->" + location.getLatitude()
                + "," + location.getLongitude()
                + "," + location.getLocType()+ ","
                + location.getAddrStr());
        if (mCheckListener != null) {
            if (mLastLocation == null) {
                //Use the first location directly
                saveLocation(location);
                // reset address
                mGeoAddress = "";
                //Callback
                mCheckListener.needRefresh();
            } else {
                // Measured against the previously saved point, because saveLocation has not yet
                // run for this fix. Example with offset 10: a fix 8 m away is neither saved nor
                // reported to the observer or listener; one 15 m away is saved and triggers
                // needRefresh.
                int distance = getDistanceToSelf(location.getLatitude(), location.getLongitude());
                //Have last location, judge distance
                if (distance > mOffsetDistance) {
                    saveLocation(location);
                    //Reset address
                    mGeoAddress = "";
                    //Callback
                    mCheckListener.needRefresh();
                }
            }

        } else {
            //Don't need callback,  normal operation
            saveLocation(location);
        }
    }

    /**
     * Every accepted fix passes here, so this is the only place the coordinates, address and
     * observer callback are updated.
     */
    private void saveLocation(BDLocation location) {
        mLastLocation = location;
        mCurLat = location.getLatitude();
        mCurLng = location.getLongitude();
        mAddress = location.getAddrStr();
        // A null address becomes empty so getAddress does not concatenate the text "null".
        if (mAddress == null) {
            mAddress = "";
        }
        //Asynchronous get callback
        if (mLocationObserver != null) {
            mLocationObserver.onChanged(location);
        }
    }

    private void start() {
        if (mLocationClient == null) {
            return;
        }
        // Serialises the started check with start/restart when several refresh calls race.
        synchronized (this) {
            if (!mLocationClient.isStarted()) {
                //Location service not started
                mLocationClient.start();
            } else {
                //Restart service
                mLocationClient.restart();
            }
        }
    }


    public double getCurLat() {
        return mCurLat;
    }

    public double getCurLng() {
        return mCurLng;
    }

    public String getAddress() {
        return mAddress + mGeoAddress;
    }

    /**
     * Geocodes the last saved coordinates, which are 0,0 before any fix; the result arrives
     * through the listener set in initGeoCoder.
     */
    public void refreshGeoAddress(Observer<String> observer) {
        LatLng latLng = new LatLng(mCurLat, mCurLng);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        mGeoAddressObserver = observer;
    }

    public void refreshLocationAndCheck(CheckDistanceListener listener) {
        mCheckListener = listener;
        mOffsetDistance = 10;
        start();
    }

    public void refreshLocationAndCheck(int offsetDistance, CheckDistanceListener listener) {
        mCheckListener = listener;
        mOffsetDistance = offsetDistance;
        start();
    }

    public void refreshLocationAsync() {
        start();
    }

    public void refreshLocationASync(Observer<BDLocation> observer) {
        mLocationObserver = observer;
        start();
    }

    /**
     * Calculate the distance to current location
     *
     * @param targetLat target latitude
     * @param targetLng target longitude
     * @return target distance unit m
     */
    public int getDistanceToSelf(double targetLat, double targetLng) {
        // Integer.MAX_VALUE exceeds any offset, so dealLocation treats a missing saved point as a
        // move, and changeDistance shows its default text for it.
        if (targetLat == 0 || targetLng == 0 || mCurLng == 0 || mCurLat == 0) {
            //No location yet
            return Integer.MAX_VALUE;
        }
        double radmLat1 = rad(targetLat);
        double radLat2 = rad(mCurLat);
        double a = radmLat1 - radLat2;
        double b = rad(targetLng) - rad(mCurLng);

        // Haversine formula: angular distance from the latitude difference a and longitude
        // difference b.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radmLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals of a kilometre, then truncates to whole metres. Example:
        // 1.23456789 km becomes 12346, then 1.2346 km, then 1234 m.
        s = Math.round(s * 10000);
        //unit : m
        double result = (int) ((s / 10000) * 1000);
        return (int) result;
    }

    /**
     * Over 1000 m gives kilometres rounded half-up to two decimals, e.g. 1234 gives "1.23km" and
     * 1500 gives "1.5km" because doubleValue drops the trailing zero; 0 to 1000 gives metres such
     * as "1000m"; negatives and Integer.MAX_VALUE keep the default text.
     */
    public static String changeDistance(int distanceResult) {
        String result = "\u6682\u65e0\u5b9a\u4f4d";
        if (distanceResult != Integer.MAX_VALUE) {
            if (distanceResult > 1000) {
                result = new BigDecimal(distanceResult / 1000.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "km";
            } else if (distanceResult >= 0) {
                result = distanceResult + "m";
            }
        }
        return result;
    }

    /**
     * Degrees to radians, as the trigonometric calls in getDistanceToSelf expect.
     */
    private double rad(double d) {
        return (d * Math.PI) / 180.0;
    }


}
