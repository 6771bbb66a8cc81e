package com.melleria.sdk.eventbus;

public enum ThreadMode {
    /** on the thread that posts */
    POSTING,
    /** on the main thread */
    MAIN
}
