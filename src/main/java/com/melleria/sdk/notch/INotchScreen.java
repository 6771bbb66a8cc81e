/*
 * Contract for a system's cutout support: let a window draw into the cutout, report cutout rects
 * through a callback, and tell whether an activity has a cutout.
 */
package com.melleria.sdk.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

import java.util.List;

public interface INotchScreen {

    void setDisplayInNotch(Window window);

    void getNotchRect(Activity activity, Window window, NotchSizeCallback notchSizeCallback);

    boolean hasNotch(Activity activity);

    interface NotchSizeCallback {
        /**
         * rects is null when there is no cutout.
         */
        void onResult(List<Rect> rects);
    }
}
