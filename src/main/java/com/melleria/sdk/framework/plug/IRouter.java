package com.melleria.sdk.framework.plug;

import com.melleria.sdk.framework.callback.OptCallBack;

/**
 * Calls a plug's function by plug name and function name, or an AFuncMethod by its bare name
 * (then every value after the name is its argument).
 */
public interface IRouter {

    Object executeSDKFuncSync(String plug, String func, Object... args);

    Object executeSDKFuncSync(String func, Object... args);

    void executeSDKFuncAsync(OptCallBack callBack, String plug, String func, Object... args);

    void executeSDKFuncAsync(OptCallBack callBack, String func, Object... args);
}
