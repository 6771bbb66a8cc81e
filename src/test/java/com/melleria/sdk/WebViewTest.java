/*
 * Opens SdkActivity through MelleRiaSdk.openWebView, takes the intent it starts from the game's
 * shadow and builds the activity with Robolectric. The tests then check the loaded URL, the bars'
 * visibility, the orientation and the JavaScript bridge registered under SdkActivity.JS_OBJECT.
 * The second test feeds a load error to the WebViewClient and drives the bridge's reload.
 */
package com.melleria.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.melleria.MelleRiaSdk;
import com.melleria.base.utils.ResUtil;
import com.melleria.example.GameActivity;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.js.BaseObject;
import com.melleria.test.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: openWebView shows SdkActivity with the page, its bars and the bridge; a failing page shows the error page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * Served by the local test server; the request's params are added to it as a query.
     */
    private static final String PAGE = "http://127.0.0.1:18080/page";

    @Test
    public void openWebViewShowsThePageWithItsBarsAndBridge() {
        GameActivity game = GameRun.start();
        GameRun.Answers answers = new GameRun.Answers();
        // Per the asserts below, type 1 hides the title bar and shows the tool bar, and
        // screenOrientation 0 gives sensor landscape.
        MelleRiaSdk.openWebView("{\"url\":\"" + PAGE + "\",\"params\":{\"roleId\":\"7\"},\"type\":\"1\",\"screenOrientation\":\"0\"}", answers);
        // The answer is the URL that is opened.
        assertEquals(PAGE, answers.last());

        SdkActivity activity = open(shadowOf(game).getNextStartedActivity());
        WebView web = activity.getWebView();
        // The params object roleId 7 becomes the query ?roleId=7.
        assertEquals(PAGE + "?roleId=7", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, bar(activity, "web_title_bar"));
        assertEquals(View.VISIBLE, bar(activity, "web_tool_bar"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The bridge is the object the page calls, so calling it directly acts as the page would.
        BaseObject bridge = (BaseObject) shadowOf(web).getJavascriptInterface(SdkActivity.JS_OBJECT);

        // the page's close button
        bridge.close();
        assertTrue(activity.isFinishing());

        // without a url nothing opens and the game hears the error
        GameRun.Answers failed = new GameRun.Answers();
        MelleRiaSdk.openWebView("{\"params\":{}}", failed);
        assertTrue(failed.last().startsWith("error"));
        // Null proves that no second intent was queued after the first was taken.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aFailingPageShowsTheErrorPageWhichReloadsIt() throws Exception {
        GameActivity game = GameRun.start();
        // Nothing listens on port 1, so the load fails; with no type given, the title bar shows.
        MelleRiaSdk.openWebView("{\"url\":\"http://127.0.0.1:1/nowhere\"}", new GameRun.Answers());
        SdkActivity activity = open(shadowOf(game).getNextStartedActivity());
        WebView web = activity.getWebView();
        assertEquals(View.VISIBLE, bar(activity, "web_title_bar"));

        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1:1/nowhere");
        // the game is portrait
        assertEquals("file:///android_asset/html/error303_portrait.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset proves the error page is really in the assets, and not only that its
        // URL was loaded.
        activity.getAssets().open("html/error303_portrait.html").close();

        // the error page's retry button
        ((BaseObject) shadowOf(web).getJavascriptInterface(SdkActivity.JS_OBJECT)).reload();
        // Reload runs asynchronously, so the test waits for the failing URL to be loaded again.
        GameRun.await(() -> "http://127.0.0.1:1/nowhere".equals(shadowOf(web).getLastLoadedUrl()));
    }

    private static SdkActivity open(Intent intent) {
        // setup runs create, start and resume, so the views exist before findViewById is called.
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    private static int bar(SdkActivity activity, String id) {
        // The id is looked up by name at run time through ResUtil.
        return activity.findViewById(ResUtil.getResId(activity, "id", id)).getVisibility();
    }
}
