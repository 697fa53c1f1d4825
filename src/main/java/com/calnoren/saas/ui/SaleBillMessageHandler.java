/*
 * Routes messages to SaleBillActivity by what code: 35 calls finishCurrent, 36 shows msg.obj as a
 * toast, 37 shows the network error toast, and other codes do nothing here. Each message is then
 * passed on to CommonHandler.
 */
package com.calnoren.saas.ui;

import android.os.Message;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.CommonHandler;

class SaleBillMessageHandler extends CommonHandler {
    final SaleBillActivity activity;

    SaleBillMessageHandler(SaleBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 35:
                activity.finishCurrent();
                break;
            case 36://显示消息
                // msg.obj must be a String, or the cast throws ClassCastException.
                activity.showToast((String) msg.obj);
                break;
            case 37:
                activity.showToast(R.string.msg_net_iserr2);
                break;
            default:
                break;

        }
        super.handleMessage(msg);
    }
}
