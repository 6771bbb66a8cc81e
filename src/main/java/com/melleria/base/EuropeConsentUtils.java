package com.melleria.base;

import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.PlugRouter;

/**
 * The European consent (CMP) form of the ads consent SDK, reached through its plug "CMPPlugin".
 * Without that plug there is no form to show, and openCmpDialog completes at once.
 */
public class EuropeConsentUtils {

    private static final String PLUG_CMP = "CMPPlugin";

    public static boolean isCmpAvailable() {
        return PlugRouter.getRouter().isSupportPlug(PLUG_CMP);
    }

    public static void openCmpDialog(OptCallBack callBack) {
        if (isCmpAvailable()) {
            PlugRouter.getRouter().executeSDKFuncAsync(callBack, PLUG_CMP, OverseaBaseConstant.CMP_CHECK_SDK_CONSENT);
        } else if (callBack != null) {
            callBack.onComplete(null);
        }
    }
}
