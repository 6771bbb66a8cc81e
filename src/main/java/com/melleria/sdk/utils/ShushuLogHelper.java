/*
 * Sends the SDK's analytics events asynchronously to the analytics plug through the plug router.
 * Nearly every public method is a fixed list of key/value pairs that goes through report. report
 * builds an ordered map, turns it into JSON with GsonUtils and hands it to sdkReport.
 * generateIntegrateProxyCallback wraps a game callback so each outcome is reported first and then
 * passed on. Its report carries the user stored by setBeforeSwitchUser, read at the moment the
 * callback fires rather than when the proxy was built.
 */
package com.melleria.sdk.utils;

import android.app.Application;
import android.os.Process;

import com.melleria.overseas.MelleRiaOverseasPlug;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.EventName;
import com.melleria.sdk.constant.EventParam;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.PlugRouter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's analytics: every report is an sdkReport(eventName, json) on the "ShushuReportPlugin"
 * plug through the router. Null values are left out of the JSON.
 */
public class ShushuLogHelper {
    /**
     * Created eagerly when the class loads. The before-switch user lives on this instance, so the
     * proxy callbacks only see a user set through the same getInstance object.
     */
    private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();

    /**
     * The user logged in before the latest account switch; its id goes with the callback reports.
     */
    private volatile UserBean mBeforeSwitchUser;

