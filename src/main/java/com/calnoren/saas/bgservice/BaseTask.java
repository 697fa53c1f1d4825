/*
 * Base for background tasks. It keeps the given context and formats the current wall-clock time as
 * yyyy-MM-dd HH:mm:ss in the default locale, using one formatter shared by every instance.
 */
package com.calnoren.saas.bgservice;

import android.content.Context;

import com.calnoren.saas.bgservice.location.ITask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseTask implements ITask {
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    protected Context mContext;

    public BaseTask(Context context) {
        mContext = context;
    }

    protected String getCurrentTime() {
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }
}
