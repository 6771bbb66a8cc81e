/*
 * Tests the permission plug's requestOnePermission through each state of the camera permission.
 * request() starts the asynchronous call, and userAnswers() then plays back the system's reply to
 * the activity's last permission request, so the answer appears in the returned Answers only after
 * that step. Whether a denial counts as once or forever follows the package manager's rationale
 * flag, set by the test. Later steps depend on earlier ones: dialogs are closed or clicked in
 * turn, and the final check relies on the permission granted just before it.
 */
package com.melleria.sdk.plug;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.melleria.MelleRiaSdk;
import com.melleria.example.GameActivity;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.test.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: requestOnePermission answers granted, denied and denied forever from the activity's permission state. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void requestOnePermissionAnswersGrantedDeniedAndDeniedForever() {
        GameActivity game = GameRun.start();
        Application app = RuntimeEnvironment.getApplication();

        // denied once: the answer and a tip
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        GameRun.Answers denied = request(CAMERA);
        userAnswers(game, PackageManager.PERMISSION_DENIED);
        Map<?, ?> answer = GsonUtils.fromJson(denied.last(), Map.class);
        assertEquals("2", answer.get("status"));
        assertTrue(String.valueOf(answer.get("data")).contains(CAMERA));
        assertEquals(SeaResUtil.getString("lt_permission_tips_camera"), ShadowToast.getTextOfLatestToast());
        assertNull(GameRun.latestDialog());

        // denied again: the settings dialog
        GameRun.Answers again = request(CAMERA);
        userAnswers(game, PackageManager.PERMISSION_DENIED);
        // A second denial gives the same answer, but this time a dialog is shown; its left button
        // only closes it.
        assertEquals(answer, GsonUtils.fromJson(again.last(), Map.class));
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_left");

        // denied forever: the settings dialog, whose right button opens the app's settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        GameRun.Answers forever = request(CAMERA);
        userAnswers(game, PackageManager.PERMISSION_DENIED);
        assertEquals("3", status(forever.last()));
        Dialog settings = GameRun.latestDialog();
        assertEquals(SeaResUtil.getString("lt_permission_tips_camera"), ((TextView) GameRun.view(settings, "lt_tv_dialog_message")).getText().toString());
        // The right button starts the system's app-details settings screen for this package.
        GameRun.click(settings, "lt_btn_dialog_right");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());

        // granted when asked
        GameRun.Answers granted = request(CAMERA);
        // The grant must be in place before the reply, so the permission state matches the granted
        // result.
        shadowOf(app).grantPermissions(CAMERA);
        userAnswers(game, PackageManager.PERMISSION_GRANTED);
        assertEquals("1", status(granted.last()));

        // already granted: answered at once, the user is not asked
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals("1", status(request(CAMERA).last()));
        assertSame(asked, shadowOf(game).getLastRequestedPermission());
    }

    /**
     * Returns the recorder before the user has answered; callers read last() only after
     * userAnswers().
     */
    private static GameRun.Answers request(String permission) {
        GameRun.Answers answers = new GameRun.Answers();
        MelleRiaSdk.getService().executeSDKFuncAsync(answers, "PermissionPlugin", "requestOnePermission", permission);
        return answers;
    }

    /** The system's answer to the activity's last request; the game relays it to the SDK. */
    private static void userAnswers(GameActivity game, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // Builds the result intent Android uses for permission requests, with the names from the
        // last request and a single result for them.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Dispatches the result under the request code of the activity's last request, so it
        // reaches the activity's permission-result handling, which passes it on to the SDK.
        shadowOf(game).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Reads the status field as text, whatever type the parser gave it.
     */
    private static String status(String json) {
        return String.valueOf(GsonUtils.fromJson(json, Map.class).get("status"));
    }
}
