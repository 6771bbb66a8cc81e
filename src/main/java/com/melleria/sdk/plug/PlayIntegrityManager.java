/*
 * Prepares a Play Integrity standard token provider at init. For each game request it then obtains
 * an integrity token bound to a hash of the game's parameters and posts it to the login server.
 * The asynchronous preparation in init must finish before sendStandardIntegrityToken can work;
 * until mTokenProvider is set every call fails at once through onError. The hash is the MD5 of the
 * parameter map serialised in sorted key order, and the same hash goes to the server with the
 * token. Each server call emits start, succeeded or failed events through the ShushuReportPlugin
 * route.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.GameConfig;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@APlug(name = "PlayIntegrityPlugin")
public class PlayIntegrityManager extends Plug {
    private static final String TAG = "PlayIntegrityManager";
    //api监测事件定义
    public static final String SEND_TOKEN_START = "send_token_start";
    public static final String SEND_TOKEN_SUCCEED = "send_token_succeed";
    public static final String SEND_TOKEN_FAILED = "send_token_failed";

    /**
     * Stays null until prepareIntegrityToken succeeds; nothing else sets it, so a failed or
     * skipped preparation leaves it null for the plugin's lifetime.
     */
    private StandardIntegrityManager.StandardIntegrityTokenProvider mTokenProvider;

    @Override
    public void init(Context context) {
        StandardIntegrityManager standardIntegrityManager = IntegrityManagerFactory.createStandard(context);

        // The cloud project number comes from a string resource; a missing value, or one that does
        // not parse as a long, ends init without preparing a provider.
        String cloudProjectNumberStr = ResUtil.getString(context, "google_cloud_project_number");
        if (PreCheck.isAnyBlankOrNull(cloudProjectNumberStr)) {
            MLog.e(TAG, "PlayIntegrityAPI init failed, get google_cloud_project_number from res failed");
            return;
        }
        // -1 marks a failed parse, so a resource that really holds -1 is handled the same way.
        long cloudProjectNumber = -1;
        try {
            cloudProjectNumber = Long.parseLong(cloudProjectNumberStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        MLog.d(TAG, "PlayIntegrityAPI init, cloudProjectNumber: " + cloudProjectNumber);
        if (cloudProjectNumber == -1) {
            return;
        }

        // Preparation runs asynchronously; init returns before either listener below fires.
        Task<StandardIntegrityManager.StandardIntegrityTokenProvider> standardIntegrityTokenProviderTask = standardIntegrityManager.prepareIntegrityToken(
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(cloudProjectNumber)
                        .build()
        );

        standardIntegrityTokenProviderTask.addOnSuccessListener(new OnSuccessListener<StandardIntegrityManager.StandardIntegrityTokenProvider>() {
                    @Override
                    public void onSuccess(StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider) {
                        MLog.d(TAG, "PlayIntegrityManager init success");
                        mTokenProvider = tokenProvider;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure is only logged; no retry follows, and callers later get the
                        // null-provider error.
                        MLog.d(TAG, "PlayIntegrityManager init error: " + e);
                    }
                });
    }

    /*
     *  传入一个游戏参数的map对象
     */
    @APlugFunc
    public void sendStandardIntegrityToken(OptCallBack callback, Map<String, Object> map) {
        //sdk内部帮游戏做的是什么呢：调用 requestStandardIntegrityToken 异步方法，也就是google play
        // get token流程，回调，将token与params发给服务端进行拼接、验证
        if (mTokenProvider == null) {
            // A call can arrive before the asynchronous preparation finishes and gets this error
            // even if preparation later succeeds.
            MLog.e(TAG, "get play integrity token failed, mTokenProvider is null");
            if (callback != null) {
                callback.onError(new Exception("get play integrity token failed, mTokenProvider is null"));
            }
            return;
        }
        //comparator中两个参数代表两个key,这里是按照自然排序升序排列,要按照降序,返回相反数即可
        Map<String, Object> sort = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
        sort.putAll(map);

        // The same MD5 string goes into the token request and into the server parameters, so the
        // server receives the value the token was requested with.
        String requestHashStr = MD5Util.getMd5(GsonUtils.toJson(sort));


        mTokenProvider.request(StandardIntegrityManager.StandardIntegrityTokenRequest.builder().setRequestHash(requestHashStr).build())
                .addOnSuccessListener(new OnSuccessListener<StandardIntegrityManager.StandardIntegrityToken>() {
                    @Override
                    public void onSuccess(StandardIntegrityManager.StandardIntegrityToken standardIntegrityToken) {
                        // The token is posted only on success; the game's callback is answered
                        // later from sendTokenToServer.
                        sendTokenToServer(standardIntegrityToken.token(), requestHashStr, callback);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        MLog.e(TAG, "get play integrity token failed", e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Reports go through PlugRouter to ShushuReportPlugin's sdkReport asynchronously with a null
     * callback, so the outcome of a report is not observed here.
     */
    private void reportIntegrityAPIEvent(String event, Map<String, Object> params) {
        Map<String, Object> reportParams = new HashMap<>();
        reportParams.put("params", GsonUtils.toJson(params));
        reportParams.put("element_name", event);
        PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin", "sdkReport", "play_integrity_api", GsonUtils.toJson(reportParams));
    }

    private void sendTokenToServer(String integrityTokenStr, String requestHashStr, OptCallBack<String> callback) {
        MLog.d(TAG, "get play integrity token succeed,  sendTokenToServer: " + integrityTokenStr);
        String url = UrlManager.getLoginDomain() + "/integrity/valid.do";  // 必要的业务参数 token header中
        GameConfig gameInfo = ConfigService.getService().getGameInfo();

        // userid comes from getAutoLoginUser and the token header from getLoginToken, so this call
        // expects a logged-in user.
        UserBean user = UserManager.getInstance().getAutoLoginUser();
        Map<String, Object> params = new HashMap<>();
        params.put("integrityToken", integrityTokenStr);
        params.put("requestHash", requestHashStr);
        params.put("game", gameInfo.getGame());
        params.put("channelNo", gameInfo.getChannel());
        params.put("userid", user.getUserId());

        // The start event carries the request fields; onSuccess and onFail add response or code
        // and message to this same map, so each result event repeats the request fields.
        reportIntegrityAPIEvent(SEND_TOKEN_START, params);

        HttpUtils.postJson().url(url).addHeader("token", UserManager.getInstance().getLoginToken())
                .params(params).enqueue(new StringCallback() {
            @Override
            protected void onSuccess(String data) {
                params.put("response", data);
                reportIntegrityAPIEvent(SEND_TOKEN_SUCCEED, params);
                if (callback != null) {
                    // The raw response string is handed to the game unparsed.
                    callback.onComplete(data);
                }
            }

            @Override
            protected void onFail(int code, Throwable throwable) {
                params.put("code", code);
                params.put("message", "" + throwable);
                reportIntegrityAPIEvent(SEND_TOKEN_FAILED, params);
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        });
    }

    @Override
    public void initOnApplication(Application application) {

    }
}
