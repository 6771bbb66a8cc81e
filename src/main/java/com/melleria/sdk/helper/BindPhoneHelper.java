/*
 * Opens a phone-binding web page for the logged-in user and relays a successful binding result to
 * the game. The constructor reads the switch, URL and language once, when the singleton is first
 * obtained, so later config or language changes are not seen by this instance. openBindPhoneView
 * checks the switch and the login, builds the request parameters and launches the web view,
 * passing BindPhoneObject's class name to the launcher. bindPhoneResult takes a JSON result string
 * and, on status "1", passes it to the callback set through setBindCallback. Every open attempt
 * and every result is sent as an analytics event through sdkReport.
 */
package com.melleria.sdk.helper;

import com.melleria.base.ConfigService;
import com.melleria.base.IConfig;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.entity.BindPhoneConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.js.BindPhoneObject;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.melleria.sdk.webview.WebViewManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号帮助类
 *
 *
 */
public class BindPhoneHelper {

    private static final String TAG ="PhoneBindHelper";

    /**
     * 开关是否打开
     */
    private boolean mOpenSwitch = false;

    /**
     * 绑定手机号地址
     */
    private String mBindPhoneUrl = "";

    /**
     * 语言类型
     */
    private String mSdkLangCode;

    /**
     * 绑定手机号结果回调
     */
    private OptCallBack mBindPhoneCallback;

    private BindPhoneHelper() {
        // 获取配置信息
        IConfig configInfo = ConfigService.getService().getConfigInfo();

        if(configInfo != null){
            //  获取绑定手机号配置对象
            BindPhoneConfig bindPhoneConfig = configInfo.getBindPhoneConfig();
            if(bindPhoneConfig != null){
                //  获取开关并做校验
                String openSwitch = bindPhoneConfig.getOpenSwitch();
                // Only an exact "1" turns the switch on; missing config, a blank value or any
                // other value leaves it off.
                if(!PreCheck.isAnyBlankOrNull(openSwitch) && "1".equals(openSwitch)){
                    mOpenSwitch = true;
                }
                // 获取绑定手机号地址
                mBindPhoneUrl = bindPhoneConfig.getUrl();
            }
        }

        // 初始化语言类型
        mSdkLangCode = LocalizationLanguageUtil.getInstance().getCurrentLanguage();

        // 后台返回为空时，使用公司化默认地址
        if(PreCheck.isAnyBlankOrNull(mBindPhoneUrl)){
            // This also covers missing config: the field starts as "", and getUrl may leave it
            // blank or null.
            mBindPhoneUrl = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getBindPhonelUrl");
        }
    }

    /**
     * 获取单例对象的方法
     * @return BindPhoneHelper
     */
    public static BindPhoneHelper getInstance(){
        // The holder class loads on the first call, so the constructor runs exactly once at that
        // moment, under the JVM's class-initialization locking.
        return BindPhoneHelper.BindPhoneHelperHolder.INSTANCE;
    }

    /**
     * 单例模式-->内部类
     */
    private static class BindPhoneHelperHolder{

        private static final BindPhoneHelper INSTANCE = new BindPhoneHelper();

    }

    /**
     * 是否可以打开绑定手机界面
     * @return boolean 打开绑定手机号界面开关是否打开
     */
    public boolean isCanOpenBindPhone(){
        return mOpenSwitch;
    }

    /**
     * 设置绑定回调
     * @param callback
     */
    public void setBindCallback(OptCallBack callback){
        // Replaces any earlier callback, so only the latest one receives success notices; passing
        // null turns notification off, because notifyGameBindPhoneSuccess then only logs.
        mBindPhoneCallback = callback;
    }


    /**
     * 绑定手机号结果处理
     *
     * @param jsonStr json格式的绑定结果
     *          status 1 绑定成功，其他为失败
     */
    public void bindPhoneResult(String jsonStr){
        MLog.d(TAG,"绑定手机号结果》"+jsonStr);

        // Blank input is reported as a failure with an empty result string, and the game is not
        // notified.
        if(PreCheck.isAnyBlankOrNull(jsonStr)){
            bindPhoneResultReport("fail","");
            return;
        }

        try{
            JSONObject bindObj = new JSONObject(jsonStr);
            // optString returns "" for a missing status, which counts as failure; a numeric status
            // such as {"status":1} is converted to "1" and counts as success.
            String status = bindObj.optString("status");
            //上报

            if (HttpStatusCodes.STATUS_SUCCESS.equals(status)){
                bindPhoneResultReport("success",jsonStr);
                // The success is reported before the game is notified, and the callback receives
                // the original JSON string unchanged.
                notifyGameBindPhoneSuccess(jsonStr);
                return;
            }else {
                bindPhoneResultReport("fail", jsonStr);
            }

        }catch (JSONException e){
            // Malformed JSON is reported as a failure carrying the raw string, and the game is not
            // notified.
            bindPhoneResultReport("fail", jsonStr);
        }

    }

