/*
 * Robolectric tests of the SDK's startup as the example game drives it. They cover the merged
 * config and plug registration, the launch chain up to initSDK, the activation and start reports,
 * the log monitor, setEnv, bare-name router calls and release. GameRun starts the game, calls SDK
 * functions, counts server requests and waits for conditions. Reports are read from
 * ShushuReportPlugin.EVENTS, where each entry is the method, the event name and the JSON. Each
 * read starts from the list size taken before the action, so only that action's events count.
 */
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
import com.melleria.overseas.channel.ShushuReportPlugin;
import com.melleria.test.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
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
        // True here because an environment override changed the loaded config.
        assertTrue(ConfigRequest.getInstance().dataChangedByEnv());
        // The plugs are already registered by the time the test body runs, without any launch in
        // this test.
        assertTrue(PlugRouter.getRouter().isSupportPlug("PolicyPlugin"));
        assertTrue(PlugRouter.getRouter().isSupportPlug("CompanyentityPlugin"));
    }

    @Test
    public void launchRunsTheChainStartsTheGameAndInitSdkCompletes() {
        // The count before the launch lets the wait below notice a config refresh caused by this
        // launch.
        int refreshes = GameRun.requests("/Android/common/common_config.json");
        GameActivity game = GameRun.start();
        assertTrue(GameActivity.sInitResult.startsWith("complete"));
        GameRun.await(() -> GameRun.requests("/Android/common/common_config.json") > refreshes);

        // a launch brought to front only finishes
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SdkFirstActivity again = Robolectric.buildActivity(SdkFirstActivity.class, front).create().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // a second initSDK after the chain completed answers at once
        GameRun.Answers answers = GameRun.call("initSDK");
        // The repeated initSDK gives at least one answer.
        assertTrue(answers.any());
        // The started game activity is the class the game config names as its main activity.
        assertTrue(game.getClass().getName().equals(ConfigService.getService().getGameInfo().getMainactivity()));
    }

    @Test
    public void launchesReportActivationOnceAndCountTheGameStarts() throws Exception {
        // Events recorded earlier are skipped by starting from the current size.
        int from = ShushuReportPlugin.EVENTS.size();
        GameRun.start();
        // Exactly one activation event on the first launch, and its startTimes is 1.
        assertEquals(Arrays.asList(1), startTimes(from, "sdk_active"));
        assertEquals(Arrays.asList(1), startTimes(from, "sdk_game_start"));

        // the game quits and is launched again
        from = ShushuReportPlugin.EVENTS.size();
        GameRun.start();
        // A relaunch sends no activation event, and the start count goes up to 2.
        assertEquals(Arrays.asList(), startTimes(from, "sdk_active"));
        assertEquals(Arrays.asList(2), startTimes(from, "sdk_game_start"));
    }

    /** The startTimes of the analytics plug's sdkReport events of that name received since the index. */
    private static List<Object> startTimes(int from, String name) throws Exception {
        // One entry per matching event, in the order received, so the list's size also checks how
        // many were sent.
        List<Object> times = new ArrayList<>();
        for (String[] event : ShushuReportPlugin.EVENTS.subList(from, ShushuReportPlugin.EVENTS.size())) {
            if (event[0].equals("sdkReport") && event[1].equals(name)) {
                // get throws if startTimes is missing, which fails the test instead of adding
                // null.
                times.add(new JSONObject(event[2]).get("startTimes"));
            }
        }
        return times;
    }

    @Test
    public void logMonitorReceivesRecords() {
        List<String> seen = new ArrayList<>();
        MelleRiaSdk.addSdkLogMonitor(new Exporter() {
            @Override
            public void log(int priority, String tag, String[] tags, String[] message, long emitTime) {
                // Only the first message part is kept, joined to the tag, so a single-part log
                // shows up as "tag:text".
                seen.add(tag + ":" + message[0]);
            }
        });
        MLog.d("TAG", "hello");
        assertTrue(seen.contains("TAG:hello"));
    }

    @Test
    public void setEnvSwitchesTheDomains() {
        assertEquals("http://127.0.0.1:18080", UrlManager.getLoginDomain());
        // "0" means the switch was made. An unknown name gives "1".
        assertEquals("0", MelleRiaSdk.setEnv("test"));
        assertFalse(UrlManager.getLoginDomain().contains("127.0.0.1"));
        assertEquals("1", MelleRiaSdk.setEnv("nowhere"));
        // The test ends on the release environment.
        assertEquals("0", MelleRiaSdk.setEnv("release"));
    }

    @Test
    public void routerReachesFuncsByBareName() {
        // The function is named without its plug and still runs, answering "1" for "1".
        assertEquals("1", MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", "1"));
    }

    @Test
    public void releaseShutsTheFrameworkDown() {
        MelleRiaSdk.release();
        // After release the router no longer reports the plug as supported.
        assertFalse(PlugRouter.getRouter().isSupportPlug("PolicyPlugin"));
    }
}
