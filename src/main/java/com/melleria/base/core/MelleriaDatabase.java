package com.melleria.base.core;

import android.content.Context;

/**
 * Holds the application context for the SDK's local data.
 */
public class MelleriaDatabase {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
