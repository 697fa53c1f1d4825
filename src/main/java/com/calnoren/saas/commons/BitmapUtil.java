/*
 * Shares one arrow icon for map tracks through a static field.
 */
package com.calnoren.saas.commons;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.calnoren.saas.R;

/**
 * 地图轨迹共用的图标: 进入轨迹界面时 init, 退出时 clear
 */
public class BitmapUtil {

    /**
     * 轨迹方向箭头
     */
    public static BitmapDescriptor bmArrowPoint = null;

    public static void init() {
        bmArrowPoint = BitmapDescriptorFactory.fromResource(R.drawable.arrow_up);
    }

    public static void clear() {
        // A repeated clear does nothing once the field is null; after clear the icon stays null
        // until init runs again.
        if (bmArrowPoint != null) {
            bmArrowPoint.recycle();
            bmArrowPoint = null;
        }
    }
}
