/*
 * Stand-in for the voice engine's context (Tencent GME, which no registry serves): the process-wide
 * engine that TXAudioManager initialises and polls. Engine events wait in a queue and reach the
 * delegate only inside Poll, on the polling thread, as with the real engine.
 */
package com.gme.TMG;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ITMGContext {
    static final int AV_ERR_HAS_IN_THE_STATE = 1003;
    static final int AV_ERR_CONTEXT_NOT_START = 1101;

    private static final ITMGContext INSTANCE = new ITMGContext();

    private final ConcurrentLinkedQueue<Pair<ITMG_MAIN_EVENT_TYPE, Intent>> mEvents = new ConcurrentLinkedQueue<>();
    private final ITMGPTT mPtt = new ITMGPTT(this);
    private volatile ITMGDelegate mDelegate;
    volatile boolean mInited;

    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING
    }

    public abstract static class ITMGDelegate {
        public abstract void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    public static ITMGContext GetInstance(Context context) {
        return INSTANCE;
    }

    public synchronized int Init(String appId, String openId) {
        if (mInited) {
            return AV_ERR_HAS_IN_THE_STATE;
        }
        mInited = true;
        return 0;
    }

    public synchronized int Uninit() {
        mInited = false;
        mPtt.reset();
        mEvents.clear();
        return 0;
    }

    /**
     * Both levels are ignored in this stub, unlike the engine, which applies them to its written
     * and printed logs.
     */
    public int SetLogLevel(int levelWrite, int levelPrint) {
        return 0;
    }

    public void SetTMGDelegate(ITMGDelegate delegate) {
        mDelegate = delegate;
    }

    public ITMGPTT GetPTT() {
        return mPtt;
    }

    public int Poll() {
        Pair<ITMG_MAIN_EVENT_TYPE, Intent> event;
        while ((event = mEvents.poll()) != null) {
            ITMGDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.OnEvent(event.first, event.second);
            }
        }
        return 0;
    }

    void queueEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        mEvents.add(new Pair<>(type, data));
    }
}
