/*
 * Forwards a named event, with optional parameters and a result callback, to the shared
 * ShushuLogHelper reporter.
 */
package com.melleria.sdk.kmm.core

import com.melleria.sdk.framework.base.GsonUtils
import com.melleria.sdk.utils.ShushuLogHelper

object EventReporter {
    /**
     * Null or empty params are sent as an empty string, and a null callback is passed on as null
     * instead of being wrapped.
     */
    fun reportEvent(
        name: String,
        params: Map<String, Any?>? = null,
        callback: ((Any?) -> Unit)? = null
    ) {
        // Call the report method on the shared instance
        ShushuLogHelper.getInstance().sdkReport(name, if(params.isNullOrEmpty()) "" else GsonUtils.toJson(params), if(callback == null) null else  { result ->
            callback(result)
        })
    }
}
