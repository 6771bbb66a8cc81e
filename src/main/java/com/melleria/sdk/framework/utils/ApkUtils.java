/*
 * Compares the current process name with the package name. From API 28 it uses
 * Application.getProcessName; before that it looks for this pid among the running app processes.
 */
package com.melleria.sdk.framework.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ApkUtils {

    /** Whether this process is the app's main one, named as its package. */
    public static boolean isMainProcess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return context.getPackageName().equals(Application.getProcessName());
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        // When this pid is not in the list, the process is treated as the main one.
        return true;
    }
}
