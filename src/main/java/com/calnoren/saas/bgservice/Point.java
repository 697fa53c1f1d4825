/*
 * Serializable record of one location fix. build fills it in place from a Baidu BDLocation: it
 * turns latitude and longitude into decimal strings, copies radius, speed, direction and floor,
 * keeps the SDK's own time string in gpsTime, and stamps locTime with the current wall-clock time
 * as yyyy-MM-dd HH:mm:ss. PositionHelper saves the whole object as Gson JSON in expandData and
 * rebuilds it from that JSON. Every non-static field, private ones included, therefore survives
 * storage.
 */
package com.calnoren.saas.bgservice;

import com.baidu.location.BDLocation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 点实体类
 */
public class Point implements Serializable {
    /**
     * Storage assigns this row id, and it is set only on points read back. PositionHelper needs it
     * to delete the rows after upload.
     */
    private Long id;
    /**
     * Locale.US gives ASCII digits whatever the device locale is, and one formatter serves every
     * point.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    //经度
    private String lon;
    //纬度
    private String lat;
    //精度
    private Float radius;
    //定位类型
    private String locType;
    //gps时间
    private String gpsTime;

    //上送时间
    private String locTime;

    //程序端的进入状态
    private int appState;

    private Float speed;
    private String floor;
    private Float direction;

    private Double height;
    private String expandData;//扩展属性

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocTime() {
        return locTime;
    }

    public void setLocTime(String useTime) {
        this.locTime = useTime;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public Float getRadius() {
        return radius;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getDirection() {
        return direction;
    }

    public void setDirection(Float direction) {
        this.direction = direction;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public String getExpandData() {
        return expandData;
    }

    public void setExpandData(String expandData) {
        this.expandData = expandData;
    }

    /**
     * Example: latitude 31.2 becomes "31.2". locType and indoorState go through string
     * concatenation, so an int type of 61 is stored as "61". The method returns this, so a new
     * Point can be built in one expression.
     */
    public Point build(BDLocation bdLocation) {
        setLat(String.valueOf(bdLocation.getLatitude()));
        setLon(String.valueOf(bdLocation.getLongitude()));
        setRadius(bdLocation.getRadius());
        setSpeed(bdLocation.getSpeed());
        setDirection(bdLocation.getDirection());
        setFloor(bdLocation.getFloor());
        setLocTime(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        gpsTime = bdLocation.getTime();
        indoorState = bdLocation.getIndoorLocationSource() + "";
        locType = bdLocation.getLocType() + "";
        return this;
    }

    private String indoorState;

    /**
     * Shows only position, accuracy, type, gpsTime and app state; speed, floor, direction, height
     * and the extras are left out.
     */
    @Override
    public String toString() {
        return "Point{" +
                "lon='" + lon + '\'' +
                ", lat='" + lat + '\'' +
                ", radius=" + radius +
                ", locType='" + locType + '\'' +
                ", gpsTime='" + gpsTime + '\'' +
                ", appState='" + appState + '\'' +
                '}';
    }

    public int getAppState() {
        return appState;
    }

    public void setAppState(int appState) {
        this.appState = appState;
    }
}
