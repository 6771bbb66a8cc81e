/*
 * Stand-in for the Facebook plug, which wraps the Facebook sign-in (see StandInChannelPlug) and
 * sharing; a share always succeeds.
 */
package com.melleria.overseas.channel;

import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Map;

@APlug(name = "FacebookPlugin", category = "LOGIN_CATEGORY", priority = 2)
public class FacebookPlugin extends StandInChannelPlug {

    public FacebookPlugin() {
        super("2", OverseaNetAPI.FACEBOOK_LOGIN_VERIFY_API, "Facebook");
    }

    @APlugFunc
    public void share(OptCallBack callBack, String shareParams) {
        // Ignores shareParams and answers status "1" at once, whereas a Facebook share can be
        // cancelled or fail.
        Map<String, String> result = new HashMap<>();
        result.put("status", "1");
        result.put("message", "share success");
        callBack.onComplete(GsonUtils.toJson(result));
    }
}
