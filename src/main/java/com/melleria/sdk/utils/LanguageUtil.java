/*
 * Chooses the SDK's language code, preferring the code saved by the localization plugin and
 * otherwise deriving one from the device's first system locale. Chinese and Portuguese keep a
 * region suffix, while other languages are reduced to the bare language code.
 */
package com.melleria.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 获取上次的语言code 如果没获取到再获取系统的语言code
     */
    public static String getLanguageCode(Context context){
        // A blank saved code falls through to the system locale.
        String lastTimeLanguageCode = getLastTimeLanguageCode(context);
        if(PreCheck.isAnyBlank(lastTimeLanguageCode)){
           return getSdkSysLanguageCode(context);
        }
        return lastTimeLanguageCode;
    }

    public static String getSdkSysLanguageCode(Context context) {
        String langCode = "";
        if(context==null){
            MLog.e("LanguageUtil | context不能为空");
            return "";
        }
        try {
            Locale systemLocale;
            // API 24+ exposes a locale list and the first entry is the user's top choice; older
            // versions have only the single locale field.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Android 7.0 (API 24) 及更高版本
                systemLocale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                // Android 7.0 以下版本
                systemLocale = context.getResources().getConfiguration().locale;
            }
            if (systemLocale != null) {
                // Always contains "-", e.g. zh_HK gives "zh-HK" and then "zh-hk"; an empty country
                // yields "zh-".
                String language = systemLocale.getLanguage() + "-" + systemLocale.getCountry();
                if (!PreCheck.isAnyBlank(language)) {
                    language = language.toLowerCase();
                    MLog.d("LanguageUtil | 获取系统语言转小写:" + language);
                    if (language.startsWith("zh")) {
                        // The script comes from the JVM default locale, not systemLocale. Hans
                        // (Simplified) maps any Chinese region to zh-CN, e.g. zh-hk with script
                        // Hans gives zh-CN.
                        String script = Locale.getDefault().getScript();
                        MLog.d("LanguageUtil | script:" + script);
                        if (language.contains("-cn")
                                || "zh-".equals(language)
                                || "Hans".equals(script)) {
                            langCode = "zh-CN";
                        } else if (language.contains("hk")) {
                            langCode = "zh-HK";
                        }else if(language.contains("mo")){
                            langCode = "zh-MO";
                        }else if(language.contains("sg")){
                            langCode = "zh-SG";
                        } else {
                            // Any other Chinese locale, such as zh-tw, ends here.
                            langCode = "zh-TW";
                        }
                    }else  if (language.startsWith("pt")) {
                        // Only Brazil keeps a region: pt_BR gives pt-BR, while pt_PT gives pt.
                        if("pt-br".equals(language)){
                            langCode = "pt-BR";
                        }else {
                            langCode = "pt";
                        }
                    } else {
                        // Other languages drop the region, e.g. en-us gives en.
                        String[] split = language.split("-");
                        if (split != null && split.length > 0) {
                            langCode = split[0];
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception returns whatever langCode held at that point, usually "".
            MLog.e("LanguageUtil | getSdkSysLanguageCode_error:", ex);
        }
        MLog.d("LanguageUtil | langCode:" + langCode);
        return langCode;
    }

    public static String getLastTimeLanguageCode(Context context){
        String langCode = "";
        try {
            Object objlang = PlugRouter.getRouter().executeSDKFuncSync("LocalizationPlugin", "getLastTimeLanguageCode");
            // The plugin result is turned into a string; a non-blank value is returned as-is, and
            // any exception leaves "" so the system locale is used.
            String strlang = String.valueOf(objlang);
            if (!PreCheck.isAnyBlankOrNull(strlang)) {
                langCode = strlang;
            }
        } catch (Exception ex) {
            MLog.e("LanguageUtil_getLastTimeLanguageCode_error:", ex);
        }
        return langCode;
    }
}
