/*
 * Hosts the poster H5 page in a WebView with JavaScript and DOM storage on, keeping the nav title
 * in step with the page title. The page calls back through the "android" bridge; each call is
 * posted to the UI thread and forwarded to PosterPresenter, or finishes the activity for goBack.
 * Back presses walk the web history before leaving.
 */
package com.calnoren.saas.mvp.tinyPoster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;

/**
 * 小海报: H5 页面展示海报列表/详情, 保存与分享由页面通过 js 调用
 */
public class PosterActivity extends BaseActivity implements IPosterView {

    /**
     * Intent extra key for the page URL, read in onCreate.
     */
    private static final String KEY_URL = "url";

    private WebView mWebView;
    private PosterPresenter mPresenter;

    public static void viewPoster(Context context, String url) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_poster);
        super.onCreate(savedInstanceState);
        setNavTitle(R.string.text_tiny_poster);
        mPresenter = new PosterPresenter(this);
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Once loaded, the page title replaces the initial string title.
                setNavTitle(title);
            }
        });
        // The page sees this object as window.android; only @JavascriptInterface methods are
        // exposed.
        mWebView.addJavascriptInterface(new PosterJs(), "android");
        mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; the activity closes only when none is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down here to free its resources before the activity finishes.
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * 供 H5 调用, js 线程回调, 切到主线程执行
     */
    private class PosterJs {

        @JavascriptInterface
        public void savePic(String posterUrl, String qrUrl) {
            runOnUiThread(() -> mPresenter.savePic(posterUrl, qrUrl));
        }

        @JavascriptInterface
        public void sharePic(String posterUrl, String qrUrl) {
            runOnUiThread(() -> mPresenter.sharePic(posterUrl, qrUrl));
        }

        @JavascriptInterface
        public void shareMiniProgram(String imgUrl, String title, String path, String userName) {
            runOnUiThread(() -> mPresenter.shareMiniProgram(imgUrl, title, path, userName));
        }

        @JavascriptInterface
        public void goBack() {
            runOnUiThread(PosterActivity.this::finish);
        }
    }
}
