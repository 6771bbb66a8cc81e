/*
 * Entry activity that keeps the game waiting until the SDK's intercept chain has been dispatched,
 * then starts the game's main activity by its configured class name and closes itself. Before
 * dispatching, it registers one lifecycle intercept that reports a first-launch activation event
 * and a game-start event through the PLUG_SHUSHU_REPORT plugin. That intercept keeps a launch
 * counter in SPUtils under KEY_START_TIMES. Success and failure of the dispatch both call
 * startGame, so a failing intercept never stops the game from opening.
 */
package com.melleria.overseas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melleria.base.ConfigService;
import com.melleria.base.utils.SPUtils;
import com.melleria.overseas.MelleRiaOverseasPlug;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.intercept.ILifecycleIntercept;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SdkFirstActivity extends Activity {
    /**
     * Preference key for the launch counter; a missing value reads as 1, and 1 is the only value
     * that triggers the activation report.
     */
    public static final String KEY_START_TIMES = "sdk_key_start_times";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d("SdkFirstActivity onCreate, " + (getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        // The system sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when it brings an existing instance
        // forward instead of creating a new one; finishing here stops the intercept from being
        // registered again and the game from being started a second time.
        if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            //已经到最前面，退出
            finish();
            return;
        }

        InterceptDepatch.intercept().register(5, false, new ILifecycleIntercept() {
            @Override
            public void intercept(Context context, Object oriParam, OptCallBack optCallBack) {
                // Completion is signalled first, ahead of the reporting below, so an exception
                // while reporting cannot prevent onComplete from having been called.
                optCallBack.onComplete(null);
                //激活上报
                int startTimes = SPUtils.getInt(KEY_START_TIMES, 1);
                Map<String,Object> reportMap = new HashMap<>();
                // The count of this launch: 1 on the first, 2 on the second, and so on.
                reportMap.put("startTimes",startTimes);
                Locale curLocale = Locale.getDefault();
                reportMap.put("sysLang", curLocale.getLanguage()+"-"+curLocale.getCountry());
                // Only a stored count still at its default of 1 fires sdk_active; the write below
                // leaves the stored count above 1, so later launches skip this branch.
                if(startTimes == 1){
                    //上报安装激活
                    reportMap.put("eventDesc","首次启动激活");
                    // toJson serialises the map at this call, so the eventDesc overwritten below
                    // never reaches this activation report.
                    PlugRouter.getRouter().executeSDKFuncAsync(null, MelleRiaOverseasPlug.PLUG_SHUSHU_REPORT, "sdkReport", "sdk_active", GsonUtils.toJson(reportMap));
                }
                //上报游戏启动
                reportMap.put("eventDesc","游戏启动");
                PlugRouter.getRouter().executeSDKFuncAsync(null, MelleRiaOverseasPlug.PLUG_SHUSHU_REPORT, "sdkReport", "sdk_game_start", GsonUtils.toJson(reportMap));
                //记录次数+1
                SPUtils.put(KEY_START_TIMES, startTimes+1);
            }
        });
        // When dispatch has already completed, the game starts immediately and the chain is not
        // dispatched again.
        if(InterceptDepatch.intercept().isDispatched()){
            //全部已分发
            startGame();
            return;
        }

        InterceptDepatch.intercept().depatch(this, new OptCallBack() {
            @Override
            public void onComplete(Object o, Object... objects) {
                // Both outcomes switch to the UI thread because startGame calls startActivity and
                // finish, and the result may arrive on any thread.
                runOnUiThread(() -> {
                    startGame();
                });
            }

            @Override
            public void onError(Throwable throwable) {
                runOnUiThread(() -> {
                    startGame();
                });
            }
        });
    }

    private void startGame(){
        try {
            // The main activity class name comes from the game config; a missing or unknown name
            // throws here and ends in the catch below.
            Intent intent = new Intent(this, Class.forName(ConfigService.getService().getGameInfo().getMainactivity()));
            startActivity(intent);
            finish();
            // Zero for both animation resources turns off the transition, so the switch to the
            // game shows no animation.
            overridePendingTransition(0,0);
        }catch (Exception ex){
            MLog.e(ex);
            // Any failure to resolve or start the game ends the process instead of leaving this
            // activity open with no game behind it.
            System.exit(0);
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Any Throwable from the two-argument registration is logged and turned into a null
        // return, so a receiver registered through this activity fails without crashing; the log
        // tells callers to use the overload that takes a flags argument, which API 34 requires.
        try{
            return super.registerReceiver(receiver,filter);
        }catch (Throwable ex){
            MLog.e("调用 registerReceiver " + " 出错，请您改为调用 " + "\n " +
                    "android.content.Context.registerReceiver(android.content.BroadcastReceiver, android.content.IntentFilter, int) " + "\n " +
                    "方法以兼容 API "+"34 ", ex);
            return null;
        }
    }
}
