package com.melleria.sdk.http;

/**
 * One enqueued request. A cancelled call ends with onFailure.
 */
public interface Call {
    void cancel();
}
