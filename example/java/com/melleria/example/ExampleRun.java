package com.melleria.example;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.melleria.MelleRiaSdk;
import com.melleria.base.utils.ResUtil;
import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric as a player starts it: the Application (created by
 * Robolectric from the manifest) has started the SDK; the launcher activity runs the launch
 * chain, the player agrees to the first-run policy, the game's activity starts and initialises
 * the SDK, then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    static void step(String text) {
        System.out.println("[example] " + text);
    }

    /** Lets the main thread run what the SDK posts to it until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        step("config loaded from the bundled files; server requests so far: " + StandInServer.REQUESTS);
        SdkFirstActivity first = Robolectric.buildActivity(SdkFirstActivity.class).setup().get();
        step("SdkFirstActivity launched, the intercept chain runs");

        Dialog policy = ShadowDialog.getLatestDialog();
        if (policy != null && policy.isShowing()) {
            step("first-run policy dialog shown; the player agrees");
            policy.findViewById(ResUtil.getResId(first, "id", "lt_btn_dialog_right")).performClick();
        }
        await(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent game = shadowOf(first).peekNextStartedActivity();
        step("SdkFirstActivity started " + (game == null ? "nothing" : game.getComponent().getClassName()));
        await(() -> StandInServer.REQUESTS.stream().filter(p -> p.startsWith("/Android/")).count() >= 3);
        step("config refreshed from the stand-in server: " + StandInServer.REQUESTS);

        Robolectric.buildActivity(GameActivity.class, game).setup();
        await(() -> GameActivity.sInitResult != null);
        step("initSDK answered: " + GameActivity.sInitResult);
        step("setEnv answered: " + MelleRiaSdk.setEnv("release"));

        final String[] login = new String[1];
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... extras) {
                login[0] = String.valueOf(result);
            }

            @Override
            public void onError(Throwable throwable) {
                login[0] = "error: " + throwable;
            }
        }, "login");
        await(() -> login[0] != null);
        step("login answered: " + login[0]);
    }
}
