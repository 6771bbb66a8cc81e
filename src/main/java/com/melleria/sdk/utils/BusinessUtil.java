package com.melleria.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.log.MLog;

/**
 * Opens pages for the SDK: in its own web view (SdkActivity, title bar, the game's orientation,
 * the default bridge) or in the device's browser.
 */
public class BusinessUtil {

    public static void openSDKActivity(Activity activity, String url) {
        try {
            SdkActivity.start(activity, url, null, null, null);
        } catch (Exception e) {
            MLog.e("BusinessUtil_openSDKActivity:", e);
        }
    }

    public static void openUrlOut(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            MLog.e("BusinessUtil_openUrlOut:", e);
        }
    }
}
