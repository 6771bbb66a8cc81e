/*
 * Narrows the application-wide activity callbacks to the one activity whose class name matches the
 * game's configured main activity. On create it registers that activity with BaseManager, and it
 * forwards the activity's start, resume, pause, stop and destroy to AndroidLifeSubject. All other
 * activities are ignored here. Activity results, configuration changes and permission results are
 * not part of ActivityLifecycleCallbacks, so the game's activity has to call the three public
 * relay methods itself.
 */
package com.melleria.base.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.sdk.framework.activitylife.AndroidLifeSubject;
import com.melleria.sdk.log.MLog;

/**
 * Registers the game's main activity (the one MELLERIA_MAIN_ACTIVITY names) with BaseManager and
 * relays its lifecycle to the plugs. Plugs are initialised by initSDK, not by onCreate here.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycle INSTANCE = new ActivityLifecycle();

    public static ActivityLifecycle getInstance() {
        return INSTANCE;
    }

    /**
     * Compares the runtime class's fully qualified name with the configured name, so a subclass of
     * the main activity does not match. Any exception while reading the game info, for example a
     * null GameConfig, is logged and counts as not matching, and the event is dropped.
     */
    private boolean isMainActivity(Activity activity) {
        try {
            return activity.getClass().getName().equals(ConfigService.getService().getGameInfo().getMainactivity());
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isMainActivity(activity)) {
            BaseManager.getInstance().registerActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isMainActivity(activity)) {
            AndroidLifeSubject.getInstance().onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isMainActivity(activity)) {
            AndroidLifeSubject.getInstance().onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isMainActivity(activity)) {
            AndroidLifeSubject.getInstance().onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isMainActivity(activity)) {
            AndroidLifeSubject.getInstance().onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isMainActivity(activity)) {
            AndroidLifeSubject.getInstance().onDestroy();
        }
    }

    /**
     * Unlike the callbacks above, these relays do not check isMainActivity and ignore their
     * activity argument.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AndroidLifeSubject.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        AndroidLifeSubject.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AndroidLifeSubject.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
