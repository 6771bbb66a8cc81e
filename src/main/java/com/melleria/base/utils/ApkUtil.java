/*
 * Two package-manager lookups: the app's display label and whether a given package is installed.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melleria.sdk.log.MLog;

public class ApkUtil {

    /**
     * The application's label; "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Any exception here, such as one from a null context, is logged and yields the empty
            // string.
            return pm.getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
