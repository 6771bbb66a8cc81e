/*
 * Stand-in for the Google plug, which wraps the Google sign-in and the Google Play store. Only its
 * sign-in is stood in for here (see StandInChannelPlug); the store functions are not yet written.
 */
package com.melleria.overseas.channel;

import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.framework.plug.annotation.APlug;

@APlug(name = "GooglePlugin", category = "LOGIN_CATEGORY", priority = 1)
public class GooglePlugin extends StandInChannelPlug {

    public GooglePlugin() {
        super("1", OverseaNetAPI.GOOGLE_LOGIN_VERIFY_API, "Google");
    }
}
