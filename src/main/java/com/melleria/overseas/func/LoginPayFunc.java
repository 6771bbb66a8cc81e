/*
 * Static login, payment and event entry points, mostly marked with AFuncMethod, that forward to
 * LoginHelper or to a store plugin through PlugRouter. The four store calls choose the plugin from
 * the game config channel using the same table. They fall back to GooglePlugin when the channel
 * does not match or reading the config throws, then pass the caller's callback and params on
 * unchanged. initSDK runs the intercept dispatch on the main activity and always replays onCreate
 * to AndroidLifeSubject before answering. reportEvent only logs what it receives and answers with
 * a status map.
 */
package com.melleria.overseas.func;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.overseas.login.LoginHelper;
import com.melleria.sdk.framework.activitylife.AndroidLifeSubject;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.AFunc;
import com.melleria.sdk.framework.plug.annotation.AFuncMethod;
import com.melleria.sdk.log.MLog;

import java.util.HashMap;
import java.util.Map;

@AFunc
public class LoginPayFunc {

    @AFuncMethod
    public static void initSDK(final OptCallBack callback,Object... params){
        // Dispatch runs against whatever activity BaseManager currently holds as the main
        // activity, so initSDK relies on that being set already.
        InterceptDepatch.intercept().depatch(BaseManager.getInstance().getMainActivity(), new OptCallBack() {
            @Override
            public void onComplete(Object o, Object... objects) {
                // On both paths the lifecycle subject receives onCreate before the game's callback
                // fires, so the create event always comes before the result.
                AndroidLifeSubject.getInstance().onCreate(BaseManager.getInstance().getMainActivity());
                callback.onComplete(o,objects);
            }

            @Override
            public void onError(Throwable throwable) {
                AndroidLifeSubject.getInstance().onCreate(BaseManager.getInstance().getMainActivity());
                callback.onError(throwable);
            }
        });

    }

    @AFuncMethod
    public static void login(OptCallBack optCallBack, Object... params){
        // Login is handled entirely by LoginHelper; the params are ignored.
        LoginHelper.getInstance().login(optCallBack);
    }

    @AFuncMethod
    public static void queryOutAppProducts(OptCallBack optCallBack, Object... params){
        // Channel to plugin: 310006 goes to OnestorePayPlugin, 310012 to SamsungPayPlugin, 310022
        // to AptoidePayPlugin, 310024 to AmazonPlugin, 310026 to EpicPlugin, and any other channel
        // to GooglePlugin. The channels are distinct, so at most one branch matches. pay,
        // getProductByIds and fetchProductsByIds repeat the same table, and all four copies must
        // be kept in step.
        String plug = "GooglePlugin";
        try{
            if("310006".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "OnestorePayPlugin";
            }

            if("310012".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "SamsungPayPlugin";
            }

            if("310022".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AptoidePayPlugin";
            }

            if("310024".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AmazonPlugin";
            }

            if("310026".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "EpicPlugin";
            }


        }catch (Exception ex){
            // A failed config lookup is only logged, so the call still goes to the plugin chosen
            // so far, normally GooglePlugin.
            MLog.e(ex);
        }
        MLog.d("游戏调用 queryOutAppProducts 方法，充值渠道："+plug);
        // No params are forwarded; the plugin receives only the callback and the operation name.
        PlugRouter.getRouter().executeSDKFuncAsync(optCallBack, plug, "queryOutAppProducts");
    }


    @AFuncMethod
    public static void pay(OptCallBack optCallBack, Object... params){
        // Example: with channel "310024" only the fourth test matches, plug becomes AmazonPlugin,
        // and pay is routed there with the original params array.
        String plug = "GooglePlugin";

        try{
            if("310006".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "OnestorePayPlugin";
            }

            if("310012".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "SamsungPayPlugin";
            }

            if("310022".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AptoidePayPlugin";
            }

            if("310024".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AmazonPlugin";
            }
            if("310026".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "EpicPlugin";
            }

        }catch (Exception ex){
            MLog.e(ex);
        }

        // params[0] is read for this log, so pay must be given at least one argument or it throws
        // before routing.
        MLog.d("游戏调用 pay 方法，充值渠道："+plug+", params: "+params[0]);
        PlugRouter.getRouter().executeSDKFuncAsync(optCallBack, plug, "pay", params);
    }

    @AFuncMethod
    public static void getProductByIds(OptCallBack optCallBack, Object... params){
        String plug = "GooglePlugin";
        try{
            if("310006".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "OnestorePayPlugin";
            }

            if("310012".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "SamsungPayPlugin";
            }

            if("310022".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AptoidePayPlugin";
            }

            if("310024".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AmazonPlugin";
            }
            if("310026".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "EpicPlugin";
            }

        }catch (Exception ex){
            MLog.e(ex);
        }
        MLog.d("getProductByIds 查询商品详情渠道："+plug);
        // params are passed on as the same varargs array, so their meaning is defined by the store
        // plugin.
        PlugRouter.getRouter().executeSDKFuncAsync(optCallBack, plug, "getProductByIds",params);
    }

