/*
 * Device facts for requests and reports, the device ids kept in SPUtils, and the user's area for
 * the mainland intercept: "1" overseas, "0" mainland, "3" not yet known (a mainland SIM while the
 * intercept is on, which the login settles by a network check).
 */
package com.melleria.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.framework.BaseFramework;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.log.MLog;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

public class PhoneUtil {

    /**
     * Preferences key holding the settled area code.
     */
    private static final String KEY_USER_AREA = "user_area";

    // null until the game switches the intercept; then the SDK config decides
    private static Boolean sCheckSim;

    public static void setCheckSim(boolean checkSim) {
        // Once called, initArea uses this value and no longer consults the SDK config.
        sCheckSim = checkSim;
    }

    /**
     * With the intercept off the area is overseas; with it on, a first login takes "3" for a
     * mainland SIM and "1" otherwise, and a settled area is kept.
     */
    public static void initArea() {
        // The game's explicit switch takes precedence over SdkConfigManager's mainland-intercept
        // flag.
        boolean checkSim = sCheckSim != null ? sCheckSim : SdkConfigManager.getInstance().isSdkOpenMainlandIntercept();
        if (!checkSim) {
            setUserArea(OverseaBaseConstant.MainlandIntercept.AREA_OVERSEAS);
        } else if (PreCheck.isAnyBlankOrNull(getUserArea())) {
            TelephonyManager tm = (TelephonyManager) BaseFramework.getInstance().getHostContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or any SIM country other than "cn", in any case, counts
            // as overseas.
            boolean mainlandSim = tm != null && "cn".equalsIgnoreCase(tm.getSimCountryIso());
            setUserArea(mainlandSim ? OverseaBaseConstant.MainlandIntercept.AREA_UNKNOWN
                    : OverseaBaseConstant.MainlandIntercept.AREA_OVERSEAS);
        }
    }

    public static String getUserArea() {
        return SPUtils.getString(KEY_USER_AREA, "");
    }

    public static void setUserArea(String area) {
        SPUtils.put(KEY_USER_AREA, area);
    }

    public static String getLtDeviceUUID(Context context) {
        String uuid = SPUtils.getString(OverseaBaseConstant.LT_DEVICE_UUID_SP_KEY, "");
        if (PreCheck.isAnyBlankOrNull(uuid)) {
            String androidId = getAndroidId(context);
            // A name-based UUID from ANDROID_ID gives the same value for the same id if the
            // preferences are cleared. Without an id, a random UUID is stored instead, and it
            // changes after a clear.
            uuid = PreCheck.isAnyBlankOrNull(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            SPUtils.put(OverseaBaseConstant.LT_DEVICE_UUID_SP_KEY, uuid);
        }
        return uuid;
    }

    public static String getAliUid() {
        String uid = SPUtils.getString(OverseaBaseConstant.ALI_SEA_NETWORK_UID_KEY, "");
        if (PreCheck.isAnyBlankOrNull(uid)) {
            // Random and persisted, so it stays the same until the preferences are cleared.
            uid = UUID.randomUUID().toString();
            SPUtils.put(OverseaBaseConstant.ALI_SEA_NETWORK_UID_KEY, uid);
        }
        return uid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMac(Context context) {
        try {
            // Only the interface named wlan0 with a hardware address counts. Each byte becomes two
            // lowercase hex digits joined by colons, so {0x0a, 0x1b} gives "0a:1b".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        // Empty when there is no wlan0 address or the enumeration throws.
        return "";
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Current metrics in the current orientation, for example "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialno() {
        return Build.SERIAL;
    }

    /**
     * Free space of the data partition, in KB.
     */
    public static long getAvailableMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Bytes are divided by 1024 and truncated, so 5,000,000 bytes gives 4882.
        return statFs.getAvailableBytes() / 1024;
    }

    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Changes the configuration of this context's Resources in place, so later resource
        // lookups through it use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
