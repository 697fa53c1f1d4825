/*
 * Starts the target activity with no extras and the standard slide-in transition, with no checks
 * beforehand.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calnoren.saas.R;

/**
 * 开单汇总
 *
 */
public class BillSummaryIntentProxy extends IntentProxy {
    @Override
    public void goStart(Context context, Class c, Activity activity) {
        Intent intent = new Intent(context, c);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
}
