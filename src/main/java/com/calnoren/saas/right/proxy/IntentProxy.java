package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;

/**
 * 菜单进入界面的方式
 */
public abstract class IntentProxy {

    /**
     * @param context  用于启动界面
     * @param c        目标界面
     * @param activity 当前界面(切换动画)
     */
    public abstract void goStart(Context context, Class c, Activity activity);
}
