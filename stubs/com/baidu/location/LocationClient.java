// Stand-in for Baidu Location SDK com.baidu.location.LocationClient (not served).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * There is no positioning here: each fix reports the position set in the system properties "baidu.location.lat"
 * and "baidu.location.lng" (bd09ll degrees), with the address "baidu.location.address" when the option asks for
 * an address. Without them a fix fails with locType 62 (no basis for a position). Fixes come on the main thread:
 * one per start()/restart(), then every scanSpan ms (scanSpan >= 1000) until stop().
 */
public class LocationClient {

    private static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mFix = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = currentLocation();
            for (Object l : new ArrayList<>(mListeners)) {
                if (l instanceof BDAbstractLocationListener) {
                    ((BDAbstractLocationListener) l).onReceiveLocation(location);
                } else {
                    ((BDLocationListener) l).onReceiveLocation(location);
                }
            }
            if (mStarted && mOption.getScanSpan() >= 1000) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Kept for the SDK's privacy rule; nothing is collected here either way. */
    public static void setAgreePrivacy(boolean agree) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mFix);
        }
    }

    public void restart() {
        mStarted = true;
        mHandler.removeCallbacks(mFix);
        mHandler.post(mFix);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mFix);
    }

    private BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        String lat = System.getProperty("baidu.location.lat");
        String lng = System.getProperty("baidu.location.lng");
        if (lat == null || lng == null) {
            location.setLocType(TYPE_CRITERIA_EXCEPTION);
            return location;
        }
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        location.setRadius(10f);
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setLocationWhere(1);
        if (mOption.isNeedAddress()) {
            location.setAddrStr(System.getProperty("baidu.location.address"));
        }
        return location;
    }
}
