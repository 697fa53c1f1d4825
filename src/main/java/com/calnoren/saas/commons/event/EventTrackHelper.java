/*
 * Static entry points that turn business actions into ClickEvent instances and hand them to
 * AppEventManager. Most methods choose an event key, attach a value adapter, a duration or both
 * through ClickEvent.Builder, and then build the event. Every built event goes through track,
 * which forwards it to AppEventManager. The page lifecycle methods skip event building and forward
 * their name and params directly.
 */
package com.calnoren.saas.commons.event;

import android.text.TextUtils;

import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.statistics.IClickEvent;

import java.util.Map;

public class EventTrackHelper {

    /**
     * 单据点击统计
     *
     * @param billMsg
     * @param resId
     */
    public static void trackBillClick(String billMsg, int resId) {
        // Passing the bill type resource id lets the default adapter add a bill_ key beside the
        // plain all entry, but only when billMsg is non-empty.
        ClickEvent event = new ClickEvent.Builder("k_rate_bill")
                .addAdapter(new EventValueDefault().addBillType(resId).setValue(billMsg))
                .build();
        track(event);
    }

    /**
     * 提交单据
     *
     * @param resId
     * @param isOnline
     * @param onLineMsg
     */
    public static void trackBillCommit(int resId, boolean isOnline, String onLineMsg) {
        ClickEvent event = null;
        // Online and offline commits share the k_other_commit key. The builder method chosen
        // decides which commit fields the adapter reports.
        if (isOnline) {
            event = new ClickEvent.Builder("k_other_commit")
                    .addAdapter(new EventValueCommit(resId).buildOnlineBill(onLineMsg))
                    .build();
        } else {
            event = new ClickEvent.Builder("k_other_commit")
                    .addAdapter(new EventValueCommit(resId).buildOfflineBill())
                    .build();
        }
        track(event);
    }

    /**
     * 添加商品统计
     *
     * @param action
     */
    public static void trackAddGoods(int resId, String action, String fromClass) {
        trackAdapter("k_rate_select_goods", new EventValueSelectGoods(resId).addCategoryAndAction(action, fromClass));
    }

    /**
     * 日志统计
     *
     * @param info
     */
    public static void trackEventLog(String info) {
        // Logs always go under k_other_event_log. When info is empty, EventValueDefault
        // contributes no parameters.
        trackAdapter("k_other_event_log", new EventValueDefault().setValue(info));
    }

    public static void trackDefaultEvent(String eventKey, String info) {
        // Same adapter as trackEventLog, except that the caller picks the event key.
        trackAdapter(eventKey, new EventValueDefault().setValue(info));
    }

    /**
     * 接口精确到时间
     *
     * @param eventKey
     * @param millis
     * @param info
     */
    public static void trackApiTimeAndInfo(String eventKey, int millis, String info) {
        // millis becomes the event duration, while info is reported as the status along with
        // copies scoped to the user.
        ClickEvent event = new ClickEvent.Builder(eventKey)
                .setDuration(millis)
                .addAdapter(new EventValueApi(info))
                .build();
        track(event);
    }

    /**
     * 错误信息统计，info 为空时不上报
     *
     * @param eventKey
     * @param info
     */
    public static void trackErrorInfo(String eventKey, String info) {
        // Unlike the three-argument overload, this one sends nothing when info is empty.
        if (!TextUtils.isEmpty(info)) {
            ClickEvent event = new ClickEvent.Builder(eventKey)
                    .addAdapter(new EventErrorValue(info))
                    .build();
            track(event);
        }
    }

    /**
     * 错误信息统计，附带自定义数据
     *
     * @param eventKey
     * @param info
     * @param data
     */
    public static void trackErrorInfo(String eventKey, String info, Map<String, String> data) {
        // This overload has no emptiness check: the event is built and sent even for empty info,
        // which only drops the info entry.
        ClickEvent event = new ClickEvent.Builder(eventKey)
                .addAdapter(new EventErrorValue(info).addCustomData(data))
                .build();
        track(event);
    }

    public static void trackAdapter(String eventKey, IValueAdapter adapter) {
        ClickEvent event = new ClickEvent.Builder(eventKey)
                .addAdapter(adapter)
                .build();
        track(event);
    }

    public static void trackAdapter(String eventKey, Map<String, String> data) {
        // The map goes through EventCommonValue, so a null map still yields an event with an empty
        // parameter set from that adapter.
        ClickEvent event = new ClickEvent.Builder(eventKey)
                .addAdapter(new EventCommonValue(data))
                .build();
        track(event);
    }

    public static void trackDuration(String eventKey, int duration) {
        // Sends an event with a duration but no value adapter.
        ClickEvent event = new ClickEvent.Builder(eventKey)
                .setDuration(duration)
                .build();
        track(event);
    }

    /**
     * Every event built in this class passes through here, making it the one place where built
     * events reach AppEventManager.
     */
    public static void track(final IClickEvent event) {
        AppEventManager.track(event);
    }

    /**
     * These lifecycle calls take Object-valued params, unlike the String maps used for events, and
     * pass them to AppEventManager unchanged.
     */
    public static void onPageCreate(String name, Map<String, Object> params) {
        AppEventManager.onPageCreate(name, params);
    }

    public static void onPageStart(String name, Map<String, Object> params) {
        AppEventManager.onPageStart(name, params);
    }

    public static void onPageEnd(String name, Map<String, Object> params) {
        AppEventManager.onPageEnd(name, params);
    }

}
