/*
 * Exposes the game-facing static entry points of the SDK. initApplication must run first, from the
 * Application: it loads properties, hands the scan scopes to BaseManager, prepares key-value
 * storage, config, HTTP headers, log exporters and the plugin router, and then sets the flag that
 * setEnv checks. Most other methods forward straight to BaseManager, LoginHelper, RegionManager or
 * WebViewManager, or call a named plugin method through the router returned by getService. Most
 * audio calls first ask the router whether "AudioPlugin" is present, and if it is not they return
 * "-1" or only log an error.
 */
package com.melleria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.LogConfig;
import com.melleria.base.task.ConfigRequest;
import com.melleria.base.utils.PropertiesUtil;
import com.melleria.base.utils.SPUtils;
import com.melleria.overseas.DataReportExporter;
import com.melleria.overseas.PlugExecuteResult;
import com.melleria.overseas.login.LoginHelper;
import com.melleria.sdk.env.EnvStatesManager;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.IRouter;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.utils.ApkUtils;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.http.HttpClient;
import com.melleria.sdk.log.Exporter;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.manager.RegionManager;
import com.melleria.sdk.utils.DeviceInfoHelper;
import com.melleria.sdk.utils.HttpHeaderHelper;
import com.melleria.sdk.utils.NetStateChanageHelper;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.melleria.sdk.webview.WebViewManager;

/**
 * 游戏统一出口
 */
public class MelleRiaSdk {

    /**
     * Set only as the last step of initApplication, so it stays false if any earlier step throws;
     * setEnv refuses to act while it is false.
     */
    private static boolean mIsInitApp = false;

    public static void initApplication(Application application) {
        // The init time is recorded before any other setup work, so it marks the start of
        // initialization.
        SdkConfigManager.getInstance().setInitTime(System.currentTimeMillis());

        PropertiesUtil.defaultProperties(application);
        // The three package names are the scopes that BaseManager passes on to the framework scan
        // for func and plug classes.
        BaseManager.getInstance().initialize(application, new String[]{"com.melleria.overseas.channel", "com.melleria.overseas.func", "com.melleria.sdk.plug"});
        // SPUtils is initialized before the two syncKvToSp calls below, which act on the stores
        // named by their arguments.
        SPUtils.init(application);
        SPUtils.syncKvToSp("oversea_policy_tags_file");
        SPUtils.syncKvToSp("melleria_guest_user_info");

        ConfigRequest.getInstance().init();

        HttpHeaderHelper.getInstance().addStaticPublicHeader();

        MLog.addExporter(new DataReportExporter());
        PlugRouter.getRouter().registerPlugExecuteResultListener(new PlugExecuteResult());

        ShushuLogHelper.getInstance().reportSdkInitCalled(application);

        // Applies proxy and log settings from the loaded config; any exception is caught inside
        // setLogConfig, so initialization carries on.
        setLogConfig();
        // 拦截类型 9
        InterceptDepatch.intercept().register(9, false, (context, data, callBack) -> {
            ShushuLogHelper.getInstance().initStartReport();
            ShushuLogHelper.getInstance().initReport();
            callBack.onComplete(true);
        });
        DeviceInfoHelper.getInstance().initDeviceIp();
        // These calls only create the singletons now; the returned instances are discarded.
        EnvStatesManager.getInstance();
        NetStateChanageHelper.getInstance();

        boolean isMainProcess = ApkUtils.isMainProcess(application);
        // The main process gets both initOnApplication overloads, while any other process gets
        // only the two-argument one, with false.
        if(isMainProcess){
            PlugRouter.getRouter().initOnApplication(application);
        }
        PlugRouter.getRouter().initOnApplication(application, isMainProcess);
        mIsInitApp = true;
    }

    private static void setLogConfig() {
        try {
            LogConfig logConfig = ConfigService.getService().getConfigInfo().getLogConfig();
            if (logConfig != null) {
                // The proxy is set only for a non-blank value: null, "" or "   " leave the HTTP
                // client's proxy unchanged.
                if (logConfig.getProxyAddress() != null && logConfig.getProxyAddress().trim().length() > 0) {
                    HttpClient.getDefault().setProxyAddress(logConfig.getProxyAddress());
                }

                if (logConfig.getShowLogcat() != null && logConfig.getShowLogcat().trim().length() > 0) {
                    MLog.getSetting().printToLogcat("1".equals(logConfig.getShowLogcat()));
                }

                // Each flag is on only for exactly "1", so null, "0" or "true" turn it off. The
                // unconditional call on the next line decides logcat printing, whatever the branch
                // above set.
                MLog.getSetting().simpleMode("1".equals(logConfig.getSimpleMode()));
                MLog.getSetting().printToLogcat("1".equals(logConfig.getShowLogcat()));
            }

        } catch (Exception e) {
            // Failures, including a null config info in the call chain, are only printed, so
            // logging keeps the MLog settings that BaseManager set.
            e.printStackTrace();
        }
    }