    public static ShushuLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * callBack, when given, gets the plug's result, or the Throwable when the report failed.
     */
    public void sdkReport(String eventName, String json, final SingleCall<Object> callBack) {
        // A null callBack passes null to the router, so the outcome is not delivered to anyone.
        // Otherwise both outcomes reach the same SingleCall, and the caller must check whether the
        // Object it gets is a Throwable. The last three arguments name the plug method and give
        // its two arguments.
        PlugRouter.getRouter().executeSDKFuncAsync(callBack == null ? null : new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... extras) {
                callBack.call(result);
            }

            @Override
            public void onError(Throwable throwable) {
                callBack.call(throwable);
            }
        }, MelleRiaOverseasPlug.PLUG_SHUSHU_REPORT, "sdkReport", eventName, json);
    }

    /**
     * keyValues: key, value, key, value ...
     */
    private void report(String eventName, SingleCall<Object> callBack, String... keyValues) {
        // LinkedHashMap keeps the pairs in the order given, so the JSON keys follow the call. A
        // repeated key keeps its first position but takes the later value.
        Map<String, String> map = new LinkedHashMap<>();
        // The i + 1 bound drops a trailing key that has no value. For example, five strings give
        // pairs at 0 and 2, and index 4 is ignored. With no strings at all the map is empty and
        // the event is sent with an empty JSON object.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        sdkReport(eventName, GsonUtils.toJson(map), callBack);
    }

    /**
     * Wraps the game's callback (which may be null): each result and error is reported under
     * eventName, then handed on to the game unchanged.
     */
    public OptCallBack generateIntegrateProxyCallback(final OptCallBack gameCallBack, final String params,
                                                      final String eventName, final String desc) {
        // eventName, params and desc are fixed when the proxy is made, while the before-switch
        // user is read at each callback.
        return new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... extras) {
                String status = null;
                String memo = null;
                try {
                    // only the status and message of a JSON result: it may carry the user's token
                    JSONObject json = new JSONObject(String.valueOf(result));
                    // The null fallback leaves a missing key null, so it is left out of the
                    // report. For example, {"status":"1","token":"x"} reports status "1" and no
                    // memo, and the token is never copied. A null result becomes the text "null",
                    // fails to parse, and leaves both fields null.
                    status = json.optString("status", null);
                    memo = json.optString("memo", null);
                } catch (JSONException e) {
                    // a result that is not a JSON object is reported without its content
                }
                // The report is sent before the game is answered, so an exception thrown from the
                // game's callback cannot skip it.
                callbackReport(status, memo);
                if (gameCallBack != null) {
                    gameCallBack.onComplete(result, extras);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are reported with the fixed status "error" and the Throwable's toString
                // as the message.
                callbackReport("error", String.valueOf(throwable));
                if (gameCallBack != null) {
                    gameCallBack.onError(throwable);
                }
            }

            private void callbackReport(String status, String message) {
                // The volatile field is copied once, so the null check and getUserId read the same
                // user even if a switch happens in between.
                UserBean before = mBeforeSwitchUser;
                // Passes a null callback, so the plug's answer to this report is not delivered.
                report(eventName, null, "element_name", "callback_game", EventParam.EVENT_DESC, desc,
                        "params", params, "status", status, "message", message,
                        "before_user_id", before == null ? null : before.getUserId());
            }
        };
    }

    /**
     * A callback that fires after this call uses the new user, including a proxy created before
     * it.
     */
    public void setBeforeSwitchUser(UserBean user) {
        mBeforeSwitchUser = user;
    }

    public void reportSdkInitCalled(Application application) {
        // The package name and process id together show which process of the app ran the SDK init.
        report(EventName.SDK_INIT_CALLED, null, EventParam.PACKAGE_NAME, application.getPackageName(),
                EventParam.PROCESS_ID, String.valueOf(Process.myPid()));
    }

    public void initStartReport() {
        // Start and finish share one event key and are told apart only by element_name.
        report(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_INIT, null, "element_name", "sdk_init_start");
    }

    public void initReport() {
        report(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_INIT, null, "element_name", "sdk_init_finished");
    }

    public void reportSetEnvEvent(String env) {
        report("sdk_set_env", null, "env", env);
    }

    public void doSdkLoginReport() {
        report(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_LOGIN, null, "element_name", "sdk_login_start");
    }

    public void doSdkLoginResultReport(String desc, String result) {
        report(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_LOGIN, null, "element_name", "sdk_login_result", EventParam.EVENT_DESC, desc, "result", result);
    }

    public void doSdkLogoutReport(String result) {
        report(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_LOGOUT, null, "element_name", "sdk_logout", "result", result);
    }

    public void userMainLandReport(String checkUrl, String checkBackupUrl, String desc, String failReason) {
        report(EventName.USER_FROM_CHINA_MAINLAND, null, "check_url", checkUrl, "check_backup_url", checkBackupUrl,
                EventParam.EVENT_DESC, desc, "fail_reason", failReason);
    }

    public void switchAccountFuncReport(String eventName, String elementName, String desc, String language,
                                        String languageVersion, String extendMsg, SingleCall<Object> callBack) {
        // The only reports besides clickReport, showViewReport and payPerfReport that pass the
        // caller's callback through to the plug.
        report(eventName, callBack, "element_name", elementName, EventParam.EVENT_DESC, desc, "sdk_lang", language,
                "lang_version", languageVersion, "extendMsg", extendMsg);
    }

    public void clickReport(String elementName, String data, SingleCall<Object> callBack) {
        report("sdk_click", callBack, "element_name", elementName, "data", data);
    }

    public void showViewReport(String elementName, String data, SingleCall<Object> callBack) {
        report("sdk_show_view", callBack, "element_name", elementName, "data", data);
    }

    /**
     * result: "1" the terms page loaded, "2" it failed with msg.
     */
    public void termsDetailShowingReport(String url, String termsType, String result, String msg) {
        report("terms_detail_showing", null, "url", url, "terms_type", termsType, "result", result, "msg", msg);
    }

    public void showFirstPolicyDialogReport() {
        // With no pairs, the event carries an empty JSON object.
        report("show_first_policy", null);
    }

    public void reportAgreeFirstPolicy() {
        report(EventName.AGREE_FIRST_POLICY, null);
    }

    public void reportShowSubscribeEmail() {
        report("showSubscribeEmail", null, "element_name", "game_call");
    }

    public void reportShowBindPhone() {
        report("showBindPhoneView", null, "element_name", "game_call");
    }

    public void logDataReportError(String elementName, String message, String failReason) {
        report("data_report_error", null, "element_name", elementName, "message", message, "fail_reason", failReason);
    }

    public void payPerfReport(String plugName, String reportEventName, String reportValue, String flyingResult,
                              String errorMessage, String originalEventName, String originalValue,
                              SingleCall<Object> callBack) {
        report("pay_perf", callBack, "plugName", plugName, "reportEventName", reportEventName, "reportValue", reportValue,
                "flyingResult", flyingResult, "errorMessage", errorMessage, "originalEventName", originalEventName,
                "originalValue", originalValue);
    }
}
