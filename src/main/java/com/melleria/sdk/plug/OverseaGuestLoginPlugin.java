/*
 * Performs the guest login request and turns the server's reply into success, retry, area-check or
 * failure notifications on the caller's OptCallBack. Every entry point goes through the
 * three-argument guestLogin. It picks a user bean: the one passed in, else the locally stored one,
 * else a freshly created registration. It then posts that bean as form parameters and handles the
 * reply on the LTThread.MAIN callback thread. A blank username on entry marks a first login, and
 * only a first, non-binding login saves the returned account locally. Some statuses restart the
 * whole flow through AccountManager.guestLogin.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.StringUtil;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.LTThread;
import com.melleria.sdk.http.Request;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.CookieUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered in the LOGIN_CATEGORY with priority 3; every lifecycle override below is empty, so
 * the plugin keeps no state between calls.
 */
@APlug(category = "LOGIN_CATEGORY", priority = 3)
public class OverseaGuestLoginPlugin extends Plug {
    @Override
    public void init(Context context) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
    }


    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void initOnApplication(Application application) {
    }

    /**
     * Exposed as guestLoginNoBean for callers that have no UserBean; the null bean makes the
     * overload fall back to the stored user or a new registration.
     */
    @APlugFunc("guestLoginNoBean")
    public void guestLogin(OptCallBack optCallBack, boolean isBind) {
        guestLogin(optCallBack, null, isBind);
    }

    /**
     * Account switching and plain login both run a fresh non-binding guest login with a null bean;
     * nothing is cleared first, so a stored local user is reused.
     */
    @APlugFunc
    public void doSdkSwitchAccount(OptCallBack optCallBack) {
        guestLogin(optCallBack, null, false);
    }

    @APlugFunc
    public void doSdkLogin(OptCallBack optCallBack) {
        guestLogin(optCallBack, null, false);
    }

    /**
     * Logout does nothing here; nothing this plugin saved through saveGuestUser is cleared by it.
     */
    @APlugFunc
    public void doSdkLogout() {
    }

    @APlugFunc
    public void guestLogin(OptCallBack optCallBack, UserBean bean, boolean isBind) {
        if (bean == null) {
            bean = UserManager.getInstance().loadLocalUser();
        }
        if (bean == null) {
            bean = UserManager.getInstance().createRegisterInfo();
        }
        UserBean finalBean = bean;
        // Taken before the request so later branches know the bean had no username on entry, even
        // if the reply supplies one; it decides both the area check and whether the guest user is
        // saved.
        boolean isFirst = PreCheck.isAnyBlankOrNull(finalBean.getUsername());
        Activity activity = BaseManager.getInstance().getMainActivity();
        // The dialog's cancel listener does nothing; both the failure and the response handlers
        // dismiss the dialog before notifying anyone.
        ProgressUtil.show(activity, SeaResUtil.getString("lt_android_wait_login_msg"), dialog -> {
        });
        finalBean.setArea(PhoneUtil.getUserArea());
        if (!PreCheck.isAnyBlankOrNull(finalBean.getUsername())) {
            // Only an existing account gets a key: username, password and game joined with bars,
            // e.g. u1, p and g give "u1|p|g", which CookieUtil.encryptMsg encrypts with
            // AesUtil.G1().
            finalBean.setKey(CookieUtil.encryptMsg(finalBean.getUsername() + "|" + finalBean.getUserpwd() + "|" + finalBean.getGame(), AesUtil.G1()));
        }
        // The bean's JSON fields become the POST form parameters, so a field added to UserBean is
        // sent to the server as well.
        Map<String, String> params = GsonUtils.fromJson(GsonUtils.toJson(finalBean), Map.class);
        MLog.d("MelleriaSDKLogin", "guestLogin: " + finalBean.getUsername());
        String url = UrlManager.getLoginDomain() + "/login/guestLogin.do";
        // Callbacks arrive on LTThread.MAIN, which the handlers rely on to dismiss the dialog and
        // start UI flows; connect and read timeouts are 15000 ms each.
        Request.Builder post = HttpUtils.post().url(url).params(params).callbackThread(LTThread.MAIN).readTimeOut(15000).connectTimeOut(15000);
        Map<String, Object> logParams = new HashMap<>();
        logParams.put("element_name", "sdk_login_request_start");
        logParams.put("url", url);
        // The report records the parameters as the builder holds them, but for the password and
        // the key.
        Map<String, Object> reportParams = new HashMap<>(post.getParams());
        reportParams.remove("userpwd");
        reportParams.remove("key");
        logParams.put("params", GsonUtils.toJson(reportParams));
        ShushuLogHelper.getInstance().sdkReport("login_ltsdk", GsonUtils.toJson(logParams), null);
        // Sent through DomainRaceHelper with this builder and callback instead of being enqueued
        // directly.
        DomainRaceHelper.getInstance().supportBackupDomainsRequestForBusiness(post, new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                ProgressUtil.dismiss();
                // Transport failures go out as code -3 with the [-104] suffix; the other -3
                // failures use -201, -202 and -203, so the suffix tells where handling stopped.
                String errMsg = SeaResUtil.getString("lt_android_data_format_msg") + "[-104]";
                if (PreCheck.isAnyBlank(errMsg)) {
                    errMsg = ResUtil.getString(activity, "lt_data_format_msg");
                }
                ChannelLoginResultProcess.getInstance().loginFailNotify("-3", errMsg, optCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                MLog.d("MelleriaSDKLogin", "onResponse: " + response.string());
                try {
                    ProgressUtil.dismiss();
                    // A body that does not parse to a BaseBean fails with [-201]; status "1" is
                    // success and any other status goes to the branch table below.
                    BaseBean baseBean = GsonUtils.fromJson(response.string(), BaseBean.class);
                    if (baseBean == null) {
                        String errMsg = SeaResUtil.getString("lt_android_data_format_msg") + "[-201]";
                        if (PreCheck.isAnyBlank(errMsg)) {
                            errMsg = ResUtil.getString(activity, "lt_data_format_msg");
                        }
                        ChannelLoginResultProcess.getInstance().loginFailNotify("-3", errMsg, optCallBack);
                        return;
                    }
                    String status = baseBean.getStatus();
                    if (HttpStatusCodes.STATUS_SUCCESS.equals(status)) {
                        String message = baseBean.getMessage();
                        // On success the message field itself holds a JSON object; if it does not
                        // parse to a map the login fails with [-202].
                        Map<String, String> map = GsonUtils.gson().fromJson(message, Map.class);
                        if (map == null) {
                            ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-202]", optCallBack);
                        } else {
                            // isGuest is "0" for a bind and "1" for a plain guest login, replacing
                            // any value the server sent.
                            if (isBind) {
                                map.put("isGuest", "0");
                            } else {
                                map.put("isGuest", "1");
                            }
                            Map<String, String> user = GsonUtils.fromJson(GsonUtils.toJson(finalBean), Map.class);
                            // Server values overwrite local bean fields of the same name, so user
                            // holds the local fields plus the server's account data.
                            user.putAll(map);
                            // A first login with user area "0" goes to loginAreaStint instead of
                            // onLoginSuccess, and optCallBack is not passed on in that case.
                            if (isFirst && "0".equals(PhoneUtil.getUserArea())) {
                                AccountManager.getInstance().loginAreaStint(activity, user);
                            } else {
                                ChannelLoginResultProcess.getInstance().onLoginSuccess(activity, user, optCallBack);
                            }
                            UserBean userBean = optMap(user);
                            // Only a first, non-binding login stores the account, so a later call
                            // can find it through loadLocalUser.
                            if (isFirst&&!isBind) {
                                UserManager.getInstance().saveGuestUser(userBean);
                            }
                        }
                    } else {
                        // Status 11000 carries JSON in data with loginAccess and leftTime;
                        // leftTime goes through BigDecimal.toPlainString, so 3.6E3 becomes "3600".
                        // The SingleCall restarts a non-binding guest login, and this branch
                        // returns without a failure notification.
                        if (HttpStatusCodes.ACCOUNT_DELETING.equals(status)) {
                            Map<String, Object> map = GsonUtils.gson().fromJson(String.valueOf(baseBean.getData()), Map.class);
                            String userToken = (String) map.get("loginAccess");
                            BigDecimal leftTime = new BigDecimal(StringUtil.getString(map.get("leftTime")));
                            AccountManager.getInstance().actionDeletingAccount(activity, userToken, leftTime.toPlainString(), optCallBack, new SingleCall() {
                                @Override
                                public void call(Object o) {
                                    AccountManager.getInstance().guestLogin(optCallBack,false);
                                }
                            });
                            return;
                        } else if (HttpStatusCodes.ACCOUNT_NOT_EXIST.equals(status)) {
                            // Status 10001 is reported, the local user info is cleared and a fresh
                            // non-binding guest login starts, with no failure notification.
                            ShushuLogHelper.getInstance().doSdkLoginResultReport("游客登录失败，清空本地数据，无感切游客登录，status：" + status, "{\"status\":" + status + ",\"message\":\"游客登录失败，清空本地数据，无感切游客登录\"}");
                            UserManager.getInstance().clearLocalUserInfo();
                            AccountManager.getInstance().guestLogin(optCallBack,false);
                            return;
                        } else if (HttpStatusCodes.MAINLAND_INTERCEPT.equals(status)) {
                            // Status 70024 also carries a JSON message; if the request had no
                            // username, the returned username and userpwd are copied into the bean
                            // and saved unless binding.
                            String message = baseBean.getMessage();
                            Map<String, String> map = GsonUtils.gson().fromJson(message, Map.class);
                            if (map == null) {
                                ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-203]", optCallBack);
                                return;
                            }
                            UserBean userBean = optMap(map);
                            if (PreCheck.isAnyBlankOrNull(finalBean.getUsername())){
                                userBean.setUsername(StringUtil.getString(map.get("username")));
                                userBean.setUserpwd(StringUtil.getString(map.get("userpwd")));
                                if (!isBind){
                                    UserManager.getInstance().saveGuestUser(userBean);
                                }
                            }
                            // No return follows, so after loginAreaStint the code goes on to the
                            // error lookup below and optCallBack also gets a failure with status
                            // 70024.
                            AccountManager.getInstance().loginAreaStint(activity,map);
                        }

                        // A status with a mapped error string has XXX replaced by the login text
                        // and the server message appended, e.g. "XXX failed", "Login" and "busy"
                        // give "Login failed(busy)"; an unmapped status passes the raw server
                        // message.
                        String errMsg = SeaResUtil.getErrorCodeString(status);
                        if (PreCheck.isAnyBlankOrNull(errMsg)) {
                            ChannelLoginResultProcess.getInstance().loginFailNotify(status, baseBean.getMessage(), optCallBack);
                        } else {
                            String loginText = SeaResUtil.getString("lt_android_login_login_text");
                            if (!PreCheck.isAnyBlank(loginText)) {
                                errMsg = errMsg.replace("XXX", loginText);
                            }
                            errMsg = errMsg + "(" + baseBean.getMessage() + ")";
                            ChannelLoginResultProcess.getInstance().loginFailNotify(status, errMsg, optCallBack);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while handling the reply are only logged; optCallBack receives
                    // nothing in that case.
                    MLog.e(e);
                }
            }

        });
    }

    /**
     * Builds a UserBean from a reply map by a JSON round trip, then sets game and channel from the
     * current game config and userId from the map's sid; returns null if any step throws.
     */
    private UserBean optMap(Map<String, String> map) {
        try {
            UserBean userBean = GsonUtils.fromJson(GsonUtils.toJson(map), UserBean.class);
            userBean.setGame(ConfigService.getService().getGameInfo().getGame());
            userBean.setChannelNo(ConfigService.getService().getGameInfo().getChannel());
            userBean.setUserId(StringUtil.getString(map.get("sid")));
            return userBean;
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }



}
