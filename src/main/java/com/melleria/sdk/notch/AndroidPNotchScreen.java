/*
 * Lets a window draw into the display cutout and reports the cutout's bounding rectangles through
 * the platform DisplayCutout API. hasNotch answers true for every activity, so the result passed
 * to NotchSizeCallback is what actually shows whether a cutout exists.
 */
package com.melleria.sdk.notch;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.melleria.sdk.log.MLog;

public class AndroidPNotchScreen implements INotchScreen {

    public static final String TAG = "NotchScreenManager";

    /**
     * 全面屏，让app全屏显示
     */
    @Override
    public void setDisplayInNotch(Window window) {
        //开始使用刘海区
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets window content extend into a cutout on the short edges of the screen,
        // in either orientation.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        //设置页面全屏显示
        window.setAttributes(lp);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays the content out behind the status bar while
        // keeping the reported insets steady.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void getNotchRect(final Activity activity, Window window, final NotchSizeCallback notchSizeCallback) {
        final View contentView = window.getDecorView();
        // Deferred with post so the insets are read once the decor view is attached;
        // getRootWindowInsets returns null before that.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = contentView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        notchSizeCallback.onResult(cutout.getBoundingRects());
                        return;
                    } else {
                        MLog.d(TAG, "cutout is null ");
                    }
                } else {
                    MLog.d(TAG, "windowInsets is null ");
                }
                // Reached when the insets or the cutout are missing, so the callback fires exactly
                // once either way, with null in place of a list.
                notchSizeCallback.onResult(null);
            }
        });
    }
    @Override
    public boolean hasNotch(Activity activity) {
        return true;
    }
}
