/*
 * Keeps one shared map reference, set by init, and moves its camera to a point, to the device
 * location read from LocationHelper, or to a box that fits a list of points. Every move goes
 * through update, which does nothing until init has run. The class also supplies plain geometry
 * for trajectory playback, with longitude as the x axis and latitude as the y axis. getSlope and
 * getInterception describe the line between two points, getXMoveDistance gives the latitude step
 * for each fixed-length move, and getAngle gives the marker heading.
 */
package com.calnoren.saas.commons;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.helper.LocationHelper;

import java.util.List;

/**
 * 地图工具: 地图中心, 轨迹移动的直线计算
 */
public class MapUtil {

    /**
     * 轨迹回放每步移动的距离(经纬度)
     */
    private static final double DISTANCE = 0.0001;
    private static final float DEFAULT_ZOOM = 15;

    private static MapUtil instance;
    private BaiduMap mBaiduMap;

    /**
     * Created lazily on the first call, so every caller gets the same instance and therefore the
     * map given by the latest init.
     */
    public static MapUtil getInstance() {
        if (instance == null) {
            instance = new MapUtil();
        }
        return instance;
    }

    /**
     * Must run before any camera move; calling it again with another MapView sends all later moves
     * to that map.
     */
    public void init(MapView mapView) {
        mBaiduMap = mapView.getMap();
    }

    /**
     * 两点距离(公里)
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // DistanceUtil returns metres, so dividing by 1000 gives kilometres, whereas
        // Utils.getDistance returns rounded metres.
        return DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2)) / 1000;
    }

    public void setCenter(LatLng latLng, float zoom) {
        update(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(zoom).build()), true);
    }

    /**
     * 以当前位置为地图中心
     */
    public void setCurrentPositionCenter(MainApplication application, boolean isAnimate) {
        LatLng latLng = new LatLng(LocationHelper.getInstance().getCurLat(), LocationHelper.getInstance().getCurLng());
        update(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(DEFAULT_ZOOM).build()), isAnimate);
    }

    /**
     * 显示全部的点
     */
    public void setCenterByPoints(List<LatLng> points, MapView mapView) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // The bounds are fitted into the view's current pixel width and height.
        update(MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight()), true);
    }

    private void update(MapStatusUpdate update, boolean isAnimate) {
        if (mBaiduMap == null) {
            return;
        }
        if (isAnimate) {
            mBaiduMap.animateMapStatus(update);
        } else {
            mBaiduMap.setMapStatus(update);
        }
    }

    /**
     * 直线斜率(纬度/经度), 经度相同时为 Double.MAX_VALUE
     */
    public double getSlope(LatLng from, LatLng to) {
        if (to.longitude == from.longitude) {
            // Sentinel for a vertical line, which getXMoveDistance recognises.
            return Double.MAX_VALUE;
        }
        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    /**
     * 直线的截距
     */
    public double getInterception(double slope, LatLng point) {
        // Solves lat = slope * lng + b for b; for slope 0.5 through (lng 2, lat 3), b = 3 - 1 = 2.
        return point.latitude - slope * point.longitude;
    }

    /**
     * 沿直线每步移动 DISTANCE 时纬度的变化
     */
    public double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        // Latitude share of a step of length DISTANCE along a line of this slope: slope 1 gives
        // 0.0001 / sqrt(2), about 0.0000707, and slope 0 gives 0. The result is never negative, so
        // callers choose the direction.
        return Math.abs(DISTANCE * slope / Math.sqrt(1 + slope * slope));
    }

    /**
     * 图标旋转角度(逆时针, 正北为0)
     */
    public double getAngle(LatLng from, LatLng to) {
        // atan2(dLng, dLat) is the clockwise bearing from north; negating it makes the angle
        // counterclockwise, so a move due east gives -90.
        return -Math.toDegrees(Math.atan2(to.longitude - from.longitude, to.latitude - from.latitude));
    }
}
