/*
 * Listens to the PlugRouter's call results and writes a log line for each call that failed, naming
 * the plug, the func and the arguments.
 */
package com.melleria.overseas;

import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;

import java.util.Arrays;

/**
 * Logs each router call that ends in an error.
 */
public class PlugExecuteResult implements PlugRouter.PlugExecuteResultListener {

    @Override
    public void onResult(String plug, String func, Object[] args, Object result, Throwable error) {
        // A null error means the call succeeded, so successful results are never logged.
        if (error != null) {
            // Arrays.toString prints the arguments inline, e.g. plug "P", func "f" and args {"a",
            // 1} log "P.f[a, 1] failed".
            MLog.e("PlugExecuteResult", plug + "." + func + Arrays.toString(args) + " failed", error);
        }
    }
}
