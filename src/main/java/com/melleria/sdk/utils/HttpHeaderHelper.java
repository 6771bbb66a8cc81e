/*
 * Fills the default HTTP client's public headers: the app, the Android version and the game and
 * channel once at start, and the user id whenever the logged-in user changes.
 */
package com.melleria.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.melleria.base.BaseManager;
import com.melleria.base.entity.GameConfig;
import com.melleria.base.task.ConfigRequest;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.http.HttpClient;
import com.melleria.sdk.log.MLog;

public class HttpHeaderHelper {
    private static final HttpHeaderHelper INSTANCE = new HttpHeaderHelper();

    public static HttpHeaderHelper getInstance() {
        return INSTANCE;
    }

    public void addStaticPublicHeader() {
        HttpClient client = HttpClient.getDefault();
        client.addHeader("platform", "android");
        client.addHeader("osVersion", Build.VERSION.RELEASE);
        try {
            Context context = BaseManager.getInstance().getHostContext();
            client.addHeader("packageName", context.getPackageName());
            client.addHeader("appVersion",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            GameConfig game = ConfigRequest.getInstance().getGameInfo();
            if (game != null) {
                client.addHeader("game", game.getGame());
                client.addHeader("channelNo", game.getChannel());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * A null user removes the header.
     */
    public void addPulicUserIdHeader(UserBean user) {
        HttpClient.getDefault().addHeader("userId", user == null ? null : user.getUserId());
    }
}
