/*
 * Starts the target activity with the deliver intent type and the standard slide-in transition; no
 * checks run first, so the screen always opens.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;

/**
 * 以送货方式打开目标界面
 */
public class BillDeliverIntentProxy extends IntentProxy {
    @Override
    public void goStart(Context context, Class c, Activity activity) {
        Intent intent = new Intent(context, c);
        intent.putExtra("intentType", Constants.IntentType.BillDeliver.getValue());
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
}
