package com.melleria.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melleria.sdk.bean.UserBean;

/**
 * The bridge SdkActivity exposes to its pages as window.jsObject.
 */
public class BaseObject {

    /**
     * The last page that failed to load; the error page reloads it.
     */
    public static String reloadUrl;

    protected final Activity mActivity;
    protected final WebView mWebView;

    public BaseObject(Activity activity, WebView webView, UserBean userBean) {
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void reload() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(reloadUrl);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        mActivity.finish();
    }
}
