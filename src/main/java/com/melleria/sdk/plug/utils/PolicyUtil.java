package com.melleria.sdk.plug.utils;

import android.app.Activity;

import com.melleria.base.ConfigService;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.utils.LanguageUtil;

/**
 * Addresses of the policy pages on CompanyentityPlugin's protocol host, for the game and the
 * SDK's language: kind 1 the privacy policy, kind 2 the terms of service (license).
 */
public class PolicyUtil {

    public static String getPrivacyProtocolUrl(Activity activity, int kind) {
        String host = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getProtocolUrl");
        return host + (kind == 1 ? "/privacy" : "/terms")
                + "?game=" + ConfigService.getService().getGameInfo().getGame()
                + "&languageCode=" + LanguageUtil.getLanguageCode(activity);
    }
}
