/*
 * Exposes speech recording, speech-to-text and playback calls to the plugin framework by
 * forwarding each one to the TXAudio singleton and then reporting an analytics event through
 * ShushuLogHelper. Methods that return a value return TXAudio's string, or "-1" when TXAudio
 * throws. init registers the plugin on MBus, so after init every "Login_Success" event copies the
 * logged-in user into the kmm UserManager. The plugin keeps no state of its own; all audio state
 * lives behind TXAudio.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;

import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.MBusEvent;
import com.melleria.sdk.eventbus.Subscribe;
import com.melleria.sdk.eventbus.ThreadMode;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.kmm.audio.TXAudio;
import com.melleria.sdk.kmm.model.UserModel;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

@APlug(name = "AudioPlugin")
public class AudioPlug extends Plug {

    @Override
    public void init(Context context) {
        // Login events reach onEvent only after this registration, so a login that happens before
        // init is never copied to the kmm side.
        MBus.getDefault().register(this);
    }

    @APlugFunc
    public void setCallback(final OptCallBack callBack) {
        trackEvent("sdk_invoke_set_callback");
        // TXAudio expects a Kotlin Function1, so the OptCallBack is wrapped: every value TXAudio
        // passes in goes to onComplete unchanged, and the lambda returns null.
        TXAudio.INSTANCE.setAudioCallback(new Function1() {
            @Override
            public Object invoke(Object o) {
                callBack.onComplete(o);
                return null;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MBusEvent<Object> response) {
        try {
            // Only this message type is handled; every other MBus event is ignored.
            if ("Login_Success".equals(response.getMsgType())) {
                // The cast throws ClassCastException if the event carries some other type; the
                // catch below logs it and the user is not updated.
                LoginBean loginBean = (LoginBean) response.getData();
                UserBean loginUser = null;
                if (loginBean != null) {
                    loginUser = loginBean.getUserBean();
                } else {
                    // When the event has no data, the user already stored in the base account
                    // UserManager is used instead.
                    loginUser = UserManager.getInstance().getLoginUser();
                }

                // The UserBean fields are copied into the kmm UserModel in constructor order;
                // the last argument is always an empty string.
                UserModel model = new UserModel(
                        loginUser.getUserId(),
                        loginUser.getUserName(),
                        loginUser.getUserpwd(),
                        loginUser.getToken(),
                        loginUser.getBind(),
                        loginUser.getTimestamp(),
                        loginUser.getChannelType(),
                        loginUser.getCid(),
                        loginUser.getThirdImageUrl(),
                        ""
                );
                com.melleria.sdk.kmm.manager.UserManager.INSTANCE.updateUser(model);
            }
        } catch (Exception e) {
            // Any failure is only logged, including a null loginUser when neither source has a
            // user.
            MLog.e(e);
        }
    }


    @APlugFunc
    public String initAudio(String params) {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("params", params);
        String result = "-1";
        try {
            // Throwable is caught here, not just Exception, so Errors raised during init also
            // leave result at "-1".
            result = TXAudio.INSTANCE.initAudio(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        infoMap.put("result", result);
        // The event is reported whether init succeeded or not, with both the input params and the
        // result, for example {"params":"...","result":"-1"} on failure.
        trackEvent("sdk_invoke_init_audio", GsonUtils.toJson(infoMap));
        return result;
    }

    @APlugFunc
    public void startRecordToText(String params) {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("params", params);
        try {
            TXAudio.INSTANCE.startRecordToText(params);
            // This event is sent only after startRecordToText returns normally; a thrown exception
            // skips the report.
            trackEvent("sdk_invoke_start_record_to_text", GsonUtils.toJson(infoMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @APlugFunc
    public void playRecord(String params) {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("params", params);
        try {
            // As with recording, the event is reported only when playRecord does not throw.
            TXAudio.INSTANCE.playRecord(params);
            trackEvent("sdk_invoke_play_record", GsonUtils.toJson(infoMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @APlugFunc
    public String stopRecordToText() {
        String result = "-1";
        Map<String, String> infoMap = new HashMap<>();
        try {
            result = TXAudio.INSTANCE.stopRecordToText();
            infoMap.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This second put makes sure a failed call is still reported with "-1"; on success it
        // overwrites the earlier entry with the same value.
        infoMap.put("result", result);
        trackEvent("sdk_invoke_stop_record_to_text", GsonUtils.toJson(infoMap));
        return result;
    }

    @APlugFunc
    public String cancelRecordToText() {
        String result = "-1";
        Map<String, String> infoMap = new HashMap<>();
        try {
            // This follows the same pattern as stop: "-1" stays if the call throws, and the event
            // is always sent.
            result = TXAudio.INSTANCE.cancelRecordToText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoMap.put("result", result);
        trackEvent("sdk_invoke_cancel_record_to_text", GsonUtils.toJson(infoMap));
        return result;
    }

    @APlugFunc
    public String unInitAudio() {
        String result = "-1";
        Map<String, String> infoMap = new HashMap<>();
        try {
            // The analytics name for this call is "sdk_invoke_uninit_audio", while the TXAudio
            // method is unInit.
            result = TXAudio.INSTANCE.unInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoMap.put("result", result);
        trackEvent("sdk_invoke_uninit_audio", GsonUtils.toJson(infoMap));
        return result;
    }

    @Override
    public void initOnApplication(Application application) {
    }

    private void trackEvent(String eventName) {
        // Events with nothing extra to report pass a null extra.
        trackEvent(eventName, null);
    }

    private void trackEvent(String eventName, String extra) {
        // The third sdkReport argument is always null from this plugin.
        ShushuLogHelper.getInstance().sdkReport(eventName, extra, null);
    }
}
