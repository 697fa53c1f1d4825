/*
 * Fans page and click events out to two trackers, UmTrackEvent and ZPTrackEvent, through static
 * methods backed by an eagerly created singleton. Page lifecycle calls and flushCache are packed
 * into messages and run in order on a dedicated HandlerThread. track instead calls each tracker
 * directly on the caller's thread. The active AppEventConfig lives here, and trackers read it
 * through getConfig.
 */
package com.calnoren.common.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.calnoren.common.statistics.zp.ZPTrackEvent;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEventManager {
    private Handler mTaskHandler;
    private static final AppEventManager MANAGER = new AppEventManager();
    /**
     * Starts as an empty build, so public params and the page adapter are null until initConfig
     * replaces it.
     */
    private AppEventConfig config = new AppEventConfig.Builder().build();
    /**
     * Every event reaches the trackers in this registration order.
     */
    private List<ITrackEvent> mEvent = new ArrayList<>();

    private AppEventManager() {
        mEvent.add(new UmTrackEvent());
        mEvent.add(new ZPTrackEvent());
        HandlerThread thread = new HandlerThread("app_log_thread");
        thread.start();
        // Message codes 1, 2 and 3 dispatch create, start and end to every tracker with the page
        // and params, and 4 flushes the batched SLS events. Unknown codes are ignored but still
        // reported as handled.
        mTaskHandler = new Handler(thread.getLooper(), (msg) -> {
            Data data = (Data) msg.obj;
            switch (msg.what) {
                case 1:
                    for (ITrackEvent event : mEvent) {
                        event.onPageCreate(data.page, data.params);
                    }
                    break;
                case 2:
                    for (ITrackEvent event : mEvent) {
                        event.onPageStart(data.page, data.params);
                    }
                    break;
                case 3:
                    for (ITrackEvent event : mEvent) {
                        event.onPageEnd(data.page, data.params);
                    }
                    break;

                case 4:
                    ZpEventLogConfig.flushCache();
                    break;
            }
            return true;
        });
    }


    static AppEventConfig getConfig() {
        return get().config;
    }

    private static AppEventManager get() {
        return MANAGER;
    }


    /**
     * Replaces the whole config, and a null argument throws instead of clearing it.
     */
    public static void initConfig(AppEventConfig config) {
        if (config == null) {
            throw new NullPointerException("event config is null");
        }
        AppEventManager.get().config = config;
    }

    /**
     * The params map is stored by reference, so the worker thread receives the caller's map object
     * rather than a copy.
     */
    private static Data buildData(String page, Map<String, Object> params) {
        Data data = new Data();
        data.page = page;
        data.params = params;
        return data;
    }


    public static void onPageCreate(String page, Map<String, Object> params) {
        // A null or empty page name drops the event before any message is created.
        if (get().mTaskHandler != null && !TextUtils.isEmpty(page)) {

            Message message = Message.obtain();
            message.what = 1;
            message.obj = buildData(page, params);
            get().mTaskHandler.sendMessage(message);
        }
    }


    public static void onPageStart(String page, Map<String, Object> params) {
        if (get().mTaskHandler != null && !TextUtils.isEmpty(page)) {

            Message message = Message.obtain();
            message.what = 2;
            message.obj = buildData(page, params);
            get().mTaskHandler.sendMessage(message);
        }
    }


    public static void onPageEnd(String page, Map<String, Object> params) {
        if (get().mTaskHandler != null && !TextUtils.isEmpty(page)) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = buildData(page, params);
            get().mTaskHandler.sendMessage(message);
        }
    }

    /**
     * Runs synchronously on the calling thread, unlike the page methods.
     */
    public static void track(IClickEvent event) {
        for (ITrackEvent trackEvent : get().mEvent) {
            trackEvent.onClick(event);
        }
    }

    public static void flushCache() {
        if (get().mTaskHandler != null) {
            Message message = Message.obtain();
            message.what = 4;
            get().mTaskHandler.sendMessage(message);
        }
    }


    private static class Data implements Cloneable {
        public String page;
        public Map<String, Object> params;
    }
}
