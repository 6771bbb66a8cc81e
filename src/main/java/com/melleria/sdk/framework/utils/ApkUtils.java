package com.melleria.sdk.framework.utils;

import android.app.Application;
import android.content.Context;

public class ApkUtils {

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
