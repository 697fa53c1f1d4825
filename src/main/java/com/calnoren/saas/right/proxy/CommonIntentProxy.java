/*
 * Starts the target screen with no extras. For the DOCUMENT_02 right only, it then also passes the
 * source activity's class and the target class to CommonService.setLocalOnConsummerFiles.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calnoren.saas.R;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.service.CommonService;

/**
 * 通用进入界面
 *
 */
public class CommonIntentProxy extends IntentProxy {

    /**
     * Compared against AllRights entries by their numeric id.
     */
    private int rightId;

    public CommonIntentProxy(int rightId) {
        this.rightId = rightId;
    }

    @Override
    public void goStart(Context context, Class c, Activity activity) {
        Intent intent = new Intent(context, c);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        if ( rightId == AllRights.RightId.DOCUMENT_02.getId() ) {
            CommonService.setLocalOnConsummerFiles(activity.getClass(), c);
        }
    }
}
