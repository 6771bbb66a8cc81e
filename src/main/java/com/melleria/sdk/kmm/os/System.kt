/*
 * Wraps the Java system clock and reports this build's platform name from Platform.
 */
package com.melleria.sdk.kmm.os

object System {

    /// 获取当前时间戳（毫秒）
    fun currentTimeMillis(): Long {
        return java.lang.System.currentTimeMillis()
    }

    /// 获取当前系统名称（Android）
    fun platformName(): String {
        return Platform.android
    }
}
