/*
 * Holds the SDK's settings, read once from the properties file the game ships in its assets
 * (melleria_sdk.properties): the media tag and the keys AesUtil and CookieUtil use.
 */
package com.melleria.base.utils;

import android.content.Context;

import com.melleria.sdk.log.MLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesUtil {
    public static final String PROPERTY_MEDIA_KEY = "media";
    private static final String PROPERTIES_FILE = "melleria_sdk.properties";
    private static final Properties PROPERTIES = new Properties();

    public static void defaultProperties(Context context) {
        try (InputStream in = context.getAssets().open(PROPERTIES_FILE)) {
            PROPERTIES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            MLog.e("读取 " + PROPERTIES_FILE + " 失败", e);
        }
    }

    /**
     * A key that is not set gives "".
     */
    public static String getPropertiesValue(String key) {
        return PROPERTIES.getProperty(key, "");
    }
}
