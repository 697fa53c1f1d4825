/*
 * Turns messages posted to the bill-change screen into feedback: a fixed network-error toast, a
 * toast showing the message text, or a deletion-success toast followed by closing the screen.
 * Every message, including unmatched codes, is then passed on to CommonHandler.
 */
package com.calnoren.saas.mvp.billLoan;

import android.os.Message;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.CommonHandler;

class BaseChangeBillHandler extends CommonHandler {
    private final BaseChangeBillActivity activity;

    BaseChangeBillHandler(BaseChangeBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 37:
                activity.showToast(R.string.msg_net_iserr2);
                break;
            case 35:
                ToastUtils.showShort("删除成功");
                activity.finishCurrent();
                break;
            case 36:
                // msg.obj must be a String here, or the cast throws.
                activity.showToast((String) msg.obj);
                break;
        }
        super.handleMessage(msg);
    }
}
