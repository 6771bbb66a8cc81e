/*
 * Ends every login: a failure answers the caller with {status, memo}; a success saves the user as
 * the current and the auto-login user, posts "Login_Success", greets the user and answers the
 * caller with status "1" and the account.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;

import com.melleria.base.utils.StringUtil;
import com.melleria.sdk.bean.LoginBackBean;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.MBusEvent;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.base.Singleton;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;

import java.util.HashMap;
import java.util.Map;

public class ChannelLoginResultProcess {

    /**
     * create builds the one instance that get hands back.
     */
    private static final Singleton<ChannelLoginResultProcess> ChannelLoginResultSingleton = new Singleton<ChannelLoginResultProcess>() {
        @Override
        public ChannelLoginResultProcess create() {
            return new ChannelLoginResultProcess();
        }
    };

    public static ChannelLoginResultProcess getInstance() {
        return ChannelLoginResultSingleton.get();
    }

    /**
     * The failure is logged as the same JSON text the caller receives.
     */
    public void loginFailNotify(String status, String message, OptCallBack callBack) {
        LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setStatus(status);
        loginBackBean.setMemo(message);
        String result = GsonUtils.toJson(loginBackBean);
        MLog.d(AccountManager.TAG, "登录失败: " + result);
        // With a null callback the failure is still logged; only the answer is skipped.
        if (callBack != null) {
            callBack.onComplete(result);
        }
    }

    /**
     * user holds the request's fields overlaid with the server's account map, whose sid is the
     * user id.
     */
    public void onLoginSuccess(Activity activity, Map<String, String> user, OptCallBack callBack) {
        // Round-tripping the map through JSON fills each UserBean field whose name matches a key,
        // so the request's fields and the server's fields end up in one bean.
        UserBean userBean = GsonUtils.fromJson(GsonUtils.toJson(user), UserBean.class);
        // The user id is taken from the sid entry, not from any userId key; a missing sid gives ""
        // through StringUtil.
        userBean.setUserId(StringUtil.getString(user.get("sid")));
        // The user is first made the current user and then saved, so later logins can pick it up
        // as the auto-login user.
        UserManager.getInstance().setLoginUser(userBean);
        UserManager.getInstance().saveNewUser(userBean);

        // MBus runs subscribers on the main thread; when this runs on another thread the
        // deliveries are queued there.
        MBusEvent<LoginBean> event = new MBusEvent<>();
        event.setMsgType(OverseaBaseConstant.EVENT_LOGIN_SUCCESS);
        event.setData(new LoginBean(userBean));
        MBus.getDefault().post(event);

        // The welcome bar is only a greeting: any failure to show it is logged, and the caller is
        // still answered.
        try {
            WelcomeBar welcomeBar = new WelcomeBar(activity);
            welcomeBar.show(userBean.getNickName());
        } catch (Exception e) {
            MLog.e(e);
        }

        // The answer is built from the bean rather than the raw map, so the game gets only status
        // and these ten account fields.
        Map<String, String> result = new HashMap<>();
        result.put("status", "1");
        result.put("userId", userBean.getUserId());
        result.put("token", userBean.getToken());
        result.put("userName", userBean.getUserName());
        result.put("nickName", userBean.getNickName());
        result.put("isGuest", userBean.getIsGuest());
        result.put("bind", userBean.getBind());
        result.put("channelType", userBean.getChannelType());
        result.put("timestamp", userBean.getTimestamp());
        result.put("thirdImageUrl", userBean.getThirdImageUrl());
        String json = GsonUtils.toJson(result);
        // Only the user id goes to the log, not the token.
        MLog.d(AccountManager.TAG, "登录成功: " + userBean.getUserId());
        if (callBack != null) {
            callBack.onComplete(json);
        }
    }
}
