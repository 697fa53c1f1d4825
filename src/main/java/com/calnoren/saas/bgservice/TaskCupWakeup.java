/*
 * Background task that calls start when it begins and again for each service command whose type is
 * 100. getPIntent wraps a position service intent carrying that type 100 in a service
 * PendingIntent with request code 0.
 */
package com.calnoren.saas.bgservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

class TaskCupWakeup extends BaseTask {
    TaskCupWakeup(Context context) {
        super(context);
    }

    private PendingIntent getPIntent() {
        Intent intent = PositionService.buildPositionServiceIntent(mContext);
        intent.putExtra("type",100);
        return PendingIntent.getService(mContext, 0, intent, 0);
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onStartCommand(int type, Intent intent) {
        if(type == 100){
            start();
        }
    }

    private void start() {
    }

    @Override
    public void onDestroy() {
    }

}
