package com.melleria.sdk.webview;

import android.net.Uri;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.log.MLog;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens SdkActivity from JSON {url, params, screenOrientation, type}: params (JSON, or a string
 * holding JSON) go into the url's query; screenOrientation "1" portrait, "0" landscape, blank the
 * game's; type as SdkActivity reads it.
 */
public class WebViewManager {

    private static final String TAG = "WebViewManager";

    private WebViewManager() {
    }

    private static class WebViewManagerHolder {
        private static final WebViewManager INSTANCE = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        return WebViewManagerHolder.INSTANCE;
    }

    public void launch(String json, OptCallBack<String> callBack) {
        launch(json, callBack, null);
    }

    /**
     * jsObjectClassName names the page's bridge; blank means BaseObject. The callback answers
     * the url once the page is started.
     */
    public void launch(String json, OptCallBack<String> callBack, String jsObjectClassName) {
        String url;
        try {
            JSONObject obj = new JSONObject(json);
            url = obj.optString(SdkActivity.PARAM_URL);
            if (PreCheck.isAnyBlankOrNull(url)) {
                throw new IllegalArgumentException("url is blank");
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            String params = obj.optString("params");
            if (!PreCheck.isAnyBlankOrNull(params)) {
                JSONObject paramsObj = new JSONObject(params);
                Iterator<String> keys = paramsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.appendQueryParameter(key, paramsObj.optString(key));
                }
            }
            SdkActivity.start(BaseManager.getInstance().getMainActivity(),
                              builder.build().toString(),
                              obj.optString(SdkActivity.PARAM_TYPE),
                              obj.optString(SdkActivity.PARAM_SCREEN_ORIENTATION),
                              jsObjectClassName);
        } catch (Exception e) {
            MLog.e(TAG, "open web view failed", e);
            callBack.onError(e);
            return;
        }
        callBack.onComplete(url);
    }
}
