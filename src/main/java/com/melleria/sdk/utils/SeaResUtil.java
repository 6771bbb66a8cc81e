/*
 * The SDK's localized texts by key: from the language pack LocalLanguageUtil has loaded, else
 * (and for a key the pack lacks) from the bundled default language, the Android strings of the
 * same name. "" when neither has the key.
 */
package com.melleria.sdk.utils;

import android.content.Context;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;

public class SeaResUtil {

    public static String getString(String key) {
        Context context = BaseManager.getInstance().getHostContext();
        LocalLanguageUtil language = LocalLanguageUtil.getInstance();
        if (!PreCheck.isAnyBlank(language.getCurrentLanguage())) {
            String text = language.getLanguageText(key, context);
            if (!PreCheck.isAnyBlank(text)) {
                return text;
            }
        }
        return context == null ? "" : ResUtil.getString(context, key);
    }

    /**
     * The text for a server status code, "" for a code without one.
     */
    public static String getErrorCodeString(String code) {
        return getString("lt_server_common_status_" + code);
    }
}
