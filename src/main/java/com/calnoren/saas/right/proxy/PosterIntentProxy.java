/*
 * Ignores the target class and lets PosterActivity.viewPoster open the poster list page under the
 * configured H5 base address, then applies the slide-in transition to the source activity.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;

import com.calnoren.saas.R;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.tinyPoster.PosterActivity;

/**
 * 小海报
 */
public class PosterIntentProxy extends IntentProxy {
    @Override
    public void goStart(final Context context, final Class c, final Activity activity) {
        PosterActivity.viewPoster(context, NetWorkConfig.getH5Url() + "microPoster/list");
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
}
