package com.melleria.base.utils;

import android.view.MotionEvent;
import android.view.View;

public class UIUtil {

    /**
     * Shrinks the view while it is pressed; the touch is not consumed, so clicks still fire.
     */
    public static void setOnTouchScale(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setScaleX(0.9f);
                    v.setScaleY(0.9f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
