/*
 * Builds Baidu location client options for a high-accuracy, GPS-enabled fix returning bd09ll
 * coordinates with address and location description.
 */
package com.calnoren.saas.mvp.util;

import com.baidu.location.LocationClientOption;

/**
 * 定位参数
 */
public class LocationUtils {

    /**
     * 高精度、百度经纬度坐标、带地址信息的单次定位
     */
    public static LocationClientOption getLocationOption() {
        // A fresh option object per call, so callers can adjust it without affecting one another.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型为百度经纬度坐标
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIgnoreKillProcess(false);//停止定位时杀死定位进程
        option.SetIgnoreCacheException(false);//收集CRASH信息
        option.setEnableSimulateGps(false);//过滤GPS仿真结果
        return option;
    }
}
