/*
 * Runs the SDK's store routing, event reporting, sharing, base info, region and helper calls
 * through GameRun on a Robolectric game, and checks answers parsed as JSON. Reported events are
 * read back from ShushuReportPlugin.EVENTS through event, which polls until a matching one
 * arrives. Server-side effects are read from StandInReports and from GameRun's request counters.
 * The counters are read before and after a call, so counts left by earlier tests do not matter.
 * The tests that change global state, the channel and the SDK level, put it back in finally blocks
 * so later tests start unchanged.
 */
package com.melleria.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.melleria.MelleRiaSdk;
import com.melleria.base.ConfigService;
import com.melleria.example.GameActivity;
import com.melleria.overseas.channel.ShushuReportPlugin;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.helper.PayReportMailHelper;
import com.melleria.sdk.helper.YdTokenHelper;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.notch.AndroidPNotchScreen;
import com.melleria.sdk.notch.NotchScreenManager;
import com.melleria.sdk.utils.AddBirthReportUtils;
import com.melleria.sdk.utils.DeviceInfoHelper;
import com.melleria.standin.StandInReports;
import com.melleria.test.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 to J20 and J24: store, reportEvent, share, base info, region and the report helpers. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndReportTest {

    /**
     * Reads only the latest answer, so earlier answers in the same Answers are ignored.
     */
    static JSONObject json(GameRun.Answers answers) throws Exception {
        return new JSONObject(answers.last());
    }

    /** The analytics stand-in's latest event of that function and name, once one came. */
    static JSONObject event(String func, String name, Predicate<JSONObject> which) throws Exception {
        // Kept outside the lambda so the matches outlive the await, and cleared on each poll so a
        // repeated pass does not add the same events twice.
        List<JSONObject> found = new ArrayList<>();
        GameRun.await(() -> {
            found.clear();
            // Each entry is read as function, event name and JSON value at indexes 0, 1 and 2.
            for (String[] e : ShushuReportPlugin.EVENTS) {
                try {
                    // A value that is not a JSON object throws here and is skipped instead of
                    // failing the wait.
                    JSONObject value = new JSONObject(e[2]);
                    if (e[0].equals(func) && e[1].equals(name) && which.test(value)) found.add(value);
                } catch (Exception ignored) {
                }
            }
            return !found.isEmpty();
        });
        // Returns the last match in EVENTS' order, so the newest event wins over older ones of the
        // same name.
        return found.get(found.size() - 1);
    }

    /** A pay-check plug that a game may load (one outside the SDK's scan), answering with no result. */
    @APlug(name = "FlyingPayPerfPlugin")
    public static class SilentPayCheck extends Plug {
        /**
         * Completes with null, so the caller sees a pay check with no result; the purchase test
         * below depends on this answer.
         */
        @APlugFunc
        public void check(OptCallBack callBack, Object... params) {
            callBack.onComplete(null);
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public void initOnApplication(Application application) {
        }
    }

    @Test
    public void payReachesTheChannelsStoreUnpaid() throws Exception {
        GameRun.start();
        // Status 2 shows that the order reached the store but no purchase was completed.
        assertEquals("2", json(GameRun.call("pay", "{\"productId\":\"gem_100\",\"cpOrderId\":\"c1\"}")).getString("status"));
    }

    @Test
    public void channelTableChoosesTheStorePlugForAllFourCalls() {
        // Each row pairs a channel id with the name of the plug its store calls must be routed to.
        String[][] table = {{"310006", "OnestorePayPlugin"}, {"310012", "SamsungPayPlugin"}, {"310022", "AptoidePayPlugin"},
                {"310024", "AmazonPlugin"}, {"310026", "EpicPlugin"}};
        // The current channel is saved so that finally can restore it; otherwise later tests would
        // run on the last row's channel.
        String channel = ConfigService.getService().getGameInfo().getChannel();
        try {
            for (String[] row : table) {
                ConfigService.getService().getGameInfo().setChannel(row[0]);
                // All four store calls are checked for each channel, and a failure message names
                // the call, the channel and the answer.
                for (String func : new String[]{"pay", "queryOutAppProducts", "getProductByIds", "fetchProductsByIds"}) {
                    // only the Google store is in the example's build: another store's call fails by its name
                    String answer = GameRun.call(func, "gem_100").last();
                    // The plug is absent, so the call fails with an error naming the plug it
                    // looked for; finding "named X" proves the routing.
                    assertTrue(func + " on " + row[0] + ": " + answer, answer.contains("named " + row[1]));
                }
            }
        } finally {
            ConfigService.getService().getGameInfo().setChannel(channel);
        }
    }

    @Test
    public void reportEventAnswersAndReachesTheAnalyticsPlug() throws Exception {
        GameRun.start();
        // The arguments are the plug name, the event key and the JSON value.
        JSONObject answer = json(GameRun.call("reportEvent", "ShushuReportPlugin", "Character", "{\"roleId\":\"r1\"}"));
        assertEquals("1", answer.getString("status"));
        assertTrue(answer.getString("message").contains("eventKey[Character]"));
        // The roleId predicate picks this call's event, so events of the same name from other
        // tests don't match.
        JSONObject event = event("gameReport", "Character", v -> "r1".equals(v.optString("roleId")));
        // the shared fields and DeviceAccessPlugin's base info come with it
        assertEquals("310001", event.getString("channel"));
        assertEquals("1001", event.getString("game"));
        assertEquals(android.os.Build.MODEL, event.getString("model"));
        // The same event also reaches sdkReport as an sdkMarketing record whose value holds the
        // original JSON, so it is found by the quoted role id.
        assertEquals("Character", event("sdkReport", "sdkMarketing",
                v -> v.optString("marketEventValue").contains("\"r1\"")).getString("marketEventName"));
        // With no event key or value the call answers status 2.
        assertEquals("2", json(GameRun.call("reportEvent", "ShushuReportPlugin")).getString("status"));
    }

    @Test
    public void dataReportExporterRoutesPurchasesThroughTheOrderLookup() throws Exception {
        GameRun.start();
        // The plug is outside the SDK's scan, so it is registered by hand, and this must happen
        // before the purchase is reported.
        PlugRouter.getRouter().registerPlug(SilentPayCheck.class);
        Map<String, String> order = new HashMap<>();
        order.put("price", "499");
        order.put("currency", "USD");
        order.put("payChannel", "googlePlay");
        // SDK-1 is given a price, a currency and a pay channel so the lookup has something to
        // answer; SDK-404 below is never added.
        StandInReports.ORDERS.put("SDK-1", order);
        // Counted before the call, so the later check proves that this test made at least one
        // lookup.
        int lookups = GameRun.requests("/sdk/order/get.do");
        // a purchase for the other plugs looks its order up on the pay server
        GameRun.call("reportEvent", "all", "Purchase", "{\"orderId\":\"SDK-1\"}");
        // The lookup's outcome comes back as a data_report_error record named by element_name,
        // with the order JSON in fail_reason.
        JSONObject found = event("sdkReport", "data_report_error", v -> v.optString("message").contains("SDK-1"));
        assertEquals("fetchOrderInfoByIdSucceed", found.getString("element_name"));
        assertEquals("499", new JSONObject(found.getString("fail_reason")).getString("price"));
        assertTrue(GameRun.requests("/sdk/order/get.do") > lookups);
        // the pay check answered nothing: the original purchase is reported and recorded
        assertEquals("Purchase", event("sdkReport", "pay_perf", v -> v.optString("originalValue").contains("SDK-1")).getString("reportEventName"));

        // An unknown order id records fetchOrderInfoByIdFailed.
        GameRun.call("reportEvent", "all", "Purchase", "{\"orderId\":\"SDK-404\"}");
        assertEquals("fetchOrderInfoByIdFailed", event("sdkReport", "data_report_error",
                v -> v.optString("message").contains("SDK-404")).getString("element_name"));
        // A purchase sent by name to one plug records a gameReport element whose message carries
        // the plug's name.
        GameRun.call("reportEvent", "AppsflyerLogPlugin", "Purchase", "{\"price\":\"1\"}");
        assertEquals("gameReport", event("sdkReport", "data_report_error",
                v -> v.optString("message").contains("AppsflyerLogPlugin")).getString("element_name"));

        // the analytics plug gets a purchase at once, with its pay channel; SDK-REPORT records go to its sdkReport
        GameRun.call("reportEvent", "ShushuReportPlugin", "Purchase", "{\"orderId\":\"SDK-2\"}");
        // Found by its order id; the assertion is on the pay_channel field that the event carries.
        assertEquals("googlePlay", event("gameReport", "Purchase", v -> "SDK-2".equals(v.optString("orderId"))).getString("pay_channel"));
        // A log line tagged SDK-REPORT whose JSON names a plug, a key and a value becomes that
        // plug's sdkReport event; waiting for it is the check.
        MLog.d("SDK-REPORT", "{\"plugName\":\"ShushuReportPlugin\",\"eventKey\":\"sdk_ev\",\"eventValue\":{\"k\":\"v\"}}");
        event("sdkReport", "sdk_ev", v -> "v".equals(v.optString("k")));
    }

    @Test
    public void shareStartsAnIntentForEachShareType() throws Exception {
        GameActivity game = GameRun.start();
        // Type 1 shares the link as ACTION_SEND text.
        Intent link = shared("{\"type\":\"1\",\"shareUrl\":\"https://example.com/event\"}", game);
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertEquals("https://example.com/event", link.getStringExtra(Intent.EXTRA_TEXT));
        // Type 4 sends the description as the text.
        assertEquals("hello", shared("{\"type\":\"4\",\"description\":\"hello\"}", game).getStringExtra(Intent.EXTRA_TEXT));

        // A real 4x4 PNG is written to the files directory so type 2 has a local image to attach
        // as a stream.
        File png = new File(game.getFilesDir(), "shot.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent local = shared("{\"type\":\"2\",\"shareUrl\":\"" + png.getAbsolutePath() + "\"}", game);
        assertNotNull(local.getParcelableExtra(Intent.EXTRA_STREAM));

        String url = "http://127.0.0.1:18080/share/image.png";
        // Type 5 loads the image from the local server and wraps the send intent in a chooser, and
        // the image's Uri comes from the example's file provider authority.
        Intent chooser = shared("{\"type\":\"5\",\"shareUrl\":\"" + url + "\",\"title\":\"t\"}", game);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melleria.example.ltseashare.fileprovider", image.getAuthority());

        // Type 3 is checked loosely: its answer only has to contain a quoted 2.
        assertTrue(GameRun.call("share", "system", "{\"type\":\"3\"}").last().contains("\"2\""));
        // A share through Facebook answers with the message share success.
        assertEquals("share success", json(GameRun.call("share", "Facebook", "{\"type\":\"1\"}")).getString("message"));
    }

    @Test
    public void localImageShareBelowApi29AnswersWhenStorageIsDenied() throws Exception {
        GameActivity game = GameRun.start();
        // The real level is saved so finally can restore it, because SDK_INT is a static field
        // that every later test shares.
        int sdk = Build.VERSION.SDK_INT;
        // At API 28 a local image share first asks for WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            GameRun.Answers share = GameRun.call("share", "system", "{\"type\":\"2\",\"shareUrl\":\"/shot.png\"}");
            ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            // Builds the result a denied request delivers: the permission names with
            // PERMISSION_DENIED for each.
            Intent denied = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
            // Dispatching it under the request's code hands the denial to the activity, which then
            // answers the waiting share.
            shadowOf(game).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, denied);
            // The denial answers status 2.
            assertEquals("2", json(share).getString("status"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    static Intent shared(String params, GameActivity game) throws Exception {
        // Each share must answer status 1 before its intent is read.
        assertEquals("1", json(GameRun.call("share", "system", params)).getString("status"));
        // Takes the next started activity off the shadow's queue, so calls made one after another
        // get their intents in the same order.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void reportBaseInfoAnswersTheDeviceAndGame() throws Exception {
        // The IPv4 address is filled in asynchronously, so reading the info too early would miss
        // it.
        GameRun.await(() -> !DeviceInfoHelper.getInstance().getIpv4().isEmpty());
        JSONObject info = new JSONObject(MelleRiaSdk.getReportBaseInfo(""));
        assertEquals("1001", info.getString("game"));
        assertEquals("127.0.0.1", info.getString("ipv4"));
        assertEquals("com.melleria.example", info.getString("packageName"));
    }

    @Test
    public void regionIsKeptUntilLogout() throws Exception {
        GameRun.start();
        GameRun.call("login").last();
        GameRun.Answers none = new GameRun.Answers();
        // Before any region is reported, getRegion answers through errors and not through results.
        MelleRiaSdk.getRegion(none);
        assertFalse(none.errors.isEmpty());
        MelleRiaSdk.reportRegion("JP");
        GameRun.Answers region = new GameRun.Answers();
        MelleRiaSdk.getRegion(region);
        assertEquals("JP", region.last());
        // Logout clears the region it kept, so the next call gives an error again.
        MelleRiaSdk.logout();
        GameRun.Answers cleared = new GameRun.Answers();
        MelleRiaSdk.getRegion(cleared);
        assertFalse(cleared.errors.isEmpty());
    }

    @Test
    public void helpersReachTheirEndpointsAndHandleTheReplies() throws Exception {
        GameActivity game = GameRun.start();
        GameRun.call("login").last();
        String userId = UserManager.getInstance().getLoginUser().getUserId();

        // A pay failure for order SDK-9 becomes a charge_fail record that is found by its
        // leitingNo.
        PayReportMailHelper.getInstance().payFailReport("SDK-9", "user cancelled", "");
        YdTokenHelper yd = YdTokenHelper.getInstance();
        // The token report is due before the report and not after it; the await waits for that
        // change because the report runs asynchronously.
        assertTrue(yd.isReportYdToken("role1", YdTokenHelper.RISK_BUSINESS_TYPE));
        yd.doYdTokenReport(UrlManager.getLoginDomain() + "/api/device/yd_saas", "", "role1", YdTokenHelper.RISK_BUSINESS_TYPE, "no token");
        GameRun.await(() -> !yd.isReportYdToken("role1", YdTokenHelper.RISK_BUSINESS_TYPE));
        Map<?, ?> charge = null, token = null;
        // The charge is matched by order id, and the token by account name, which is the channel
        // id followed directly by the user id.
        for (Map<?, ?> report : StandInReports.REPORTS) {
            if ("SDK-9".equals(report.get("leitingNo"))) charge = report;
            if (("310001" + userId).equals(report.get("accountName"))) token = report;
        }
        assertEquals("charge_fail", charge.get("event"));
        assertEquals("0", charge.get("channelType"));
        assertTrue(String.valueOf(token.get("extend")).contains("no token"));

        // the birth report: recorded, then already recorded; a bad sign is retried to four requests in all
        String url = UrlManager.getLoginDomain() + OverseaNetAPI.MELLERIA_ADD_BIRTH_API;
        Map<String, Object> params = AddBirthReportUtils.getAddBirthReportParams(game, "1990", UserManager.getInstance().getLoginUser());
        // Synchronized because the report callbacks may add answers from another thread while the
        // awaits read the list.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        AddBirthReportUtils.getInstance().report(url, params, heard::add);
        GameRun.await(() -> heard.size() == 1);
        AddBirthReportUtils.getInstance().report(url, params, heard::add);
        GameRun.await(() -> heard.size() == 2);
        // A bad sign makes each request fail, and the helper tries again.
        params.put("sign", "bad");
        int before = GameRun.requests("/login/addBirth.do");
        AddBirthReportUtils.getInstance().report(url, params, heard::add);
        GameRun.await(() -> heard.size() == 3);
        // Four more requests, one first try and three retries, match the answer fail 3 times.
        assertEquals(before + 4, GameRun.requests("/login/addBirth.do"));
        // an error page for an answer fails at once
        AddBirthReportUtils.getInstance().report(url + ".missing", params, heard::add);
        GameRun.await(() -> heard.size() == 4);
        // The answers in order: recorded, already recorded, failed after retries, failed at once.
        assertEquals(Arrays.asList("success", "record is exist , success ", "fail 3 times", "fail"), heard);

        // the notch: SDK windows draw into the cutout; with none, the rect answer is null
        NotchScreenManager.getInstance().setDisplayInNotch(game.getWindow());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        List<Object> rects = new ArrayList<>();
        // The rect arrives through a callback, so it is awaited before being read.
        new AndroidPNotchScreen().getNotchRect(game, game.getWindow(), rects::add);
        GameRun.await(() -> rects.size() == 1);
        assertNull(rects.get(0));
    }
}
