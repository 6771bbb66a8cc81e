/*
 * The game-facing account entry points: each one runs the matching AccountManager call on the UI
 * thread of the main activity.
 */
package com.melleria.overseas.login;

import android.app.Activity;

import com.melleria.base.BaseManager;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;

public class LoginHelper {

    private static class LoginHelperHolder {
        private static final LoginHelper INSTANCE = new LoginHelper();
    }

    public static LoginHelper getInstance() {
        return LoginHelperHolder.INSTANCE;
    }

    private LoginHelper() {
    }

    private void onUiThread(SingleCall<Activity> action) {
        Activity activity = BaseManager.getInstance().getMainActivity();
        activity.runOnUiThread(() -> action.call(activity));
    }

    public void login(OptCallBack callBack) {
        onUiThread(activity -> AccountManager.getInstance().login(activity, callBack));
    }

    public void logout() {
        onUiThread(activity -> AccountManager.getInstance().logout());
    }

    public void logout(OptCallBack callBack) {
        AccountManager.getInstance().setLogoutCallback(callBack);
        logout();
    }

    public void setLogoutListener(OptCallBack callBack) {
        AccountManager.getInstance().setLogoutCallback(callBack);
    }

    public void accountCenter() {
        accountCenter("");
    }

    public void accountCenter(String params) {
        onUiThread(activity -> AccountManager.getInstance().accountCenter(activity, params));
    }

    public void showSwitchAccountView() {
        onUiThread(activity -> AccountManager.getInstance().showSwitchAccountView(activity));
    }

    /**
     * cfg is read like the account-center params, then the account center's switch runs: type "2"
     * logs the user out, any other type opens the entry dialog, whose login answers the game's
     * login callback.
     */
    public void switchAccount(String cfg) {
        onUiThread(activity -> {
            AccountManager.getInstance().parseAccountCenterParams(cfg);
            AccountManager.getInstance().switchAccountInternal(activity);
        });
    }

    public void showBindAccountView() {
        onUiThread(activity -> AccountManager.getInstance().showBindAccountView(activity));
    }

    public void setBindCallback(OptCallBack callBack) {
        AccountManager.getInstance().setBindCallback(callBack);
    }
}
