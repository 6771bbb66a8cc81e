/*
 * The SDK's localized texts by key: from the language pack LocalLanguageUtil has loaded (the
 * bundled default language until one is), and for a key the pack lacks from the bundled default
 * language. "" when neither has the key.
 */
package com.melleria.sdk.utils;

import android.content.Context;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.plug.utils.LocalLanguageContentUtil;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;

import java.util.Map;

public class SeaResUtil {

    private static final String DEFAULT_LANGUAGE = "en";
    private static Map<String, Object> sDefaultTexts;

    public static String getString(String key) {
        Context context = BaseManager.getInstance().getHostContext();
        String text = LocalLanguageUtil.getInstance().getLanguageText(key, context);
        if (PreCheck.isAnyBlank(text) && context != null) {
            if (sDefaultTexts == null) {
                sDefaultTexts = MapUtil.getInstance().getMapParams(
                        LocalLanguageContentUtil.getInstance().getGuaranteeLanguageContent(context, DEFAULT_LANGUAGE));
            }
            Object bundled = sDefaultTexts == null ? null : sDefaultTexts.get(key);
            text = bundled == null ? "" : String.valueOf(bundled);
        }
        return text == null ? "" : text;
    }

    /**
     * The text for a server status code, "" for a code without one.
     */
    public static String getErrorCodeString(String code) {
        return getString("lt_server_common_status_" + code);
    }
}