    @AFuncMethod
    public static void fetchProductsByIds(OptCallBack optCallBack, Object... params){
        String plug = "GooglePlugin";
        try{
            if("310006".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "OnestorePayPlugin";
            }

            if("310012".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "SamsungPayPlugin";
            }

            if("310022".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AptoidePayPlugin";
            }

            if("310024".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "AmazonPlugin";
            }
            if("310026".equals( ConfigService.getService().getGameInfo().getChannel() )){
                plug = "EpicPlugin";
            }

        }catch (Exception ex){
            MLog.e(ex);
        }
        MLog.d("fetchProductsByIds 查询商品详情渠道："+plug);
        // Uses the same channel table as getProductByIds, but asks the plugin for
        // fetchProductsByIds.
        PlugRouter.getRouter().executeSDKFuncAsync(optCallBack, plug, "fetchProductsByIds",params);
    }


    @AFuncMethod
    public static void logout(OptCallBack optCallBack, Object... params){
        // Logout with a callback; the params are ignored.
        LoginHelper.getInstance().logout(optCallBack);
    }

    /**
     * Not marked AFuncMethod, unlike most methods here; it sets the logout listener directly on
     * LoginHelper.
     */
    public static void setLogoutCallback(OptCallBack optCallBack){
        LoginHelper.getInstance().setLogoutListener(optCallBack);
    }

    /**
     * Logout without a callback, also not marked AFuncMethod; the annotated overload above is the
     * one that takes the callback.
     */
    public static void logout(){
        LoginHelper.getInstance().logout();
    }

    @AFuncMethod
    public static void reportEvent(OptCallBack optCallBack, Object... params){
        try{
            // params are expected in the order channel, event key, event value; String.valueOf
            // turns a null entry into the text "null".
            String channels  = String.valueOf(params[0]);
            Map<String, String> reportDataMap = new HashMap();
            reportDataMap.put("plugName",channels);
            reportDataMap.put("eventKey",String.valueOf(params[1]));
            reportDataMap.put("eventValue",String.valueOf(params[2]));
            String message = String.format("(游戏传入的上报参数)channels[%s] , eventKey[%s] , eventValue[%s]",
                    channels,
                    String.valueOf(params[1]),
                    String.valueOf(params[2]));
            // The map is only logged under the DATA-REPORT tag; nothing in this method passes it
            // to a plugin.
            MLog.d("DATA-REPORT",  GsonUtils.toJson(reportDataMap));
            if(null !=optCallBack){
                Map resultMap = new HashMap<>();
                // Status "1" marks a handled call, and the message echoes the three inputs; for
                // example, params ("a","k","v") produce channels[a] , eventKey[k] , eventValue[v].
                resultMap.put("status","1");
                resultMap.put("message","已执行上报"+message);
                optCallBack.onComplete(GsonUtils.toJson(resultMap));
            }
        }catch (Exception ex){
            // Fewer than three params raise an index exception, which is answered with status "2"
            // and the exception message; with a null callback, neither path sends any answer.
            MLog.e(ex);
            if(null !=optCallBack){
                Map resultMap = new HashMap<>();
                resultMap.put("status","2");
                resultMap.put("message","发生异常:"+ex.getMessage());
                optCallBack.onComplete(GsonUtils.toJson(resultMap));
            }
        }

    }

    @AFuncMethod
    public static void share(OptCallBack optCallBack, Object... params){
        try{
            // params[0] selects the platform and params[1] carries the share payload, which is
            // passed on as its string form.
            String platform  = String.valueOf(params[0]);
            String shareParams = String.valueOf(params[1]);
            MLog.d("游戏调用分享接口 platform="+platform+" ,shareParams="+shareParams);
            String plugName = "SystemSocialPlugin";
            // Only "facebook", in any letter case, selects FacebookPlugin; every other platform,
            // including a null read as "null", goes to SystemSocialPlugin. These literals equal
            // PLUG_SHARE_FACEBOOK and PLUG_SHARE_SYSTEM.
            if("facebook".equalsIgnoreCase(platform)){
                plugName = "FacebookPlugin";
            }
            PlugRouter.getRouter().executeSDKFuncAsync(optCallBack, plugName, "share", shareParams);
        }catch (Exception ex){
            // Failures such as a missing second param are answered with status "2" and the
            // exception message.
            MLog.e(ex);
            if(null !=optCallBack){
                Map resultMap = new HashMap<>();
                resultMap.put("status","2");
                resultMap.put("message","发生异常:"+ex.getMessage());
                optCallBack.onComplete(GsonUtils.toJson(resultMap));
            }
        }
    }
}
