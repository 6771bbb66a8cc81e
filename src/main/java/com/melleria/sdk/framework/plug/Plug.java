/*
 * Base class for plug-ins. The router creates each one once and fills in its name, category and
 * priority. The plug gets init with the activity and initOnApplication with the application. Every
 * other hook has an empty default, so a subclass overrides only the events it needs.
 */
package com.melleria.sdk.framework.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A plug-in made once by the framework scan; the router relays the game's activity lifecycle to it.
 */
public abstract class Plug {

    /**
     * Package-private so PlugRouter.registerPlug, in the same package, can set them from the APlug
     * annotation.
     */
    String mPlugName;
    String mCategory;
    int mPriority;

    public String getPlugName() {
        return mPlugName;
    }

    public abstract void init(Context context);

    public abstract void initOnApplication(Application application);

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public String toString() {
        return mPlugName;
    }
}
