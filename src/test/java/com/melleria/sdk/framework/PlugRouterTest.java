/*
 * Tests the plug router and the intercept chain. A class-wide scan first registers plugs from two
 * package scopes, and each router test then calls a function by plug name and function name. Every
 * result or error lands in a GameRun.Answers recorder. The intercept tests share the one
 * InterceptDepatch instance across tests, so each test clears it before registering interceptors
 * and dispatching them against the Robolectric application.
 */
package com.melleria.sdk.framework;

import android.app.Application;

import com.melleria.MelleRiaSdk;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.test.GameRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlugRouterTest {

    @BeforeClass
    public static void scan() {
        // Runs once before every test in the class; the router can only find "CompanyentityPlugin"
        // by name after its package has been scanned.
        BaseFramework.getInstance().scanFuncOrPLugPathScope(new String[]{"com.melleria.sdk.plug", "com.melleria.overseas.func"});
    }

    @Test
    public void nullArgumentFitsAReferenceParameter() {
        GameRun.Answers recorder = new GameRun.Answers();
        // The (Object) cast passes one null argument instead of a null varargs array, so the call
        // has exactly one argument, and null must be accepted for a reference parameter.
        PlugRouter.getRouter().executeSDKFuncAsync(recorder, "CompanyentityPlugin", "getLanguageUrl", (Object) null);
        assertTrue(String.valueOf(recorder.results.get(0)).endsWith("/language"));
    }

    @Test
    public void absentPlugOrFunctionAnswersErrorOrNull() {
        GameRun.Answers recorder = new GameRun.Answers();
        // not a plug: the name is taken for a bare function, which is absent too
        PlugRouter.getRouter().executeSDKFuncAsync(recorder, "NoSuchPlugin", "anything");
        // Each of these three calls fails in a different way: an unknown plug, an unknown
        // function, and an existing function given two int arguments that fit none of its
        // parameters. Each failure adds one error, giving the count of 3 checked below.
        PlugRouter.getRouter().executeSDKFuncAsync(recorder, "CompanyentityPlugin", "noSuchFunction");
        PlugRouter.getRouter().executeSDKFuncAsync(recorder, "CompanyentityPlugin", "getLanguageUrl", 1, 2);
        assertEquals(3, recorder.errors.size());
        assertTrue(recorder.results.isEmpty());
        // The synchronous path answers null rather than an error when nothing matches.
        assertNull(PlugRouter.getRouter().executeSDKFuncSync("NoSuchPlugin", "anything"));
    }

    @Test
    public void setEnvAnswersOneBeforeInitApplication() {
        // No game is started in this test, so setEnv runs before initApplication; after login (see
        // PolicyTest) the same call answers "0".
        assertEquals("1", MelleRiaSdk.setEnv("test"));
    }

    @Test
    public void interceptsRunInTypeOrderAndCallBackOnce() {
        // intercept() hands back a shared chain, so clear() drops registrations and dispatch state
        // left by earlier tests.
        InterceptDepatch chain = InterceptDepatch.intercept();
        chain.clear();
        List<Integer> order = new ArrayList<>();
        // Types are registered out of order (9, 1, 8, 5), and the assertion below expects them to
        // run in ascending order: 1, 5, 8, 9.
        for (int type : new int[]{9, 1, 8, 5}) {
            chain.register(type, false, (context, param, back) -> {
                order.add(type);
                // Each interceptor completes twice. The final callback still receives one result,
                // and that result is the value of the last interceptor (9), not the values passed
                // along the way.
                back.onComplete(type);
                back.onComplete(type);
            });
        }
        GameRun.Answers done = new GameRun.Answers();
        chain.depatch(RuntimeEnvironment.getApplication(), done);
        assertEquals(List.of(1, 5, 8, 9), order);
        assertEquals(List.of(9), done.results);
        assertTrue(chain.isDispatched());

        // Once the chain has been dispatched, a second depatch runs no interceptor again (order
        // stays at 4) but still answers the new callback, so done now holds two results.
        chain.depatch(RuntimeEnvironment.getApplication(), done);
        assertEquals(4, order.size());
        assertEquals(2, done.results.size());
    }

    @Test
    public void clearForgetsADispatchThatNeverCompleted() {
        InterceptDepatch chain = InterceptDepatch.intercept();
        chain.clear();
        // This interceptor never calls back, which leaves the dispatch pending with no answer.
        chain.register(1, false, (context, param, back) -> {
        });
        GameRun.Answers stuck = new GameRun.Answers();
        chain.depatch(RuntimeEnvironment.getApplication(), stuck);
        assertTrue(!stuck.any());

        // After clear(), the pending dispatch is forgotten, so a fresh registration and dispatch
        // complete normally, and the stuck callback still hears nothing.
        chain.clear();
        chain.register(1, false, (context, param, back) -> back.onComplete("done"));
        GameRun.Answers done = new GameRun.Answers();
        chain.depatch(RuntimeEnvironment.getApplication(), done);
        assertEquals(List.of("done"), done.results);
        assertTrue(!stuck.any());
    }

    @Test
    public void interceptErrorStopsTheChain() {
        InterceptDepatch chain = InterceptDepatch.intercept();
        chain.clear();
        List<Integer> order = new ArrayList<>();
        // An error from the first interceptor stops the chain: interceptor 2 never runs, the
        // callback gets exactly one error, and the chain is not marked dispatched.
        chain.register(1, false, (context, param, back) -> back.onError(new IllegalStateException("no")));
        chain.register(2, false, (context, param, back) -> order.add(2));
        GameRun.Answers done = new GameRun.Answers();
        chain.depatch(RuntimeEnvironment.getApplication(), done);
        assertTrue(order.isEmpty());
        assertEquals(1, done.errors.size());
        assertTrue(!chain.isDispatched());
    }
}
