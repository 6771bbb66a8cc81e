/*
 * Holds the process-wide SDK state behind one lazily created instance: the Application context,
 * the main Activity and the framework wiring. initialize must run before the other members are
 * useful. It stores the context and sets up the database, the framework scan scopes, the activity
 * lifecycle callbacks, the MLog defaults and the HTTP timeouts. Activity callbacks are forwarded
 * to ActivityLifecycle, and release cancels HTTP work, removes the lifecycle registration and
 * shuts the framework down.
 */
package com.melleria.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.melleria.base.core.ActivityLifecycle;
import com.melleria.base.core.MelleriaDatabase;
import com.melleria.sdk.framework.BaseFramework;
import com.melleria.sdk.framework.config.delegate.ConfigData;
import com.melleria.sdk.framework.plug.IRouter;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.http.HttpClient;
import com.melleria.sdk.log.Exporter;
import com.melleria.sdk.log.MLog;

import java.lang.ref.WeakReference;

public class BaseManager {

    /**
     * Both timeouts are in milliseconds: 1000 * 5 gives 5000, which initialize applies to the
     * default HttpClient.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 1000 * 5;

    public static final int DEFAULT_READ_TIMEOUT = 1000 * 5;

    private Application mContext;

    /**
     * Held weakly so the Activity can be garbage collected, in which case getMainActivity returns
     * null.
     */
    private WeakReference<Activity> mActivity;

    private String mFuncPatch;

    /**
     * The constructor is private, so the holder's INSTANCE is the only object that exists.
     */
    private BaseManager() {

    }

    public static BaseManager getInstance() {
        return BaseManagerHolder.INSTANCE;
    }

    /**
     * 初始化接口
     *
     * @param context 上下文
     * @param scopes 扫描包名路径
     */
    public void initialize(Application context, String[] scopes) {

        this.mContext = context;
        MelleriaDatabase.init(this.mContext);
        // The database is set up before the framework, and the framework before the scan and
        // lifecycle registration that rely on it.
        BaseFramework.getInstance().initialize(this.mContext);

        BaseFramework.getInstance().scanFuncOrPLugPathScope(scopes);

        BaseFramework.getInstance().registerActivityLifecycleCallbacks(this.mContext, ActivityLifecycle.getInstance());

        try {
            // MLog setup failures are logged and skipped, so the HTTP timeouts below are still
            // set.
            MLog.init(this.mContext)
                    .showThreadInfo(true)
                    .logPriority(1)
                    .methodCount(5)
                    .simpleMode(false);

        } catch (Exception e) {
            MLog.e(e);
        }

        /**
         * 默认超时时间
         */
        HttpClient.getDefault().setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
        HttpClient.getDefault().setReadTimeOut(DEFAULT_READ_TIMEOUT);
    }

    public IRouter getSDKFuncService() {
        return PlugRouter.getRouter();
    }

    /**
     * 获取config完整参数
     */
    public <T> T getConfigInfo(Class<T> clazz) {
        return BaseFramework.getInstance().getConfig(clazz);
    }

    public void registerConfigData(ConfigData configData) {
        BaseFramework.getInstance().registerConfigData(configData);
    }

    public void addLogMonitor(Exporter exporter) {
        MLog.addExporter(exporter);
    }

    public Context getHostContext() {
        return this.mContext;
    }

    public void registerActivity(Activity mainActivity) {
        this.mActivity = new WeakReference<>(mainActivity);

    }

    /**
     * registerActivity must be called first; while mActivity is null, this throws a
     * NullPointerException.
     */
    public Activity getMainActivity() {
        return mActivity.get();
    }


    /**
     * 主activity重写onActivityResult函数
     * 不支持直接调用onResume等生命周期，ActivityLifecycle已经监听
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityLifecycle.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityLifecycle.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ActivityLifecycle.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 游戏退出时调用
     */
    public void release() {
        try {
            Log.e("matl","=============资源释放===========");
            HttpClient.getDefault().cancelAll();
            // All steps run in order inside one try, so an exception stops the later steps and is
            // only logged.
            BaseFramework.getInstance().unRegisterActivityLifecycleCallbacks(this.mContext);
            BaseFramework.getInstance().shutDownSystem();

        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private static class BaseManagerHolder {
        /**
         * The JVM creates this the first time getInstance touches the holder class, which gives
         * exactly one instance without explicit locking.
         */
        private static final BaseManager INSTANCE = new BaseManager();
    }
}
