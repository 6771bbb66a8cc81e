/*
 * Switches account through the login entry dialog; the new login answers the callback the game
 * gave to its last login call.
 */
package com.melleria.sdk.presenter;

import android.app.Activity;

import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.framework.callback.OptCallBack;

public class SwitchAccountPresenter {

    private static OptCallBack sGameLoginCallback;

    private final Activity mActivity;

    public SwitchAccountPresenter(Activity activity) {
        mActivity = activity;
    }

    public static void setGameLoginCallback(OptCallBack gameLoginCallback) {
        sGameLoginCallback = gameLoginCallback;
    }

    public void showLoginEntryDialog() {
        AccountManager.getInstance().showLoginEntryView(mActivity, sGameLoginCallback);
    }
}
