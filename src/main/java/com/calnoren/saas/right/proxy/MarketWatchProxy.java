/*
 * Ignores the target class and activity and instead opens a WeChat mini program through
 * WXShareManager, with a query built from the current user's global token and phone.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;

import com.calnoren.common.wxshare.WXShareManager;
import com.calnoren.saas.commons.AppCache;

/**
 * 微信小程序 跳转
 *
 */
public class MarketWatchProxy extends IntentProxy {

    @Override
    public void goStart(Context context, Class c, Activity activity) {
        // Delegates to the static method so other code can open the mini program without a proxy
        // instance.
        jumpWXcx();
    }

    /**
     * 跳转到微信小程序
     **/
    public static void jumpWXcx() {
        String query = "pages/index/index?from=SaasApp&pmochannel=SaasApp&authorization="
                + AppCache.getInstance().getUser().getGlobalToken()
                + "&phone=" + AppCache.getInstance().getUser().getPhone();
        WXShareManager.getInstance().openZhouYiMiniProgram(query);
    }

}
