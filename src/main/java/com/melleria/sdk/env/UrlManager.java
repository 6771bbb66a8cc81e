/*
 * getLoginDomain and getPayDomain differ only in the config field and the two plug function names
 * they pass to domain, which makes the choice. Any default comes from a synchronous PlugRouter
 * call.
 */
package com.melleria.sdk.env;

import com.melleria.base.ConfigService;
import com.melleria.base.IConfig;
import com.melleria.base.entity.SdkDomainConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.plug.PlugRouter;

/**
 * The SDK servers' domains: in the release environment the config's sdkDomainConfig, else
 * CompanyentityPlugin's default; in the test environment CompanyentityPlugin's test default.
 */
public class UrlManager {

    public static String getLoginDomain() {
        SdkDomainConfig config = getDomainConfig();
        return domain(config == null ? null : config.getLoginUrl(), "getLoginDefaultUrl", "getLoginDefaultTestUrl");
    }

    public static String getPayDomain() {
        SdkDomainConfig config = getDomainConfig();
        return domain(config == null ? null : config.getPayUrl(), "getPayDefaultUrl", "getPayDefaultTestUrl");
    }

    private static String domain(String configUrl, String defaultFunc, String testFunc) {
        boolean isTest = EnvStatesManager.getInstance().isTestEnv();
        // A config URL that is blank or the text "null" counts as unset; in the test environment
        // the config URL is ignored even when it is set.
        if (!isTest && !PreCheck.isAnyBlankOrNull(configUrl)) {
            return configUrl;
        }
        // The function is named by a string, e.g. a login lookup in test passes
        // getLoginDefaultTestUrl; the cast expects that function to return a String.
        return (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", isTest ? testFunc : defaultFunc);
    }

    private static SdkDomainConfig getDomainConfig() {
        // With no config yet, or no domain section, this gives null, and the plug's default is
        // used.
        IConfig config = ConfigService.getService().getConfigInfo();
        return config == null ? null : config.getSdkDomainConfig();
    }
}
