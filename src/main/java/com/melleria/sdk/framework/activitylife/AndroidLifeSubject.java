/*
 * Forwards the host activity's lifecycle and result callbacks from one shared instance to each
 * plug PlugRouter holds, with onCreate becoming each plug's init. Plugs are visited in the map's
 * iteration order, not by priority. A Throwable from one plug is logged with its name and the
 * event, and it does not stop the remaining plugs.
 */
package com.melleria.sdk.framework.activitylife;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;

/**
 * Relays the game's main activity lifecycle to every plug; onCreate initialises them.
 */
public class AndroidLifeSubject {

    private static final AndroidLifeSubject INSTANCE = new AndroidLifeSubject();

    private interface Relay {
        void to(Plug plug);
    }

    public static AndroidLifeSubject getInstance() {
        return INSTANCE;
    }

    /**
     * The event label only names the failing step in the log; for onCreate it reads init, matching
     * the plug method actually called. Catching Throwable, not just Exception, keeps an Error in
     * one plug from skipping the plugs after it.
     */
    private void relay(String event, Relay relay) {
        for (Plug plug : PlugRouter.getRouter().getPlugs()) {
            try {
                relay.to(plug);
            } catch (Throwable t) {
                MLog.e(plug.getPlugName() + " " + event + " failed", t);
            }
        }
    }

    public void onCreate(Activity activity) {
        // The activity reaches each plug as its Context.
        relay("init", plug -> plug.init(activity));
    }

    public void onStart() {
        relay("onStart", Plug::onStart);
    }

    public void onResume() {
        relay("onResume", Plug::onResume);
    }

    public void onPause() {
        relay("onPause", Plug::onPause);
    }

    public void onStop() {
        relay("onStop", Plug::onStop);
    }

    public void onDestroy() {
        relay("onDestroy", Plug::onDestroy);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        relay("onActivityResult", plug -> plug.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        relay("onRequestPermissionsResult", plug -> plug.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        relay("onConfigurationChanged", plug -> plug.onConfigurationChanged(newConfig));
    }
}
