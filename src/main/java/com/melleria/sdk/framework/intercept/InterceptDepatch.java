/*
 * Callers that arrive while a run is in progress join its waiting list, and each gets that run's
 * outcome. After a successful run, later callers are answered without rerunning anything. A failed
 * run leaves the chain undispatched, so the next dispatch starts again from the first intercept.
 * Each intercept gets the previous one's completion value as its parameter, the first gets null,
 * and the last one's value is what every waiter receives.
 */
package com.melleria.sdk.framework.intercept;

import android.content.Context;

import com.melleria.sdk.framework.callback.OptCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The launch chain: the registered intercepts run one after another in ascending type, each
 * starting when the one before it calls back. Once the whole chain has completed, a dispatch
 * calls back at once.
 */
public class InterceptDepatch {

    private static final InterceptDepatch INSTANCE = new InterceptDepatch();

    /**
     * A TreeMap keeps keys sorted, so types registered as 3, 1, 2 run as 1, 2, 3; registering a
     * type again replaces its intercept.
     */
    private final Map<Integer, ILifecycleIntercept> mIntercepts = new TreeMap<>();
    private final List<OptCallBack> mWaiting = new ArrayList<>();
    private boolean mDispatched;
    private boolean mRunning;

    public static InterceptDepatch intercept() {
        return INSTANCE;
    }

    public synchronized void register(int type, boolean flag, ILifecycleIntercept intercept) {
        mIntercepts.put(type, intercept);
    }

    public synchronized boolean isDispatched() {
        return mDispatched;
    }

    public void depatch(Context context, OptCallBack done) {
        synchronized (this) {
            if (!mDispatched) {
                mWaiting.add(done);
                if (mRunning) {
                    return;
                }
                mRunning = true;
            }
        }
        if (mDispatched) {
            done.onComplete(null);
            return;
        }
        List<ILifecycleIntercept> chain;
        synchronized (this) {
            // The chain is copied under the lock so registrations during a run do not disturb the
            // iterator.
            chain = new ArrayList<>(mIntercepts.values());
        }
        next(context, chain.iterator(), null);
    }

    private void next(final Context context, final Iterator<ILifecycleIntercept> chain, Object result) {
        if (!chain.hasNext()) {
            // Past the last intercept, or with none registered, the run succeeds with the value in
            // hand.
            finish(true, result, null);
            return;
        }
        chain.next().intercept(context, result, new OptCallBack() {
            private boolean mCalled;

            @Override
            public void onComplete(Object o, Object... extras) {
                // Only an intercept's first callback counts; a second onComplete, or an onError
                // after it, is ignored, so the chain cannot advance twice.
                if (!called()) {
                    next(context, chain, o);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (!called()) {
                    finish(false, null, throwable);
                }
            }

            private synchronized boolean called() {
                boolean called = mCalled;
                mCalled = true;
                return called;
            }
        });
    }

    private void finish(boolean success, Object result, Throwable error) {
        List<OptCallBack> waiting;
        synchronized (this) {
            // mRunning is reset on success and failure alike, so a later depatch after a failure
            // can start a new run.
            mDispatched = success;
            mRunning = false;
            waiting = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        for (OptCallBack callBack : waiting) {
            if (success) {
                callBack.onComplete(result);
            } else {
                callBack.onError(error);
            }
        }
    }

    /** Forgets the chain, as the framework shuts down. */
    public synchronized void clear() {
        mIntercepts.clear();
        mWaiting.clear();
        mDispatched = false;
        mRunning = false;
    }
}
