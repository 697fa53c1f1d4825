/*
 * Switches location reporting on or off for the logged-in user. Nothing starts unless the company
 * config has the location switch on. When it is on, the user's isGeo flag, which the constructor
 * copies into the static openTrack, picks TrackHelper or PositionService, and the device number is
 * posted to the server. The static helpers add marker points and app-state changes through
 * PositionService only in PositionService mode. They therefore depend on a LocationManager having
 * been constructed first, because openTrack is false until then.
 */
package com.calnoren.saas.bgservice;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class LocationManager {
    private Context mContext;
    private boolean mServiceStart;
    /**
     * createAppStart fills this and insertAppStartPoint stores it later; it stays null if
     * createAppStart never ran.
     */
    private static BDLocation mAppStart;
    private static boolean openTrack ;
    public LocationManager(Context context) {
        mServiceStart = false;
        mContext = context;
        openTrack = AppCache.getInstance().getUser().isGeo;
    }

    /**
     * An exception from starting either backend is printed and swallowed, so the device notice
     * below is still sent.
     */
    public void start() {
        if (isOpenLocation()) {
            try {
                if(openTrack){//如果后台开启轨迹,则启动鹰眼
                    Log.e("启用鹰眼轨迹");
                    TrackHelper.start();
                }else{
                    PositionService.startNewUserInfo(mContext, AppCache.getInstance().getUser());
                    bindService();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyAppPointDevice();
        } else {
            mServiceStart = false;
        }
    }

    /**
     * 通知服务器最新的登录设备信息
     */
    private void notifyAppPointDevice() {
        Map<String, Object> param = new TreeMap<>();
        // Only the device number is sent, and both outcomes are just logged, so a failed notice is
        // not retried.
        param.put("deviceNo", MainApplication.getInstance().getDEVICE_IMIE());
        HttpUtils.postNew(Api.ACTION.PUSHUSERPOSITION, param, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp rsp) {
                Log.i("更新用户最新登录设备成功");
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Log.i("更新用户最新登录设备失败");
            }
        });
    }

    /**
     * 是否开启了位置时间开关
     */
    private static boolean isOpenLocation() {
        return AppCache.getInstance().getCompanyConfig().isOpenLocation();
    }

    private void bindService() {
        mServiceStart = true;
    }

    public void onResume() {
        mIsFirstResume = false;
    }

    private boolean mIsFirstResume = true;

    /**
     * Builds the start marker with the current time but does not store it yet. It carries fixed
     * coordinates and the address text App Start instead of a device fix.
     */
    public static void createAppStart() {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLocationWhere(1);
        bdLocation.setLatitude(-100.0);
        bdLocation.setLongitude(-100.0);
        bdLocation.setAddrStr("App Start");
        bdLocation.setTime(TimeUtils.millis2String(System.currentTimeMillis()));
        mAppStart = bdLocation;
    }

    private static void insertGoBackState() {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLocationWhere(1);
        bdLocation.setLatitude(-110.0);
        bdLocation.setLongitude(-110.0);
        bdLocation.setAddrStr("App Is Background");
        bdLocation.setTime(TimeUtils.millis2String(System.currentTimeMillis()));
        insertPoint(bdLocation);
    }

    private static void insertReturnState() {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLocationWhere(1);
        bdLocation.setLatitude(-120.0);
        bdLocation.setLongitude(-120.0);
        bdLocation.setAddrStr("Return App");
        bdLocation.setTime(TimeUtils.millis2String(System.currentTimeMillis()));
        insertPoint(bdLocation);
    }


    public static void insertAppStartPoint() {
        if (mAppStart != null) {
            insertPoint(mAppStart);
        }
    }

    /**
     * The point is dropped with a log line when the location switch is off, and dropped silently
     * in track mode.
     */
    public static void insertPoint(BDLocation bdLocation) {
        if (isOpenLocation()) {
            if(!openTrack){
                PositionService.addOnePoint(Utils.getApp(), bdLocation);
            }
        } else {
            Log.i("location not open,ignore action");
        }
    }

    /**
     * The state goes to PositionService only in that mode, but the marker step below always runs
     * because insertPoint repeats the same checks. Any state other than 2 or 3 adds no marker.
     */
    public static void updateAppSate(int state) {
        if (isOpenLocation()) {
            if(!openTrack){
                PositionService.changeAppState(Utils.getApp(), state);
            }
        }
        // 3: 进入后台, 2: 返回前台
        if (state == 3) {
            insertGoBackState();
        } else if (state == 2) {
            insertReturnState();
        }

    }

    /**
     * Stops whichever backend openTrack selects, and only while the location switch is on.
     */
    public static void stopService() {
        if (isOpenLocation()) {
            if (!openTrack) {
                PositionService.stopServiceSelf(Utils.getApp());
            }else {
                TrackHelper.stop();
            }
        }
    }
}
