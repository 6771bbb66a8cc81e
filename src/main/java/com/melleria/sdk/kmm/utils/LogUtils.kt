/*
 * Shared-code logging that forwards tagged debug and error records to MLog.
 */
package com.melleria.sdk.kmm.utils

import com.melleria.sdk.log.MLog

object LogUtils {
    fun d(tag: String, msg: String) = MLog.d(tag, msg)

    fun e(tag: String, msg: String) = MLog.e(tag, msg)
}
