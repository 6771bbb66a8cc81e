package com.melleria.example;

import android.app.Application;

import com.melleria.MelleRiaSdk;
import com.melleria.standin.StandInServer;

/**
 * The example game's Application: it starts the stand-in servers, then the SDK.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StandInServer.start(this);
        MelleRiaSdk.initApplication(this);
        System.out.println("[example] initApplication done");
    }
}
