/*
 * Holds the settings that TrackManager.init reads: the service id and entity name for the Trace,
 * the gather and pack intervals, the custom attributes returned to the SDK, and the text, icons
 * and click target of the notification.
 */
package com.calnoren.lib_track;

import java.util.Map;

public class TrackOption {

    //鹰眼服务id
    public long serviceId = 0L;
    //当前轨迹对象名称
    public String entityName = "ITrace";

    //定位&上传间隔
    public int gatherInterval = 5;
    /**
     * Passed to the client only when both intervals are above zero.
     */
    public int packInterval = 30;

    public Map<String, String> trackCustomAttr;

    //轨迹服务开启时通知标题
    public String notifyTitle = "示例应用";
    //轨迹服务开启时通知文字
    public String notifyContent = "服务正在运行";
    //点击通知后跳转界面
    public Class<?> notifyJumpClass;
    //大小icon
    public int notifyLargeIconRes;
    /**
     * A value of 0, which is the int default, makes TrackManager skip that icon.
     */
    public int notifySmallIconRes;

    @Override
    public String toString() {
        return "TrackOption{" +
                "serviceId=" + serviceId +
                ", entityName='" + entityName + '\'' +
                ", trackCustomAttr=" + trackCustomAttr +
                ", gatherInterval=" + gatherInterval +
                ", packInterval=" + packInterval +
                '}';
    }
}
