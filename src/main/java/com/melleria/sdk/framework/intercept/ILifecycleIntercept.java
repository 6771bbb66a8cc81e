package com.melleria.sdk.framework.intercept;

import android.content.Context;

import com.melleria.sdk.framework.callback.OptCallBack;

/**
 * One step of the launch chain; it calls back once it is done, and the next step starts then.
 */
public interface ILifecycleIntercept {

    void intercept(Context context, Object oriParam, OptCallBack callBack);
}
