package com.melleria.sdk.eventbus;

public enum ThreadMode {
    /** on the main thread */
    MAIN
}
