/*
 * Adds the bind phone page's result call to BaseObject's reload and close, handing the page's JSON
 * to BindPhoneHelper.
 */
package com.melleria.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.helper.BindPhoneHelper;

/**
 * The bind phone page's bridge: the page posts its JSON result, status "1" on success.
 */
public class BindPhoneObject extends BaseObject {

    public BindPhoneObject(Activity activity, WebView webView, UserBean userBean) {
        super(activity, webView, userBean);
    }

    @JavascriptInterface
    public void bindPhoneResult(final String json) {
        // Bridge methods are called on a WebView background thread, so the helper is reached on
        // the UI thread instead.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindPhoneHelper.getInstance().bindPhoneResult(json);
            }
        });
    }
}
