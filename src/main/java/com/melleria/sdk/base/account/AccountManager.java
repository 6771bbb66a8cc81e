/*
 * Runs the account flows of the SDK: first login, the login entry dialog, the account center,
 * switching, binding, logout, ban and area notices, and cancelling a pending account deletion.
 * Every public entry point works on one shared instance from getInstance, so the switch type and
 * the repeat-show clock carry over from one call to the next. Login runs from login through an
 * optional reachability check into toLogin. toLogin then picks cached auto-login, guest login or
 * the entry dialog, and a plugin call returns the result. Dialogs are opened and closed through
 * DialogStack, and failures reach the game through ChannelLoginResultProcess.loginFailNotify with
 * a code such as -1, -2, 2 or 10003.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melleria.base.ConfigService;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.entity.AccountConfig;
import com.melleria.base.entity.SilentLoginConfig;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.bean.LoginBackBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.constant.OverseaBaseConstant.LoginType;
import com.melleria.sdk.constant.OverseaBaseConstant.MainlandIntercept;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.MBusEvent;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.base.Singleton;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Request;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.manager.RegionManager;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.AccountCenterDialog;
import com.melleria.sdk.overseaui.dialog.LoginEntryDialog;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.presenter.BindAccountPresenter;
import com.melleria.sdk.presenter.SwitchAccountPresenter;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class AccountManager {
    // 切换账号时，是否调用过该方法
    public static final String KEY_INVOKE_SWITCH_ACCOUNT = "invoke_switch_account";
    // 缺省为未使用切换账号功能
    public static final boolean DEFAULT_VALUE_INVOKE_SWITCH_ACCOUNT = false;

    /**
     * Supplies the one instance that getInstance hands out, so every caller shares the same switch
     * type and the same repeat-show clock.
     */
    private static final Singleton<AccountManager> AccountManagerSingleton = new Singleton<AccountManager>() {
        @Override
        public AccountManager create() {
            return new AccountManager();
        }
    };

    public static AccountManager getInstance() {
        return AccountManagerSingleton.get();
    }

    //登出回调
    private OptCallBack mLogoutCallBack;
    // 防止重复调用，在指定间隔内只允许执行一次
    private static volatile long mLastShowTime;
    // 守卫时间
    private int mShowTimeout = 1000;

    /**
     * Used as the log tag by most calls in this class. Other parts of the SDK can also read it,
     * because it is public.
     */
    public static final String TAG = "MelleriaSDKLogin";
    /**
     * Display names used in the guest-fallback toast. The Google name is also the text replaced
     * inside the localized failure message.
     */
    private final String CHANNEL_NAME_GOOGLE = "Google Play";
    private final String CHANNEL_NAME_FACEBOOK = "Facebook";
    private final String CHANNEL_NAME_TWITTER = "Twitter";
    private final String CHANNEL_NAME_AMAZON = "Amazon";
    private final String CHANNEL_NAME_Guest = "Guest";

    //2 直接登出账号，其他值弹登录窗口，默认1
    private String mSwitchAccountType = "1";
    //修改密码方式，默认1
    private String mModifyPwdType = "1";

    /**
     * 初始化登录入口
     */
    public void login(final Activity activity, final OptCallBack gameCallBack) {
        // The raw game callback is stored on SwitchAccountPresenter first, before any branching.
        // This way the switch-account flow can reach it later. The callback passed on from here is
        // the reporting proxy built below.
        MLog.d(TAG, "invoke login method");
        // 保存游戏登录回调
        SwitchAccountPresenter.setGameLoginCallback(gameCallBack);

        PhoneUtil.initArea();

        ShushuLogHelper.getInstance().doSdkLoginReport();

        PlugRouter.getRouter().executeSDKFuncSync("AppsflyerLogPlugin", "eventReport", "SdkLoginStart", "");

        // 登录回调处理
        final OptCallBack loginCallback = ShushuLogHelper.getInstance()
                .generateIntegrateProxyCallback(gameCallBack, "", "login_ltsdk", "登录账号");

        // Only the area value "3" triggers the network check. Every other value goes straight to
        // toLogin. The check always ends by rewriting the area to "1" or "0" before logging in, so
        // the next login skips it.
        String area = PhoneUtil.getUserArea();
        if (MainlandIntercept.AREA_UNKNOWN.equalsIgnoreCase(area)) {
            ProgressUtil.showTip(activity, SeaResUtil.getString("lt_android_wait_verify_msg"));
            String checkUrl = SdkConfigManager.getInstance().getMainlandCheckUrl();
            String checkBackupUrl = SdkConfigManager.getInstance().getMainlandCheckBackupUrl();
            // Both the main and the backup check URLs go into one set for the domain race. If the
            // two URLs are equal, the set keeps only one of them. The request itself is built on
            // the main URL.
            Set<String> checkUrls = new CopyOnWriteArraySet<>();
            checkUrls.add(checkUrl);
            checkUrls.add(checkBackupUrl);
            Request.Builder request = HttpUtils.get().url(checkUrl);
            DomainRaceHelper.getInstance().raceForBackupDomainsForBusiness(checkUrls, false, request,
                    new StringCallback() {
                        @Override
                        protected void onSuccess(String response) {
                            // Any reachable check domain counts as success. The area is then
                            // stored as "1", and login goes on with the proxied callback.
                            MLog.d(TAG, "MainlandIntercept: user attach mainlandCheckUrl success>" + request.getUrl());
                            ProgressUtil.dismiss();
                            PhoneUtil.setUserArea(MainlandIntercept.AREA_OVERSEAS);
                            toLogin(activity, loginCallback);
                        }

                        @Override
                        protected void onFail(int errorCode, Throwable e) {
                            // On failure the area becomes "0" and a report is sent, but login
                            // still goes on. The check changes only the stored area; it never
                            // blocks login.
                            MLog.d(TAG, "MainlandIntercept: can't attach mainlandCheckUrl fail checkurl>" + checkUrl +
                                    " checkBackupUrl>" + checkBackupUrl);
                            ShushuLogHelper.getInstance().userMainLandReport(checkUrl,
                                    checkBackupUrl,
                                    "疑似大陆用户被拦截",
                                    e.getMessage());
                            ProgressUtil.dismiss();
                            PhoneUtil.setUserArea(MainlandIntercept.AREA_MAINLAND);
                            toLogin(activity, loginCallback);
                        }
                    });
        } else {
            toLogin(activity, loginCallback);
        }
    }

    private void toLogin(Activity activity, OptCallBack optCallBack) {
        // A cached auto-login user always wins over every other setting. Silent login and the
        // switch-account flag are checked only when no cached user exists.
        UserBean autoLoginUser = UserManager.getInstance().getAutoLoginUser();
        if (autoLoginUser != null) {
            MLog.d(TAG, "有本地用户缓存，自动登录 OverseaAutoLoginPlugin");
            // The login channel type comes from the user's channel type, then from the bind value,
            // then falls back to "0". For example, a user with a blank channel type and bind "2"
            // is logged in with type "2".
            String autoLoginType = LoginType.GUEST;
            try {
                if(!PreCheck.isAnyBlankOrNull(autoLoginUser.getChannelType())) {
                    autoLoginType = autoLoginUser.getChannelType();
                } else if (!PreCheck.isAnyBlankOrNull(autoLoginUser.getBind())) {
                    autoLoginType = autoLoginUser.getBind();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
            SdkConfigManager.getInstance().setLoginChannelType(autoLoginType);
            // The auto-login plugin gets the whole cached user bean and reports to the proxied
            // callback asynchronously.
            PlugRouter.getRouter().executeSDKFuncAsync(optCallBack, "OverseaAutoLoginPlugin", "doSdkLogin", autoLoginUser);
        } else {
            // 无本地用户缓存时：
            // 1. 调用过切换账号功能，打开SDK通用登陆页面
            SdkConfigManager.getInstance().setLoginIsAuto(OverseaBaseConstant.LOGIN_AUTO_NO);

            // The flag is set true when an account switch starts and reset false after a
            // successful entry-dialog login. While it is true, a login without a cached user
            // always shows the entry dialog and skips silent login.
            boolean hasInvokedSwitchAccount = SPUtils.getBoolean(KEY_INVOKE_SWITCH_ACCOUNT, DEFAULT_VALUE_INVOKE_SWITCH_ACCOUNT);
            MLog.d(TAG, "hasInvokedSwitchAccount: " + hasInvokedSwitchAccount);

            if (hasInvokedSwitchAccount) {
                    showLoginEntryView(activity, optCallBack);
                    return;
            }

            try {
                // Silent status "1" logs in as guest at once. Status "2" defers to the sdkSwitch
                // of the remote config, and any other status falls through to the entry dialog. An
                // exception in this block is only logged, so the user still sees the dialog.
                if (OverseaBaseConstant.SILENT_LOGIN_OPEN.equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())) {
                    // 2. 游戏逻辑开启无感登录
                    MLog.d(TAG, "无本地用户缓存， 游戏逻辑开启无感登录");
                    guestLogin(optCallBack, false);
                    return;
                } else if (OverseaBaseConstant.SILENT_LOGIN_GAME_NOT_SET.equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())) {
                    // 3. 游戏/渠道都未设置无感登录，则根据SDK配置中心的开关判断
                    SilentLoginConfig silentLoginConfig = ConfigService.getService().getConfigInfo().getSilentLoginConfig();
                    String sdkSwitch = silentLoginConfig == null ? "" : silentLoginConfig.getSdkSwitch();
                    MLog.d(TAG, "无本地用户缓存， SILENT_LOGIN_GAME_NOT_SET, silentLoginConfig："
                            + silentLoginConfig + ", " + sdkSwitch);
                    if (silentLoginConfig != null && "1".equals(silentLoginConfig.getSdkSwitch())) {
                        MLog.d(TAG, "无本地用户缓存，SDK 配置开启无感登录");
                        guestLogin(optCallBack, false);
                        return;
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }

            showLoginEntryView(activity, optCallBack);
        }
    }

    /**
     * Shows the plugin-driven login picker and turns the chosen item into a channel login. The
     * dialog cannot be cancelled by touch. Its close button reports cancel code -2 through
     * loginCanceled.
     */
    public void showLoginEntryView(Activity activity, OptCallBack loginCallback) {
        MLog.d(TAG, "无本地用户缓存，打开SDK通用登陆界面");
        // Guards against stacking a second entry dialog when login and a switch both try to open
        // one.
        if (DialogStack.getInstance().contains(LoginEntryDialog.class)) {
            MLog.d(TAG, "当前已经有切换账号主界面在堆栈中，忽略本次界面展示");
            return;
        }
        // Each plugin in LOGIN_CATEGORY becomes one entry. The clicked item is passed back as an
        // object and later used as the plugin name for doSdkLogin.
        Set<Plug> loginList = PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY");
        LoginEntryDialog loginDialog = new LoginEntryDialog(activity, loginList);
        //实现登录回调
        loginDialog.setItemClick(object -> {
            // The picker is popped before the channel login starts. A failed or cancelled attempt
            // therefore never leaves it on screen.
            DialogStack.getInstance().pop(activity);
            // The clicked item is matched by its lower-cased prefix. "Facebook" becomes
            // "facebook", matches "fa" and sets type "2". Prefixes "go", "am" and "twi" give 1, 3
            // and 4, and anything else is treated as Guest with type "0".
            String channelName = String.valueOf(object).toLowerCase(Locale.ROOT);
            SdkConfigManager.getInstance().setLoginChannelType(LoginType.GOOGLE);
            try {
                if (channelName.startsWith("go")) {
                    channelName = CHANNEL_NAME_GOOGLE;
                } else if (channelName.startsWith("fa")) {
                    channelName = CHANNEL_NAME_FACEBOOK;
                    SdkConfigManager.getInstance().setLoginChannelType(LoginType.FACEBOOK);
                } else if (channelName.startsWith("am")) {
                    channelName = CHANNEL_NAME_AMAZON;
                    SdkConfigManager.getInstance().setLoginChannelType(LoginType.AMAZON);
                } else if (channelName.startsWith("twi")) {
                    channelName = CHANNEL_NAME_TWITTER;
                    SdkConfigManager.getInstance().setLoginChannelType(LoginType.TWITTER);
                } else {
                    channelName = CHANNEL_NAME_Guest;
                    SdkConfigManager.getInstance().setLoginChannelType(LoginType.GUEST);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
            String loginChannelName = channelName;

            PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                @Override
                public void onComplete(Object response, Object... extras) {
                    String resultJson = null;
                    // The do-while(false) loop only groups the checks so each one can return
                    // early. The body runs once.
                    do {
                        // String.valueOf turns a null response into the text "null" rather than
                        // null. The JSON parse below receives that text if the blank check lets it
                        // through.
                        resultJson = String.valueOf(response);
                        if (PreCheck.isAnyBlankOrNull(resultJson)) {
                            MLog.e("账号登录回调数据异常(-101)");
                            onError(new Exception("账号登录回调数据异常(-101)"));
                            return;
                        }
                        Map resultMap = new Gson().fromJson(resultJson, Map.class);
                        if (resultMap == null) {
                            MLog.e("账号登录回调数据异常(-102)");
                            onError(new Exception("账号登录回调数据异常(-102)"));
                            return;
                        }
                        if (resultMap.containsKey("status")) {
                            String status = String.valueOf(resultMap.get("status"));
                            // Status "1" and status "70024" both count as a successful login. They
                            // clear the switch flag and pass the original response and extras to
                            // the caller.
                            if (HttpStatusCodes.STATUS_SUCCESS.equals(status) || HttpStatusCodes.MAINLAND_INTERCEPT.equals(status)) {
                                setShouldShowLoginViewFlag(false);
                                loginCallback.onComplete(response, extras);
                                return;
                            } else {
                                MLog.d(TAG, "登录失败，调用游客登录");
                                try {
                                    String msg = SeaResUtil.getString("lt_android_first_login_fail_msg");
                                    // Any other status shows a toast and falls back to guest login
                                    // with the same callback. The localized message has "Google
                                    // Play" replaced by the chosen channel, for example "Twitter".
                                    // A blank resource string uses the built-in English sentence.
                                    String toastText = PreCheck.isAnyBlankOrNull(msg) ? "Failed to log in with " + loginChannelName + ", you may enter the game as a Guest" :
                                            msg.replace(CHANNEL_NAME_GOOGLE, loginChannelName);
                                    Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                                guestLogin(loginCallback, false);
                                return;
                            }
                        } else {
                            MLog.e("账号登录回调数据异常(-103)");
                            onError(new Exception("账号登录回调数据异常(-103)"));
                            return;
                        }
                    } while (false);
                }
                @Override
                public void onError(Throwable throwable) {
                    // The caller receives the error first. Then loginFailed pops the dialog and
                    // sends a -1 failure through ChannelLoginResultProcess.
                    loginCallback.onError(throwable);
                    loginFailed("账号登录失败", activity, loginCallback);
                }
            }, String.valueOf(object), "doSdkLogin");
        });
        loginDialog.setCloseListener(value -> {
            loginCanceled("关闭登录弹窗", activity, loginCallback);
        });
        loginDialog.setCancelable(false);
        DialogStack.getInstance().push(loginDialog, activity);
    }

    /**
     * Reports a network-style failure with code -1. The passed message is only logged; the
     * user-facing text comes from the network-abnormal resource string.
     */
    private void loginFailed(String errorMessage, Activity activity, OptCallBack gameCallBack) {
        MLog.d(TAG, errorMessage);
        // 账号登录失败，关闭登录界面
        DialogStack.getInstance().pop(activity);
        String msg = SeaResUtil.getString("lt_android_network_abnormal_msg");
        ChannelLoginResultProcess.getInstance().loginFailNotify("-1", msg, gameCallBack);
    }

    /**
     * Reports a user cancel with code -2 after closing the top dialog.
     */
    private void loginCanceled(String errorMessage, Activity activity, OptCallBack gameCallback) {
        MLog.d(TAG, errorMessage);
        // 取消登陆
        DialogStack.getInstance().pop(activity);
        String msg = SeaResUtil.getString("lt_login_common_user_login_cancel");
        ChannelLoginResultProcess.getInstance().loginFailNotify("-2", msg, gameCallback);
    }

    /**
     * Adds the current UI language and its localization version to every event in the guest
     * switch-tip flow.
     */
    private void tipSwitchAccountReport(String eventCode, String desc) {
        String currLanguage = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
        String currVersion =
                LocalizationLanguageUtil.getInstance().getCurrentVersion(currLanguage);
        ShushuLogHelper.getInstance().switchAccountFuncReport("TipSwitchAccount", eventCode, desc, currLanguage, currVersion, null, null);
    }

    /**
     * 打开账号中心
     */
    public void accountCenter(Activity activity, String params) {
        // The account center opens only for a logged-in user. Otherwise a toast is shown and the
        // params are not read.
        if (!UserManager.getInstance().isUserLogin()) {
            Toast.makeText(activity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        MLog.d(TAG, "accountCenter: " + params);
        // The params are parsed before the dialog is built. The switch type they set is stored on
        // the shared instance and used later by switchAccountInternal.
        parseAccountCenterParams(params);
        AccountCenterDialog centerDialog = new AccountCenterDialog(activity, UserManager.getInstance().getLoginUser(), new SingleCall() {
            @Override
            public void call(Object response) {
                try {
                    // The dialog sends back JSON whose "type" is "switch" or "bind". Any other
                    // type is ignored, and a parse error is only logged.
                    Map<String, Object> resultMap = GsonUtils.gson().fromJson(String.valueOf(response), Map.class);
                    String type = String.valueOf(resultMap.get("type"));
                    if ("switch".equals(type)) {
                        UserBean user = UserManager.getInstance().getLoginUser();
                        // Only a user whose isGuest is exactly "1" sees the warning dialog. A null
                        // user counts as non-guest and switches at once.
                        boolean isGuest = user != null && OverseaBaseConstant.ACCOUNT_IS_GUEST.equals(user.getIsGuest());
                        MLog.d("start to dealAccountSwitch, isGuest: " + isGuest);
                        if (!isGuest) {
                            switchAccountInternal(activity);
                            return;
                        }
                        // 游客提示页面
                        tipSwitchAccountReport("TipSwitchAccount_show_page", "切换账号提示弹窗展示页面");
                        // In the guest tip dialog, left opens account binding, right goes on with
                        // the switch, and the close callback pops the dialog. Each action sends
                        // its own report event.
                        OverseaShowTipDialogManager.getInstance().showGuestSwitchTipsDialog(activity, new OverseaShowTipDialogManager.DClickListener() {
                            @Override
                            public boolean left() {
                                tipSwitchAccountReport("TipSwitchAccount_bindAccount_btn", "点击绑定账号");
                                BindAccountPresenter.getInstance().initView(activity);
                                BindAccountPresenter.getInstance().showBindAccountDialog();
                                return true;
                            }

                            @Override
                            public boolean right() {
                                tipSwitchAccountReport("TipSwitchAccount_confirmSwitch_btn", "点击确认");
                                switchAccountInternal(activity);
                                return true;
                            }
                        }, null, new SingleCall() {
                            @Override
                            public void call(Object value) {
                                tipSwitchAccountReport("TipSwitchAccount_back_btn", "点击关闭按钮");
                                DialogStack.getInstance().pop(activity);
                            }
                        });
                    } else if ("bind".equals(type)) {
                        BindAccountPresenter.getInstance().initView(activity);
                        BindAccountPresenter.getInstance().showBindAccountDialog();
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
        centerDialog.setCancelable(true);
        DialogStack.getInstance().push(centerDialog, activity);
    }

    /**
     * The current user is saved for reporting before the switch starts. All dialogs are cleared,
     * and the switch flag is set so the next login without a cached user shows the entry dialog.
     */
    public void switchAccountInternal(Activity activity) {
        ShushuLogHelper.getInstance().setBeforeSwitchUser(UserManager.getInstance().getLoginUser());
        //直接关闭所有界面后调起登录界面
        DialogStack.getInstance().clear();
        setShouldShowLoginViewFlag(true);
        // Switch type "2" logs out directly through the shared instance. The logout callback then
        // tells the game, and no login dialog is shown here.
        if ("2".equals(mSwitchAccountType)) {
            AccountManager.getInstance().logout();
            return;
        }
        SwitchAccountPresenter switchAccountPresenter = new SwitchAccountPresenter(activity);
        switchAccountPresenter.showLoginEntryDialog();
    }

    /**
     * 设置切换账号后应展示通用登录入口弹窗标记
     *
     * @param flag 配置标记
     */
    public void setShouldShowLoginViewFlag(boolean flag) {
        // Writes the flag that toLogin reads under the same key. The value survives restarts,
        // because it is stored through SPUtils and not in a field.
        SPUtils.put(KEY_INVOKE_SWITCH_ACCOUNT, flag);
    }

    /**
     * Only non-blank "type" and "pwdType" values overwrite the current fields. A missing key
     * leaves the last value in place, so for example a type of "2" set once stays until another
     * type is sent. Blank params or bad JSON change nothing.
     */
    public void parseAccountCenterParams(String params) {
        try {
            if (PreCheck.isAnyBlankOrNull(params)){
                return;
            }
            JSONObject paramsObj = new JSONObject(params);
            String switchAccountType = paramsObj.optString("type");
            if (PreCheck.isNoneBlank(switchAccountType)) {
                mSwitchAccountType = switchAccountType;
            }
            String modifyPwdType = paramsObj.optString("pwdType");
            if (PreCheck.isNoneBlank(modifyPwdType)) {
                mModifyPwdType = modifyPwdType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored callback is read only by logout. Set it before logout is called so the result has
     * a receiver.
     */
    public void setLogoutCallback(OptCallBack logoutCallBack) {
        this.mLogoutCallBack = logoutCallBack;
    }

    /**
     * The local user is logged out first. A success bean with status "1" is then serialized and
     * passed through a reporting proxy built around the stored logout callback.
     */
    public void logout() {
        UserManager.getInstance().userLogout();
        LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setStatus("1");
        loginBackBean.setMemo(SeaResUtil.getString("lt_android_logout_success_msg"));
        String result = GsonUtils.toJson(loginBackBean);
        MLog.d(TAG, result);

        OptCallBack tracingCallback = ShushuLogHelper.getInstance()
                .generateIntegrateProxyCallback(mLogoutCallBack, "", "logout_ltsdk", "注销账号");

        tracingCallback.onComplete(result);
        ShushuLogHelper.getInstance().doSdkLogoutReport("成功");
        // The cached region is cleared last, after the game has been told about the logout.
        RegionManager.getInstance().clearCacheRegion();
    }

    /**
     * 游客登录
     */
    public void guestLogin(OptCallBack loginCallback, boolean isBind) {
        // Sets channel type "0" before running the guest plugin, so every guest path reports the
        // same channel type. isBind is passed on as the plugin's bind flag.
        SdkConfigManager.getInstance().setLoginChannelType(LoginType.GUEST);
        PlugRouter.getRouter().executeSDKFuncAsync(loginCallback, "OverseaGuestLoginPlugin", "guestLoginNoBean", isBind);
    }

    /**
     * 账号封控处理
     */
    public void accountStopUse(Activity activity, String reason, OptCallBack optCallBack) {
        // Reason "yd_risk_stop" picks the risk-ban dialog, and any other reason, null included,
        // picks the violation-recharge dialog. In both dialogs every button and the close action
        // report failure code 10003 to the caller.
        MLog.i("账号封控", "ChannelLogin>" + reason);
        if (TextUtils.equals(reason, "yd_risk_stop")) {
            OverseaShowTipDialogManager.getInstance().showBanLoginForYdRisk(activity,
                    new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            // Left also opens the customer service center right after the failure
                            // is reported. Right only reports the failure.
                            ChannelLoginResultProcess.getInstance().loginFailNotify(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, SeaResUtil.getErrorCodeString(HttpStatusCodes.LOGIN_ACCOUNT_BANNED), optCallBack);
                            PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                            return false;
                        }

                        @Override
                        public boolean right() {
                            ChannelLoginResultProcess.getInstance().loginFailNotify(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, SeaResUtil.getErrorCodeString(HttpStatusCodes.LOGIN_ACCOUNT_BANNED), optCallBack);
                            return false;
                        }
                    }, null, value -> {
                        // Only the close action pops the dialog itself. The button handlers return
                        // false and leave closing to the dialog manager.
                        ChannelLoginResultProcess.getInstance().loginFailNotify(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, SeaResUtil.getErrorCodeString(HttpStatusCodes.LOGIN_ACCOUNT_BANNED), optCallBack);
                        DialogStack.getInstance().pop(activity);
                    });
        } else {
            OverseaShowTipDialogManager.getInstance().showBanLoginForViolationRecharge(activity,
                    new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            ChannelLoginResultProcess.getInstance().loginFailNotify(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, SeaResUtil.getErrorCodeString(HttpStatusCodes.LOGIN_ACCOUNT_BANNED), optCallBack);
                            PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                            return false;
                        }

                        @Override
                        public boolean right() {
                            ChannelLoginResultProcess.getInstance().loginFailNotify(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, SeaResUtil.getErrorCodeString(HttpStatusCodes.LOGIN_ACCOUNT_BANNED), optCallBack);
                            return false;
                        }
                    }, null, value -> {
                        ChannelLoginResultProcess.getInstance().loginFailNotify(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, SeaResUtil.getErrorCodeString(HttpStatusCodes.LOGIN_ACCOUNT_BANNED), optCallBack);
                        DialogStack.getInstance().pop(activity);
                    });
        }
    }

    /**
     * Shown after a failed auto-login. Left drops the stored user and retries as a guest. Right
     * and close report code 2 with the cancel text.
     */
    public void actionGuestLogin(Activity activity, OptCallBack optCallBack) {
        OverseaShowTipDialogManager.getInstance().showAutoLoginFail(activity,
                new OverseaShowTipDialogManager.DClickListener() {
                    @Override
                    public boolean left() {
                        // The user is logged out before guest login, so the guest plugin starts
                        // with no current user.
                        UserManager.getInstance().userLogout();
                        guestLogin(optCallBack, false);
                        return false;
                    }

                    @Override
                    public boolean right() {
                        ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_other_common_cancel"), optCallBack);
                        return false;
                    }
                }, new SingleCall() {
                    @Override
                    public void call(Object value) {
                        DialogStack.getInstance().pop(activity);
                        ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_other_common_cancel"), optCallBack);
                    }
                });
    }

    /**
     * This variant lets the caller handle the dialog buttons. It posts the event type
     * MSG_AREA_STINT with the given params. A failure to show the dialog is logged, and then no
     * event is posted.
     */
    public void loginAreaStint(Activity activity, Map<String, String> params, OverseaShowTipDialogManager.DClickListener listener) {
                 try {
            OverseaShowTipDialogManager.getInstance().showNotOverseasUsersDialog(activity,params,listener);
            // 上报 用户区域 限制登录
            MBusEvent mBusEvent = new MBusEvent();
            mBusEvent.setMsgType("MSG_AREA_STINT");
            mBusEvent.setData(params);
            MBus.getDefault().post(mBusEvent);
        } catch (Exception e) {
            MLog.e(e);
        }
    }
    public void loginAreaStint(Activity activity, Map<String, String> params) {
        try {
            // In this variant both buttons do the same thing: pop the dialog and open the customer
            // service center. It posts the event type Event_Area_Stint instead of MSG_AREA_STINT.
            OverseaShowTipDialogManager.getInstance().showNotOverseasUsersDialog(activity, params, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    DialogStack.getInstance().pop(activity);
                    //客服中心
                    PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                    return true;
                }

                @Override
                public boolean right() {
                    DialogStack.getInstance().pop(activity);
                    //客服中心
                    PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                    return true;
                }
            });
            // 上报 用户区域 限制登录
            MBusEvent mBusEvent = new MBusEvent();
            mBusEvent.setMsgType("Event_Area_Stint");
            mBusEvent.setData(params);
            MBus.getDefault().post(mBusEvent);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void showSwitchAccountView(Activity activity) {
        // A call within one second of an earlier accepted call to this method or to
        // showBindAccountView is dropped, because the two share one timestamp.
        if (isRepeatShow()) return;
        UserBean userBean = UserManager.getInstance().getLoginUser();
        MLog.d(TAG, "切换账号，当前user:" + userBean);
        // A non-blank user id is needed. The user is saved as the pre-switch user for reporting
        // before the picker opens.
        if (userBean != null && !PreCheck.isAnyBlank(userBean.getUserId())) {
            ShushuLogHelper.getInstance().setBeforeSwitchUser(userBean);
            SwitchAccountPresenter switchAccountPresenter = new SwitchAccountPresenter(activity);
            switchAccountPresenter.showLoginEntryDialog();
        } else {
            Toast.makeText(activity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    public void showBindAccountView(Activity activity) {
        if (isRepeatShow()) return;
        UserBean userBean = UserManager.getInstance().getLoginUser();
        MLog.d(TAG, "绑定账号，当前user:" + userBean);
        // Binding needs the same logged-in check as switching. The shared BindAccountPresenter is
        // pointed at this activity before its dialog is shown.
        if (userBean != null && !PreCheck.isAnyBlank(userBean.getUserId())) {
            BindAccountPresenter bindAccountPresenter = BindAccountPresenter.getInstance();
            bindAccountPresenter.initView(activity);
            bindAccountPresenter.showBindAccountDialog();
        } else {
            Toast.makeText(activity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置绑定账号回调
     */
    public void setBindCallback(OptCallBack gameAttachAccountCallBack) {
        // The callback is stored on the shared BindAccountPresenter, so it also receives results
        // of binds started from the account center.
        MLog.d(TAG, "游戏设置绑定回调");
        BindAccountPresenter.getInstance().setGameBindAccountCallback(gameAttachAccountCallBack);
    }

    /**
     * 短时间内重复调用时返回 true
     */
    private boolean isRepeatShow() {
        // Example: an accepted call at 5000 ms stores 5000, and a call at 5600 ms is rejected
        // because 600 is less than 1000. A rejected call does not move the timestamp, so a call at
        // 6100 ms is accepted again.
        try {
            long now = new Date().getTime();
            if (now - mLastShowTime < mShowTimeout) {
                MLog.d(TAG, "短时间重复显示");
                return true;
            }
            mLastShowTime = now;
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    //账号注销中弹窗提示
    public void actionDeletingAccount(Activity activity, String loginAccess, String deleteTime, OptCallBack optCallBack, SingleCall singleCall) {
        // The dialog is built on the UI thread, so this method may be called from a network
        // callback. A null activity reports code 2 with marker -901 instead.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShushuLogHelper.getInstance().showViewReport("DeleteTips_show_page", null, null);
                    // Left leaves the account through the switch picker, right starts cancelling
                    // the deletion, and the extra callback opens customer service. Each action
                    // sends its own click report.
                    OverseaShowTipDialogManager.getInstance().showDeleteAccount(activity, deleteTime, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            ShushuLogHelper.getInstance().clickReport("DeleteTips_switchAccount_btn", null, null);
                            SwitchAccountPresenter switchAccountPresenter = new SwitchAccountPresenter(activity);
                            switchAccountPresenter.showLoginEntryDialog();
                            return true;
                        }

                        @Override
                        public boolean right() {
                            ShushuLogHelper.getInstance().clickReport("DeleteTips_cancel_btn", null, null);
                            cancelDeleteAccount(activity, loginAccess, optCallBack, singleCall);
                            return true;
                        }
                    }, new SingleCall() {
                        @Override
                        public void call(Object value) {
                            ShushuLogHelper.getInstance().clickReport("DeleteTips_customerService_btn", null, null);
                            //客服
                            PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                        }
                    });

                }
            });

        } else {
            ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") + "(exception)[-901]", optCallBack);
        }
    }

    /**
     * 取消注销账号
     *
     * @param activity
     * @param loginAccess
     * @param optCallBack
     */
    private void cancelDeleteAccount(Activity activity, String loginAccess, OptCallBack optCallBack, SingleCall singleCall) {
        // A null activity reports marker -902 before any request. Every other failure path reports
        // code 2 with marker -903, -904 or, for an empty body, -905.
        try {
            String url = "";
            if (activity == null) {
                ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") + "(exception)[-902]", optCallBack);
                return;
            }
            // The progress indicator is posted to the UI thread. Every result branch below
            // dismisses it again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.showTip(activity, null);
                }
            });
            // The cancel URL from the remote config wins. If it is missing or blank, the base URL
            // from CompanyentityPlugin gets the fixed cancel path appended.
            AccountConfig accountConfig = ConfigService.getService().getConfigInfo().getAccountConfig();
            if (accountConfig != null) {
                url = accountConfig.getCancelDestroyUrl();
            }
            if (PreCheck.isAnyBlankOrNull(url)){
                url = String.valueOf(PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getCancelDestroyAccountUrl"));
                url = url + "/user_apply_destroy/sdk_cancel";
            }
            // Only loginAccess is sent. It is serialized to JSON and AES-encrypted, and the
            // encrypted text becomes the JSON request body.
            Map param = new HashMap();
            param.put("loginAccess", loginAccess);
            String encrypt = AesUtil.encrypt(GsonUtils.toJson(param));

            HttpUtils.postJson().url(url).json(encrypt).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable e) {
                    // A transport failure goes to optCallBack.onError, skipped when the callback
                    // is null, and not through loginFailNotify like the other errors.
                    MLog.e(e);
                    ProgressUtil.dismiss();
                    if (optCallBack != null) {
                        optCallBack.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String result = response.string();
                    ProgressUtil.dismiss();
                    try {
                        do {
                            if (PreCheck.isAnyBlankOrNull(result)) {
                                break;
                            }

                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            // Status 0 means the deletion was cancelled, and singleCall is called
                            // with null so the caller can go on. Any other status shows the server
                            // message and reports it with code 2.
                            if (status == 0) {
                                singleCall.call(null);
                                return;
                            } else {
                                String message = jsonObject.getString("message");
                                MLog.e(message);
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                ChannelLoginResultProcess.getInstance().loginFailNotify("2", message, optCallBack);
                                return;
                            }
                        } while (false);
                        ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") + "[-905]", optCallBack);
                    } catch (Exception e) {
                        // A body that is not JSON, or that lacks the status or message field, ends
                        // here with marker -903.
                        MLog.e(e);
                        ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") + "(exception)[-903]", optCallBack);
                    }

                }
            });
        } catch (Exception e) {
            // An exception while building the request, such as during config lookup or encryption,
            // reports marker -904 and dismisses the progress shown above.
            MLog.e(e);
            ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") + "(exception)[-904]", optCallBack);
            ProgressUtil.dismiss();
        }

    }


}
