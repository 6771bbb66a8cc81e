/*
 * Tests three plugs through the SDK's asynchronous call path: the integrity token check, the
 * network check with its log uploads, and the community links. call() reads the answer right after
 * the call returns, and that answer may be a result or an "error: ..." text. StandInChecks.LOGS
 * collects the uploaded logs, which arrive in the background, so tests clear it first, wait on its
 * size, and then search it with find(). The community tests drain already started activities
 * before checking the intents a call starts.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.melleria.MelleRiaSdk;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.standin.StandInChecks;
import com.melleria.test.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 integrity check, J22 network check and log upload, J23 community links. */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    /**
     * Parses a JSON reply into a map so its fields can be read by key.
     */
    private static Map<?, ?> json(String text) {
        return GsonUtils.fromJson(text, Map.class);
    }

    private static String call(String plug, String func, Object... args) {
        GameRun.Answers answers = new GameRun.Answers();
        MelleRiaSdk.getService().executeSDKFuncAsync(answers, plug, func, args);
        // Answers.last() is the newest answer, which is either a result or an "error: ..." text,
        // as the before-init test shows.
        return answers.last();
    }

    @Test
    public void integrityTokenIsCheckedByTheServerAndTheReplyReachesTheGame() throws Exception {
        GameRun.start();
        // Logs in first, so the integrity call runs for a logged-in user.
        assertTrue(GameRun.call("login").last().startsWith("{"));
        Map<String, Object> params = new LinkedHashMap<>();
        // Inserts "b" before "a" so the expected hash shows the parameters are hashed in sorted
        // key order, not in insertion order.
        params.put("b", "x");
        params.put("a", 1);
        Map<?, ?> reply = json(call("PlayIntegrityPlugin", "sendStandardIntegrityToken", params));
        assertEquals("success", reply.get("message"));
        Map<?, ?> verdict = (Map<?, ?>) reply.get("data");
        // the hash of the parameters in sorted key order
        byte[] md5 = MessageDigest.getInstance("MD5").digest("{\"a\":1,\"b\":\"x\"}".getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as a positive number, and %032x pads it to 32 hex
        // digits, so leading zero bytes are kept.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), verdict.get("requestHash"));
    }

    @Test
    public void integrityCallBeforeInitSdkAnswersAnError() {
        // the game starts anew: the token provider is prepared only by the plug's init at initSDK
        MelleRiaSdk.release();
        // Only initApplication runs, never initSDK, so the plug's init never prepares the token
        // provider.
        MelleRiaSdk.initApplication(RuntimeEnvironment.getApplication());
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        assertEquals("error: java.lang.Exception: get play integrity token failed, mTokenProvider is null",
                call("PlayIntegrityPlugin", "sendStandardIntegrityToken", params));
    }

    @Test
    public void checkAllAnswersAndTheGameLogAndProbeResultsAreUploaded() {
        GameRun.start();
        // Clears earlier uploads so find() can only match logs from this call.
        StandInChecks.LOGS.clear();
        // The uid is read synchronously so it can be compared with the uuid field of each uploaded
        // log.
        String uid = (String) MelleRiaSdk.getService().executeSDKFuncSync("AliseaNetWorkPlugin", "getUid");
        // The url field is a JSON string that itself holds a JSON array of addresses; the reply
        // echoes the whole parameter string unchanged in data.param.
        String params = "{\"protocol\":\"tcp\",\"url\":\"[\\\"http://127.0.0.1:18080/\\\"]\",\"log\":\"example log\"}";
        Map<?, ?> reply = json(call("AliseaNetWorkPlugin", "checkAll", params));
        assertEquals("1", reply.get("status"));
        assertEquals(params, ((Map<?, ?>) reply.get("data")).get("param"));

        // At least three uploads are expected: the game log, a tcpping probe and an http probe.
        GameRun.await(() -> StandInChecks.LOGS.size() >= 3);
        StandInChecks.Upload game = find("example-log", "game-log", "example log");
        assertEquals(uid, game.log.get("uuid"));
        assertEquals("1001", game.log.get("game"));
        find("example-net", "network_diagnosis", "tcpping");
        // The http probe's content field is itself JSON, which is why it is parsed again to read
        // its url.
        Map<?, ?> http = json(find("example-net", "network_diagnosis", "\"http\"").log.get("content"));
        assertEquals("http://127.0.0.1:18080/", http.get("url"));
        assertEquals(uid, find("example-net", "network_diagnosis", "\"http\"").log.get("uuid"));
    }

    /**
     * Returns the first upload whose project and logstore match exactly and whose log, in string
     * form, contains the text; otherwise it fails and reports how many uploads there were.
     */
    private static StandInChecks.Upload find(String project, String logstore, String text) {
        for (StandInChecks.Upload upload : StandInChecks.LOGS) {
            if (upload.project.equals(project) && upload.logstore.equals(logstore) && upload.log.toString().contains(text)) {
                return upload;
            }
        }
        throw new AssertionError("no upload " + project + "/" + logstore + " with " + text + " in " + StandInChecks.LOGS.size());
    }

    @Test
    public void checkAllRefusesBadParamsButStillUploadsTheLog() {
        GameRun.start();
        StandInChecks.LOGS.clear();
        // Input that is not JSON is refused with a parse-failure message.
        assertEquals("解析参数失败", json(call("AliseaNetWorkPlugin", "checkAll", "not json")).get("message"));
        // A log with no url is refused with status "2", yet the log is still uploaded, as the last
        // assertion shows.
        Map<?, ?> noUrl = json(call("AliseaNetWorkPlugin", "checkAll", "{\"log\":\"log without url\"}"));
        assertEquals("2", noUrl.get("status"));
        assertEquals("fail:未传入检测的链接", noUrl.get("message"));
        // A url given as plain text and no log is also refused with status "2".
        assertEquals("2", json(call("AliseaNetWorkPlugin", "checkAll", "{\"url\":\"http://127.0.0.1:18080/\"}")).get("status"));
        GameRun.await(() -> !StandInChecks.LOGS.isEmpty());
        // The uploaded game log records the missing url as the text "null".
        assertEquals("null", find("example-log", "game-log", "log without url").log.get("url"));
    }

    private static ShadowApplication app() {
        // Drains every activity started before this point, so the next getNextStartedActivity sees
        // only what this test starts; the loop body is empty by design.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what was started before
        }
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void followCommunityStartsTheDiscordOrFacebookView() {
        GameRun.start();
        ShadowApplication app = app();
        assertEquals("1", json(call("CommunityPlugin", "followCommunity", "{\"communityName\":\"discord\",\"communityParam\":\"abc\"}")).get("status"));
        Intent discord = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, discord.getAction());
        assertEquals("https://discord.gg/abc", discord.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.versionCode = 3002850;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).installPackage(facebook);
        assertEquals("1", json(call("CommunityPlugin", "followCommunity", "{\"communityName\":\"facebook\",\"communityParam\":\"examplegame\"}")).get("status"));
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplegame", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void followCommunityAnswersMissingAppAndBadParams() {
        GameRun.start();
        ShadowApplication app = app();
        // Facebook is not installed here, so the call answers "2", shows a toast with the same
        // message, and starts nothing.
        Map<?, ?> missing = json(call("CommunityPlugin", "followCommunity", "{\"communityName\":\"facebook\"}"));
        assertEquals("2", missing.get("status"));
        assertEquals(missing.get("message"), ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());

        // An empty object has no communityName and answers "fail[-101]".
        assertEquals("fail[-101]", json(call("CommunityPlugin", "followCommunity", "{}")).get("message"));
        // "Discord" with a capital letter is refused, so the name has to match exactly.
        assertEquals("2", json(call("CommunityPlugin", "followCommunity", "{\"communityName\":\"Discord\"}")).get("status"));
        // a numeric invite code is not text: the game gets an error, nothing is started
        assertTrue(call("CommunityPlugin", "followCommunity", "{\"communityName\":\"discord\",\"communityParam\":5}").startsWith("error"));
        assertNull(app.getNextStartedActivity());
    }
}
