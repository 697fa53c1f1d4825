/*
 * Builds a WebView on a derived context. Every constructor passes the caller's context through
 * getFixedContext, which returns the result of createConfigurationContext with an empty
 * Configuration. As a result the view's context and Resources are a new object, not the one passed
 * in.
 */
package com.calnoren.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VivoFixedWebView extends WebView {
    public VivoFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public VivoFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public VivoFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VivoFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public VivoFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Because the view is built on this derived context, getContext() on the WebView does not
     * return the Activity that was passed in.
     */
    public static Context getFixedContext(Context context) {
        //作用就是将context传入的Context中的Configuration去掉，然后创建一个Resources。
        // 该方法会生成一个新的Context，同时重新生成了一个Resources对象。
        return context.createConfigurationContext(new Configuration());
    }
}
