/*
 * Key-value storage over SharedPreferences. The two-argument forms use the SDK's default file,
 * the three-argument forms the file named first. init must run before any other call.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String DEFAULT_FILE = "melleria_sp";
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Opens the named file now, so it is read from disk before its first lookup.
     */
    public static void syncKvToSp(String name) {
        sp(name);
    }

    public static void put(String key, Object value) {
        put(DEFAULT_FILE, key, value);
    }

    public static void put(String name, String key, Object value) {
        SharedPreferences.Editor editor = sp(name).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        return getString(DEFAULT_FILE, key, defValue);
    }

    public static String getString(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(DEFAULT_FILE, key, defValue);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return sp(name).getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp(DEFAULT_FILE).getInt(key, defValue);
    }

    private static SharedPreferences sp(String name) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
