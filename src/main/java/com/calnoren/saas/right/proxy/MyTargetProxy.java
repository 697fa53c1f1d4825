/*
 * Opens the target activity on a web page for the user's targets. The base address depends on
 * whether the network config reports production, and the user's global token, company id and user
 * id are appended as query parameters. The intent also carries a title and a type of 1.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.config.NetWorkConfig;

/***
 * 我的目标
 *
 */
public class MyTargetProxy extends IntentProxy {

    @Override
    public void goStart(Context context, Class c, Activity activity) {
        Intent intent = new Intent(context, c);
        String url = NetWorkConfig.isPrd() ? "https://app.example/web/#/"
                : "https://test-app.example/web/#/";
        url = url + "myTarget?token=" + AppCache.getInstance().getUser().getGlobalToken()
                + "&cid=" + AppCache.getInstance().getUser().getCid()
                + "&userId=" + AppCache.getInstance().getUser().getId();

        intent.putExtra("title", "我的目标");
        intent.putExtra("type", 1);
        intent.putExtra("url", url);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
}