    /**
     * 通知游戏端绑定成功的回调
     *
     * @param jsonStr 绑定结果
     */
    public void notifyGameBindPhoneSuccess(String jsonStr){

        if(mBindPhoneCallback == null){
            MLog.d(TAG,"绑定手机号传入回调为空");
            return;
        }
        mBindPhoneCallback.onComplete(jsonStr);
    }

    /**
     * 打开绑定手机号界面
     */
    public void openBindPhoneView(){
        try{
            // The switch is checked first, so a disabled switch is reported even when no user is
            // logged in.
            if(!mOpenSwitch){
                //后台开关关闭
                MLog.d(TAG,"打开绑定手机号功能关闭");
                showViewEventReport("打开失败","开关关闭");
                return;
            }

            // 获取用户信息
            UserBean userBean = UserManager.getInstance().getLoginUser();
            // Requires a non-blank user id; the token is not checked before it is sent.
            if(userBean == null || PreCheck.isAnyBlankOrNull(userBean.getUserId())){
                //用户未登录，不打开界面
                MLog.w(TAG,"用户未登录，不打开绑定手机号界面");
                showViewEventReport("打开失败","用户未登录，不打开手机号绑定界面");
                return;
            }

            // 构建参数
            JSONObject paramsObj = new JSONObject();
            // getGameInfo is dereferenced directly; if that throws, the catch below only logs it
            // and no report event is sent.
            paramsObj.put("cur_game", ConfigService.getService().getGameInfo().getGame());
            paramsObj.put("user_id",userBean.getUserId());
            paramsObj.put("token",userBean.getToken());
            paramsObj.put("channel_no", ConfigService.getService().getGameInfo().getChannel());
            paramsObj.put("lang",mSdkLangCode); //语言
            // 参数中含有token，不写入日志
            MLog.d(TAG,"打开手机号绑定地址》"+mBindPhoneUrl);

            // The launcher receives JSON holding url, the orientation flag "1" and params; params
            // is a string containing JSON, not a nested object.
            Map<String,Object> bindPhoneMap = new HashMap<>();
            //上传的webView参数
            bindPhoneMap.put("url",mBindPhoneUrl);
            bindPhoneMap.put("screenOrientation","1");
            bindPhoneMap.put("params",paramsObj.toString());

            // These callbacks only record whether the page opened; the binding outcome is handled
            // separately by bindPhoneResult.
            WebViewManager.getInstance().launch(GsonUtils.toJson(bindPhoneMap), new OptCallBack<String>() {
                @Override
                public void onComplete(String s, Object... objects) {
                    MLog.d(TAG,"打开绑定手机号页面完成》"+s);
                    showViewEventReport("打开成功","");
                }

                @Override
                public void onError(Throwable throwable) {
                    MLog.d(TAG,"打开绑定手机号页面错误》"+throwable.getMessage());
                    showViewEventReport("打开失败",throwable.getMessage());
                }
            }, BindPhoneObject.class.getName());

        }catch (Exception e){
            // An exception from any step above ends here and is only logged, with no report event.
            MLog.d(TAG,"打开手机号绑定页面异常："+e);
        }
    }

    /**
     * 上报绑定手机号界面打开情况
     * @param elementName 上报成功或失败
     * @param failReason 失败原因
     */
    private void showViewEventReport(String elementName, String failReason){
        // If a put fails, the event is still sent with whatever fields were already set.
        JSONObject failReportJson = new JSONObject();
        try {
            failReportJson.put("element_name",elementName);
            failReportJson.put("fail_reason",failReason);
        } catch (JSONException jsonException) {
            MLog.d(TAG,"上报数数组装参数异常》"+jsonException);
        }
        ShushuLogHelper.getInstance().sdkReport("showBindPhoneView",failReportJson.toString(),null);
    }

    /**
     * 绑定手机号结果上报数数
     * @param elementName 上报成功或失败
     * @param result 结果
     */
    private void bindPhoneResultReport(String elementName, String result){
        // Same event shape as showViewEventReport, but the second field is "result", holding the
        // raw JSON instead of a failure reason.
        JSONObject failReportJson = new JSONObject();
        try {
            failReportJson.put("element_name",elementName);
            failReportJson.put("result",result);
        } catch (JSONException jsonException) {
            MLog.d(TAG,"上报数数组装参数异常》"+jsonException);
        }
        ShushuLogHelper.getInstance().sdkReport("bindPhoneResult",failReportJson.toString(),null);
    }

}
