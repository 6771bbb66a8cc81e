package com.melleria;

import android.content.Intent;

import com.melleria.base.ConfigService;
import com.melleria.base.IConfig;
import com.melleria.base.task.ConfigRequest;
import com.melleria.example.GameActivity;
import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.Exporter;
import com.melleria.sdk.log.MLog;
import com.melleria.standin.StandInServer;
import com.melleria.test.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 to J7: the game's Application, the launch, initSDK, the relays, log monitors, setEnv, the router. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initApplicationLoadsMergedConfigAndRegistersPlugs() {
        IConfig config = ConfigService.getService().getConfigInfo();
        // common file, game file and channel file merged, the env override applied last
        assertEquals("http://127.0.0.1:18080", config.getSdkDomainConfig().getLoginUrl());
        assertEquals("1", config.getSilentLoginConfig().getSdkSwitch());
        assertEquals("1400000001", config.getAudioConfig().getAppId());
        assertEquals("1", config.getLogConfig().getSimpleMode());
        assertTrue(ConfigRequest.getInstance().dataChangedByEnv());
        assertTrue(PlugRouter.getRouter().isSupportPlug("PolicyPlugin"));
        assertTrue(PlugRouter.getRouter().isSupportPlug("CompanyentityPlugin"));
    }

    @Test
    public void launchRunsTheChainStartsTheGameAndInitSdkCompletes() {
        GameActivity game = GameRun.start();
        assertTrue(GameActivity.sInitResult.startsWith("complete"));
        GameRun.await(() -> StandInServer.REQUESTS.contains("/Android/common/common_config.json"));

        // a launch brought to front only finishes
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SdkFirstActivity again = Robolectric.buildActivity(SdkFirstActivity.class, front).create().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // a second initSDK after the chain completed answers at once
        GameRun.Answers answers = GameRun.call("initSDK");
        assertTrue(answers.any());
        assertTrue(game.getClass().getName().equals(ConfigService.getService().getGameInfo().getMainactivity()));
    }

    @Test
    public void logMonitorReceivesRecords() {
        List<String> seen = new ArrayList<>();
        MelleRiaSdk.addSdkLogMonitor(new Exporter() {
            @Override
            public void log(int priority, String tag, String[] tags, String[] message, long emitTime) {
                seen.add(tag + ":" + message[0]);
            }
        });
        MLog.d("TAG", "hello");
        assertTrue(seen.contains("TAG:hello"));
    }

    @Test
    public void setEnvSwitchesTheDomains() {
        assertEquals("http://127.0.0.1:18080", UrlManager.getLoginDomain());
        assertEquals("0", MelleRiaSdk.setEnv("test"));
        assertFalse(UrlManager.getLoginDomain().contains("127.0.0.1"));
        assertEquals("1", MelleRiaSdk.setEnv("nowhere"));
        assertEquals("0", MelleRiaSdk.setEnv("release"));
    }

    @Test
    public void routerReachesFuncsByBareNameAndAnswersErrorsForAbsentOnes() {
        assertEquals("1", MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", "1"));
        assertTrue(GameRun.call("noSuchFunction").last().startsWith("error"));
        assertNull(MelleRiaSdk.getService().executeSDKFuncSync("NoSuchPlugin", "x"));
        assertTrue(GameRun.call("NoSuchPlugin", "x", 1).last().startsWith("error"));
    }

    @Test
    public void releaseShutsTheFrameworkDown() {
        MelleRiaSdk.release();
        assertFalse(PlugRouter.getRouter().isSupportPlug("PolicyPlugin"));
    }
}