    public static void release() {
        BaseManager.getInstance().release();
    }

    public static void addSdkLogMonitor(Exporter exporter) {
        BaseManager.getInstance().addLogMonitor(exporter);
    }

    public static String setEnv(String env) {
        // Before initApplication has finished, nothing is reported or changed and "1" is returned;
        // otherwise the return value comes from EnvStatesManager.
        if (!mIsInitApp) {
            Log.e("MelleRiaSdk", "调用setEnv()不生效，请在initApplication之后调用！");
            return "1";
        }
        // env + "" turns a null env into the text "null" for the report.
        ShushuLogHelper.getInstance().reportSetEnvEvent(env + "");
        return EnvStatesManager.getInstance().setEnv(env);
    }

    public static IRouter getService() {
        return BaseManager.getInstance().getSDKFuncService();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BaseManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        BaseManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BaseManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    
    public static void setAudioCallback(OptCallBack optCallBack) {
        // Unlike the other audio calls, this one goes through the router without checking
        // isSupportPlug first.
        getService().executeSDKFuncAsync(optCallBack, "AudioPlugin", "setCallback");
    }
    
    public static String initializeAudio(String params) {
        // Without the audio plugin the call returns "-1"; otherwise the plugin's result is turned
        // into a String, so a null result comes back as "null".
        if (!PlugRouter.getRouter().isSupportPlug("AudioPlugin")){
            return -1 + "";
        }
        return getService().executeSDKFuncSync("AudioPlugin", "initAudio", params) + "";
    }

    public static String unInitAudio() {
        if (!PlugRouter.getRouter().isSupportPlug("AudioPlugin")){
            return -1 + "";
        }
        return getService().executeSDKFuncSync("AudioPlugin", "unInitAudio") + "";
    }

    public static void startRecordToText(String params) {
        if (!PlugRouter.getRouter().isSupportPlug("AudioPlugin")){
            MLog.e("没有包含 audio 插件，无法执行此操作");
            return;
        }
        getService().executeSDKFuncSync("AudioPlugin", "startRecordToText", params);
    }

    public static String stopRecordToText() {
        if (!PlugRouter.getRouter().isSupportPlug("AudioPlugin")){
            return -1 + "";
        }
        return getService().executeSDKFuncSync("AudioPlugin", "stopRecordToText") + "";
    }
    
    public static void playRecord(String filePath) {
        if (!PlugRouter.getRouter().isSupportPlug("AudioPlugin")){
            MLog.e("没有包含 audio 插件，无法执行 playRecord 此操作");
            return;
        }
        getService().executeSDKFuncSync("AudioPlugin", "playRecord", filePath);
    }

    public static String cancelRecordToText() {
        if (!PlugRouter.getRouter().isSupportPlug("AudioPlugin")){
            return -1 + "";
        }
        return getService().executeSDKFuncSync("AudioPlugin", "cancelRecordToText") + "";
    }

    public static void openWebView(String params, OptCallBack<String> optCallBack) {
        WebViewManager.getInstance().launch(params, optCallBack);
    }

    /**
     * No isSupportPlug check is made here; the plugin result is concatenated with "", so a null
     * result becomes "null".
     */
    public static String getReportBaseInfo(String params) {
        return getService().executeSDKFuncSync("DeviceAccessPlugin", "getReportBaseInfo", params) + "";
    }
    
    public static void showAccountCenter(String params){
        LoginHelper.getInstance().accountCenter(params);
    }
    
    public static void logout(){
        LoginHelper.getInstance().logout();
    }

    public static void setLogoutListener(OptCallBack<String> logoutListener) {
        LoginHelper.getInstance().setLogoutListener(logoutListener);
    }

    public static void getRegion(OptCallBack<String> callBack) {
        RegionManager.getInstance().getRegion(callBack);
    }

    public static void reportRegion(String region) {
        RegionManager.getInstance().reportRegion(region);
    }
}
