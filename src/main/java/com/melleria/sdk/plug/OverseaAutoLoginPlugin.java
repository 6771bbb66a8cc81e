/*
 * Logs the saved auto-login user in again: the user is checked at the login server as the guest
 * login posts its user, and the reply ends in ChannelLoginResultProcess. A pending deletion shows
 * the cancel-deletion dialog, a banned account the ban dialog, and any other refusal the
 * auto-login failure dialog, which offers a guest login.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melleria.base.BaseManager;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.StringUtil;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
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
 * Not in the LOGIN_CATEGORY: it is no choice of the entry dialog.
 */
@APlug
public class OverseaAutoLoginPlugin extends Plug {
    @Override
    public void init(Context context) {
    }

    @Override
    public void initOnApplication(Application application) {
    }

    /**
     * Every outcome reaches optCallBack through ChannelLoginResultProcess or an AccountManager
     * dialog. Nothing in this method stops a second call while a request is pending.
     */
    @APlugFunc
    public void doSdkLogin(OptCallBack optCallBack, UserBean bean) {
        Activity activity = BaseManager.getInstance().getMainActivity();
        // The listener given here does nothing, so the progress dialog goes away only through
        // ProgressUtil.dismiss in the callbacks below.
        ProgressUtil.show(activity, SeaResUtil.getString("lt_android_wait_login_msg"), dialog -> {
        });
        bean.setArea(PhoneUtil.getUserArea());
        if (!PreCheck.isAnyBlankOrNull(bean.getUsername())) {
            // The key is built only for a username account: user "a", password "b", game "g" give
            // "a|b|g", encrypted with the AesUtil key.
            bean.setKey(CookieUtil.encryptMsg(bean.getUsername() + "|" + bean.getUserpwd() + "|" + bean.getGame(), AesUtil.G1()));
        }
        // The bean goes through JSON into a map, so the posted form fields are its serialized
        // field names, including the area and key set just above.
        Map<String, String> params = GsonUtils.fromJson(GsonUtils.toJson(bean), Map.class);
        MLog.d(AccountManager.TAG, "autoLogin: " + bean.getUserId());
        String url = UrlManager.getLoginDomain() + OverseaNetAPI.MELLERIA_AUTO_LOGIN_API;
        // Answers arrive on the main thread, so the callbacks below can dismiss the progress and
        // open dialogs directly.
        Request.Builder post = HttpUtils.post().url(url).params(params).callbackThread(LTThread.MAIN).readTimeOut(15000).connectTimeOut(15000);
        Map<String, Object> logParams = new HashMap<>();
        logParams.put("element_name", "sdk_auto_login_request_start");
        logParams.put("url", url);
        // The logged params are a copy without userpwd and key, so the analytics report carries
        // neither the password nor the encrypted key.
        Map<String, Object> reportParams = new HashMap<>(post.getParams());
        reportParams.remove("userpwd");
        reportParams.remove("key");
        logParams.put("params", GsonUtils.toJson(reportParams));
        ShushuLogHelper.getInstance().sdkReport("login_ltsdk", GsonUtils.toJson(logParams), null);
        DomainRaceHelper.getInstance().supportBackupDomainsRequestForBusiness(post, new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                ProgressUtil.dismiss();
                // Every failure here ends with code "-3". The bracket suffix marks where it
                // failed: -104 transport, -201 unreadable body, -202 unreadable success message,
                // -203 any exception while handling the reply.
                ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-104]", optCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                MLog.d(AccountManager.TAG, "onResponse: " + response.string());
                try {
                    ProgressUtil.dismiss();
                    BaseBean baseBean = GsonUtils.fromJson(response.string(), BaseBean.class);
                    if (baseBean == null) {
                        ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-201]", optCallBack);
                        return;
                    }
                    String status = baseBean.getStatus();
                    if (HttpStatusCodes.STATUS_SUCCESS.equals(status)) {
                        // On success the message field itself is a JSON object of user fields.
                        Map<String, String> map = GsonUtils.gson().fromJson(baseBean.getMessage(), Map.class);
                        if (map == null) {
                            ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-202]", optCallBack);
                            return;
                        }
                        // server values overwrite the saved user's fields of the same name
                        Map<String, String> user = new HashMap<>(params);
                        // Saved params {userId: 1, token: a} merged with the server's {token: b}
                        // give {userId: 1, token: b}.
                        user.putAll(map);
                        ChannelLoginResultProcess.getInstance().onLoginSuccess(activity, user, optCallBack);
                    } else if (HttpStatusCodes.ACCOUNT_DELETING.equals(status)) {
                        // Here the details sit in the data field, turned into text and parsed as a
                        // map holding leftTime and loginAccess.
                        Map<String, Object> map = GsonUtils.gson().fromJson(String.valueOf(baseBean.getData()), Map.class);
                        // BigDecimal.toPlainString drops exponent notation, so a leftTime text of
                        // 1.0E7 becomes 10000000 in the dialog.
                        BigDecimal leftTime = new BigDecimal(StringUtil.getString(map.get("leftTime")));
                        // The last argument runs doSdkLogin again with the same callback and bean,
                        // so a later retry posts the same user.
                        AccountManager.getInstance().actionDeletingAccount(activity, (String) map.get("loginAccess"),
                                leftTime.toPlainString(), optCallBack, o -> doSdkLogin(optCallBack, bean));
                    } else if (HttpStatusCodes.LOGIN_ACCOUNT_BANNED.equals(status)) {
                        AccountManager.getInstance().accountStopUse(activity, baseBean.getMessage(), optCallBack);
                    } else {
                        MLog.d(AccountManager.TAG, "自动登录失败，status：" + status);
                        // Any other status, including unknown ones, goes to the guest login flow
                        // with the same callback.
                        AccountManager.getInstance().actionGuestLogin(activity, optCallBack);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                    ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-203]", optCallBack);
                }
            }
        });
    }
}
