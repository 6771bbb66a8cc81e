/*
 * Supplies the SDK's login, pay and language-pack endpoints; the first two come from UrlManager,
 * the last from the config service.
 */
package com.melleria.sdk.kmm.config

import com.melleria.base.ConfigService
import com.melleria.sdk.env.UrlManager

object SdkDomainConfig {

    /**
     * 获取 登录接口
     */
    fun getLoginUrl(): String {
        return UrlManager.getLoginDomain()
    }
    /**
     * 获取 支付接口
     */
    fun getPayUrl(): String {
        return UrlManager.getPayDomain()
    }

    /**
     * 获取 语言包地址
     */
    fun getLanguageUrl(): String {
        // Gives an empty string when any link in this chain is null.
        return ConfigService.getService().configInfo?.sdkDomainConfig?.languageUrl?:""
    }

}
