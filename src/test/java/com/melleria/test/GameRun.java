package com.melleria.test;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melleria.MelleRiaSdk;
import com.melleria.base.utils.ResUtil;
import com.melleria.example.GameActivity;
import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the example game as a player does, for the tests: each test JVM is one game process
 * (surefire forks one per test class), whose Application the manifest names.
 */
public class GameRun {

    /** Lets the main thread run what the SDK posts to it, its clock going with real time, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Launches SdkFirstActivity, agrees to a first-run policy, starts the game and waits for
     * initSDK. A game an earlier test of the class launched quits first, so the chain runs anew.
     */
    public static GameActivity start() {
        if (InterceptDepatch.intercept().isDispatched()) {
            MelleRiaSdk.release();
            MelleRiaSdk.initApplication(RuntimeEnvironment.getApplication());
        }
        SdkFirstActivity first = Robolectric.buildActivity(SdkFirstActivity.class).setup().get();
        await(() -> shadowOf(first).peekNextStartedActivity() != null || latestDialog() != null);
        if (shadowOf(first).peekNextStartedActivity() == null) {
            click(latestDialog(), "lt_btn_dialog_right");
        }
        await(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent game = shadowOf(first).getNextStartedActivity();
        GameActivity.sInitResult = null;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        await(() -> GameActivity.sInitResult != null);
        return activity;
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The last shown dialog of the type that is still showing, once there is one. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResUtil.getResId(RuntimeEnvironment.getApplication(), "id", id));
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times the stand-in server was asked for the path so far. */
    public static int requests(String path) {
        return Collections.frequency(StandInServer.REQUESTS, path);
    }

    /** Calls a function through the router as a game does and records its answers. */
    public static Answers call(String name, Object... args) {
        Answers answers = new Answers();
        MelleRiaSdk.getService().executeSDKFuncAsync(answers, name, args);
        return answers;
    }

    /** What a callback heard. */
    @SuppressWarnings("rawtypes")
    public static class Answers implements OptCallBack {
        public final List<Object> results = new ArrayList<>();
        public final List<Throwable> errors = new ArrayList<>();

        @Override
        public void onComplete(Object result, Object... extras) {
            results.add(result);
        }

        @Override
        public void onError(Throwable throwable) {
            errors.add(throwable);
        }

        public boolean any() {
            return !results.isEmpty() || !errors.isEmpty();
        }

        public String last() {
            await(this::any);
            return results.isEmpty() ? "error: " + errors.get(errors.size() - 1) : String.valueOf(results.get(results.size() - 1));
        }
    }
}
