package com.melleria.sdk.notch;

import android.os.Build;
import android.view.Window;

/**
 * Lets SDK windows draw into the display cutout, through the platform API from Android 9 on;
 * older systems are left as they are.
 */
public class NotchScreenManager {

    private final INotchScreen mNotchScreen;

    private NotchScreenManager() {
        mNotchScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new AndroidPNotchScreen() : null;
    }

    private static class NotchScreenManagerHolder {
        private static final NotchScreenManager INSTANCE = new NotchScreenManager();
    }

    public static NotchScreenManager getInstance() {
        return NotchScreenManagerHolder.INSTANCE;
    }

    public void setDisplayInNotch(Window window) {
        if (mNotchScreen != null) {
            mNotchScreen.setDisplayInNotch(window);
        }
    }
}
