/*
 * A short greeting banner at the top of the activity after a login or bind; it removes itself.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;

public class WelcomeBar {

    private static final long SHOW_MILLIS = 3000;

    private final Activity mActivity;

    public WelcomeBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each call inflates and adds its own bar; the removal is posted on the bar itself, so it runs
     * on the UI thread 3000 ms later and removes only that bar.
     */
    public void show(String nickName) {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // Passing content with attachToRoot false gives the bar layout params from the content
        // frame, while the bar is attached only by the addView below.
        View bar = LayoutInflater.from(mActivity).inflate(ResUtil.getResId(mActivity, "layout", "ltsea_welcome_bar"), content, false);
        TextView text = bar.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_welcome"));
        String welcome = ResUtil.getString(mActivity, "lt_welcome_bar_text");
        // A blank or null nickname leaves the plain greeting; otherwise a greeting text "Welcome"
        // and nickname "player1" show as "Welcome, player1".
        text.setText(PreCheck.isAnyBlankOrNull(nickName) ? welcome : welcome + ", " + nickName);
        content.addView(bar);
        bar.postDelayed(() -> content.removeView(bar), SHOW_MILLIS);
    }
}
