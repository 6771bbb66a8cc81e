/*
 * A single-method callback that receives one value of type T.
 */
package com.melleria.sdk.framework.callback;

public interface SingleCall<T> {

    void call(T t);
}
