/*
 * Stand-in for the sign-in part of the channel SDKs that GooglePlugin and FacebookPlugin wrap.
 * Sign-in always succeeds as one fixed user of the channel (its token and nickname below); a login
 * then takes that token to the SDK's login server, and a bind to ChannelBindAccountProcess, as the
 * real plugs do.
 */
package com.melleria.overseas.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.sdk.base.account.ChannelBindAccountProcess;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.utils.PhoneUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class StandInChannelPlug extends Plug {

    private final String mChannelType;
    private final String mVerifyApi;
    private final String mThirdToken;
    private final String mNickName;

    protected StandInChannelPlug(String channelType, String verifyApi, String channelName) {
        mChannelType = channelType;
        mVerifyApi = verifyApi;
        mThirdToken = "standin-" + channelName.toLowerCase(Locale.ROOT) + "-token";
        mNickName = channelName + " Player";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void initOnApplication(Application application) {
    }

    /**
     * Answers the signed-in user as the login server does: status "1" ends in
     * ChannelLoginResultProcess.onLoginSuccess, a refusal in loginFailNotify with the server's
     * status, a transport failure in onError.
     */
    @APlugFunc
    public void doSdkLogin(OptCallBack callBack) {
        Activity activity = BaseManager.getInstance().getMainActivity();
        Map<String, String> params = new HashMap<>();
        params.put("channelType", mChannelType);
        params.put("game", ConfigService.getService().getGameInfo().getGame());
        params.put("channelNo", ConfigService.getService().getGameInfo().getChannel());
        params.put("media", ConfigService.getService().getGameInfo().getMedia());
        params.put("area", PhoneUtil.getUserArea());
        params.put("thirdToken", mThirdToken);
        params.put("nickName", mNickName);
        DomainRaceHelper.getInstance().supportBackupDomainsRequestForBusiness(HttpUtils.postJson()
                .url(UrlManager.getLoginDomain() + mVerifyApi).connectTimeOut(15000).readTimeOut(15000)
                .params(params), new Callback() {
            @Override
            public void onFailure(Call call, Throwable e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseBean baseBean = GsonUtils.fromJson(response.string(), BaseBean.class);
                if (baseBean != null && !"1".equals(baseBean.getStatus())) {
                    ChannelLoginResultProcess.getInstance().loginFailNotify(baseBean.getStatus(), baseBean.getMessage(), callBack);
                    return;
                }
                Map<String, String> map = baseBean == null ? null : GsonUtils.fromJson(baseBean.getMessage(), Map.class);
                if (map == null) {
                    ChannelLoginResultProcess.getInstance().loginFailNotify("-3", "bad reply: " + response.string(), callBack);
                    return;
                }
                params.putAll(map);
                params.put("isGuest", "0");
                ChannelLoginResultProcess.getInstance().onLoginSuccess(activity, params, callBack);
            }
        });
    }

    /**
     * The channel's sign-in for a bind: its token goes to the login server's bind check.
     */
    @APlugFunc
    public void doSdkBindAccount(OptCallBack callBack) {
        ChannelBindAccountProcess.getInstance().checkBindStatus(callBack, BaseManager.getInstance().getMainActivity(),
                mChannelType, mThirdToken, "", mNickName, "");
    }

    /**
     * The channel's sign-in for an unbind, read by the caller as a LoginBackBean.
     */
    @APlugFunc
    public void doSdkUnbindAccount(OptCallBack callBack) {
        Map<String, String> result = new HashMap<>();
        result.put("status", "1");
        result.put("token", mThirdToken);
        callBack.onComplete(GsonUtils.toJson(result));
    }
}
