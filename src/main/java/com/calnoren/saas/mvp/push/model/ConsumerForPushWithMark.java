/*
 * Pairs one consumer with the map marker, overlay and text label drawn for it, plus a counter of
 * how many area selections currently use that point.
 */
package com.calnoren.saas.mvp.push.model;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;

/**
 * 客户点及其地图覆盖物
 */
public class ConsumerForPushWithMark {

    private ConsumerForPush mConsumerForPush;

    /**
     * Not kept at or above zero: an unmatched removeTime drives it negative, and canRemove, true
     * only at exactly 0, then stays false until resetTime.
     */
    private int times = 0; // 用来记录改变了多少次（每一次区域选择都可能影响次客户点的描述）

    private Overlay mOverlay;

    private Marker mMarker;

    private Text mTextOptions;


    public ConsumerForPush getConsumerForPush() {
        return mConsumerForPush;
    }

    public void setConsumerForPush(ConsumerForPush consumerForPush) {
        mConsumerForPush = consumerForPush;
    }

    public Overlay getOverlay() {
        return mOverlay;
    }

    public void setOverlay(Overlay overlay) {
        mOverlay = overlay;
    }

    public  void addTime(){
        times ++;
    }

    public  void removeTime(){
        times --;
    }

    public  void resetTime(){
        times = 0;
    }

    public boolean canRemove(){
        return times == 0;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    public Text getTextOptions() {
        return mTextOptions;
    }

    public void setTextOptions(Text textOptions) {
        mTextOptions = textOptions;
    }
}
