/*
 * Calls create() once, on the first get(), and returns that value afterwards, using double-checked
 * locking on the volatile field.
 */
package com.melleria.sdk.framework.base;

public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T create();

    public T get() {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = create();
                }
            }
        }
        return mInstance;
    }
}
