/*
 * Starts SDK initialisation once the game activity is created. It forwards activity results,
 * configuration changes and permission results to MelleRiaSdk, since
 * Application.ActivityLifecycleCallbacks never receives those. The initSDK answer comes back
 * through OptCallBack rather than as a return value, so sInitResult stays null until one of the
 * callback's two methods runs.
 */
package com.melleria.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melleria.MelleRiaSdk;
import com.melleria.sdk.framework.callback.OptCallBack;

/**
 * The example game's main activity: it initialises the SDK through the router and relays the
 * lifecycle calls a game must relay.
 */
public class GameActivity extends Activity {

    /** What initSDK answered, for the example's output. */
    public static String sInitResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is asynchronous: onCreate returns before the answer arrives, and ExampleRun
        // polls sInitResult until one of the branches below has set it.
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... extras) {
                sInitResult = "complete: " + result;
            }

            @Override
            public void onError(Throwable throwable) {
                sInitResult = "failed: " + throwable;
            }
        }, "initSDK");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this relay the SDK never sees the results of activities started from this one.
        MelleRiaSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MelleRiaSdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelleRiaSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
