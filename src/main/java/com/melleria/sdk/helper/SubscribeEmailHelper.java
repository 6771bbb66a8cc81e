/*
 * Decides whether the email subscription page may be shown and opens it for the logged-in user,
 * reporting every open attempt as an analytics event. The singleton reads its on/off switch, page
 * URL and language code once, in the constructor, and keeps them for the life of the process.
 * openSubscribeEmailView checks the switch and the login, builds a JSON object of game, user,
 * token, channel and language, and passes it with the URL to the web view launcher. Each path
 * through it ends in exactly one eventReport call.
 */
package com.melleria.sdk.helper;

import com.melleria.base.ConfigService;
import com.melleria.base.IConfig;
import com.melleria.base.entity.SubscribeEmailConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.melleria.sdk.webview.WebViewManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeEmailHelper {
    private static final String TAG = "SubscribeEmail";

    /**
     * The holder class delays construction until getInstance is first called, and class
     * initialization makes that happen only once.
     */
    private static class SubscribeEmailHelperHolder{
        private static final SubscribeEmailHelper INSTANCE = new SubscribeEmailHelper();
    }

    public static SubscribeEmailHelper getInstance(){
        return SubscribeEmailHelper.SubscribeEmailHelperHolder.INSTANCE;
    }


    /**
     * Set only in the constructor, from config first, otherwise from the plugin router.
     */
    private String mSubscribeEmailUrl;
    /**
     * Only the exact config value "1" turns the feature on. Missing config, a blank value or any
     * other value leaves it false.
     */
    private boolean mOpenSwitch = false;
    private String mSdkLangCode;

    /**
     * Config is read once, so config changes made after the first getInstance call never reach
     * this singleton.
     */
    private SubscribeEmailHelper(){
        IConfig configInfo = ConfigService.getService().getConfigInfo();
        if (configInfo!=null){
            SubscribeEmailConfig subscribeEmailConfig = configInfo.getSubscribeEmailConfig();
            if (subscribeEmailConfig!=null){
                String openSwitch = subscribeEmailConfig.getOpenSwitch();
                if (!PreCheck.isAnyBlankOrNull(openSwitch) && "1".equals(openSwitch)){
                    mOpenSwitch = true;
                }
                mSubscribeEmailUrl = subscribeEmailConfig.getUrl();
            }
        }

        // The language is captured here, so switching language after first use still sends the old
        // code as "lang".
        mSdkLangCode = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
        // The plugin fallback also covers the case where there was no config at all, not only a
        // blank URL.
        if (PreCheck.isAnyBlankOrNull(mSubscribeEmailUrl)){
            mSubscribeEmailUrl = (String)PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin","getSubscribeEmailUrl");
        }
    }

    /**
     * 开关是否开启
     */
    public boolean isCanOpenSubscribeEmail(){
        return mOpenSwitch;
    }

    /**
     * The outcome is reported rather than returned. A closed switch or a missing login each send
     * one failure event, and otherwise the launch callback sends either success or the error
     * message.
     */
    public void openSubscribeEmailView(){
        if (!mOpenSwitch){
            MLog.d(TAG,"打开订阅邮箱功能关闭");
            eventReport("打开失败","打开订阅邮箱功能关闭");
            return;
        }
        UserBean user = UserManager.getInstance().getLoginUser();

        // A user object with a blank id is treated the same as no login.
        if (user!=null && !PreCheck.isAnyBlankOrNull(user.getUserId())){
            final JSONObject params = new JSONObject();
            try {

                params.put("cur_game", ConfigService.getService().getGameInfo().getGame());
                //userID(string)当前登录账号ID
                params.put("user_id", user.getUserId());
                //登录token(string)当前登录用户token
                params.put("token", user.getToken());
                //channel_no(string)渠道名称
                params.put("channel_no", ConfigService.getService().getGameInfo().getChannel());

                params.put("lang",mSdkLangCode);

            } catch (JSONException e) {
                // The launch still goes ahead with whichever keys were added before the exception.
                MLog.d(TAG,"打开邮箱订阅地址组装参数异常："+e);
            }
            MLog.d(TAG,"打开邮件订阅地址》"+ mSubscribeEmailUrl);
            Map map = new HashMap();
            map.put("url",mSubscribeEmailUrl);
            map.put("screenOrientation","1");
            // The parameters travel as a JSON string nested inside the map, so GsonUtils
            // serializes them as a string field, not as an object.
            map.put("params",params.toString());
            WebViewManager.getInstance().launch(GsonUtils.toJson(map), new OptCallBack<String>() {
                @Override
                public void onComplete(String data,Object... args) {
                    MLog.d(TAG,"打开邮箱订阅地址完成》"+data);
                    eventReport("打开成功","");
                }
                @Override
                public void onError(Throwable error) {
                    MLog.d(TAG,"打开邮箱订阅地址错误》"+error.getMessage());
                    eventReport("打开失败",error.getMessage());
                }
            });

        }else {
            MLog.w(TAG,"用户未登录，不打开邮箱订阅界面");
            eventReport("打开失败","用户未登录，不打开邮箱订阅界面");
        }



    }

    /**
     * Builds the event with element_name and fail_reason and sends it under the fixed event name
     * "showSubscribeEmail". Success passes an empty reason.
     */
    private void eventReport(String eventMsg,String failReason){
        JSONObject ext = new JSONObject();
        try {
            //element_name(string)上报打开是否成功，成功=“打开成功”，失败=“打开失败”。
            ext.put("element_name", eventMsg);
            // fail_reason(string)成功传空，失败上报详细原因。
            ext.put("fail_reason", failReason);
        } catch (JSONException e) {
            MLog.d(TAG,"上报数数组装参数异常》"+e);
        }
        ShushuLogHelper.getInstance().sdkReport("showSubscribeEmail",ext.toString(),null);
    }
}
