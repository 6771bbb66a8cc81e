/*
 * The name the helpers and the policy use for the SDK's language state, which LocalLanguageUtil
 * holds.
 */
package com.melleria.sdk.utils;

import com.melleria.sdk.plug.utils.LocalLanguageUtil;

public class LocalizationLanguageUtil {

    public static LocalLanguageUtil getInstance() {
        return LocalLanguageUtil.getInstance();
    }
}
