/*
 * Keeps the registered objects as the keys of a concurrent map and, on each post, scans every
 * object's public methods by reflection for Subscribe methods with one parameter that accepts the
 * event. A post from a background thread queues each delivery on the main looper; a post on the
 * main thread delivers at once. A handler that throws is logged, and the other deliveries still go
 * ahead.
 */
package com.melleria.sdk.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.melleria.sdk.log.MLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delivers each posted MBusEvent to the Subscribe methods of the registered objects.
 */
public class MBus {

    private static final MBus DEFAULT = new MBus();

    /**
     * The map serves as a set: registering an object twice keeps one entry, and post can iterate
     * it while another thread registers.
     */
    private final Map<Object, Boolean> mSubscribers = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static MBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        mSubscribers.put(subscriber, Boolean.TRUE);
    }

    public void post(MBusEvent event) {
        for (Object subscriber : mSubscribers.keySet()) {
            for (Method method : subscriber.getClass().getMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // Matching goes by parameter type only and msgType is not checked, so a handler
                // that takes MBusEvent receives every event.
                if (subscribe == null || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable delivery = () -> {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // invoke wraps a handler's exception, so one failing handler does not stop
                        // the loop.
                        MLog.e("MBus delivery failed", e);
                    }
                };
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mMainHandler.post(delivery);
                } else {
                    delivery.run();
                }
            }
        }
    }
}
