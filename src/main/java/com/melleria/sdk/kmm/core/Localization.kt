/*
 * Answers localization queries: text lookups go to SeaResUtil, and language codes come from
 * synchronous calls into the LocalizationPlugin through PlugRouter.
 */
package com.melleria.sdk.kmm.core

import com.melleria.sdk.framework.plug.PlugRouter
import com.melleria.sdk.utils.SeaResUtil

// 对外提供的本地化文本方法
object Localization {
    /**
     * 本地化文本方法
     * @param rawValue 原始值 - 翻译文本的key
     * @return 翻译后的字符串
     */
    fun localizationText(rawValue: String): String {
        return SeaResUtil.getString(rawValue)
    }
    /**
     * 获取SDK语言代码
     * @return SDK使用的语言代码
     */
    fun getSDKLanguageCode(): String {
        // A null or non-String result from the plugin becomes an empty string.
        return PlugRouter.getRouter().executeSDKFuncSync(
            "LocalizationPlugin"
            , "getCurrentLanguage"
        ) as? String ?: ""
    }

    fun getSystemLanguageCode(): String {
        // Falls back to an empty string in the same way as getSDKLanguageCode.
        return  PlugRouter.getRouter().executeSDKFuncSync(
            "LocalizationPlugin"
            , "getSystemLanguage"
        ) as? String ?: ""
    }
}
