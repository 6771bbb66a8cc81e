package com.melleria.sdk.http;

/**
 * The thread a request's callbacks run on: the main thread, or the request's own background thread.
 */
public enum LTThread {
    MAIN,
    BACKGROUND
}
