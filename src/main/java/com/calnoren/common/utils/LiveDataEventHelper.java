/*
 * App-wide events on three static MutableLiveData channels. Observers register with a
 * LifecycleOwner and are removed when it is destroyed, and the notify methods may be called from
 * any thread. LiveData keeps the last value, so an observer registered after a notify receives
 * that value at once.
 */
package com.calnoren.common.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * app内的LiveData事件：头像变化、菜单变化、拜访计划变化
 */
public class LiveDataEventHelper {

    private static final MutableLiveData<String> AVATAR_CHANGE = new MutableLiveData<>();
    private static final MutableLiveData<String> MENU_CHANGE = new MutableLiveData<>();
    /**
     * 拜访计划变化：值为要刷新的列表，1 按客户，2 按任务，3 全部
     */
    private static final MutableLiveData<String> TASK_PLAN_CHANGE = new MutableLiveData<>();

    public static void eventAvatarChange(LifecycleOwner owner, Observer<String> observer) {
        AVATAR_CHANGE.observe(owner, observer);
    }

    public static void notifyAvatarChange() {
        // The empty string only signals that something changed; it carries no data.
        AVATAR_CHANGE.postValue("");
    }

    public static void eventMenuChange(LifecycleOwner owner, Observer<String> observer) {
        MENU_CHANGE.observe(owner, observer);
    }

    public static void notifyMenuChange() {
        MENU_CHANGE.postValue("");
    }

    public static void registerTaskPlanChangeEvent(LifecycleOwner owner, Observer<String> observer) {
        TASK_PLAN_CHANGE.observe(owner, observer);
    }

    public static void notifyTaskPlanChange(String type) {
        // postValue delivers on the main thread, and several posts made before delivery collapse
        // into the last one: posting "1" and then "2" quickly may deliver only "2".
        TASK_PLAN_CHANGE.postValue(type);
    }

    public static void notifyTaskPlanChangeAll() {
        // "3" is the value the field comment defines as refreshing every list.
        notifyTaskPlanChange("3");
    }
}
