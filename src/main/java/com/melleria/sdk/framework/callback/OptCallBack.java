/*
 * Receives an operation's result with optional extras, or its error.
 */
package com.melleria.sdk.framework.callback;

public interface OptCallBack<T> {

    void onComplete(T result, Object... extras);

    void onError(Throwable throwable);
}
