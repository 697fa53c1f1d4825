/*
 * Launches the screen with a plain explicit Intent built from context and the passed class, adding
 * no extras or flags.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 直接进入界面
 */
public class DefaultIntentProxy extends IntentProxy {

    @Override
    public void goStart(Context context, Class c, Activity activity) {
        context.startActivity(new Intent(context, c));
    }
}
