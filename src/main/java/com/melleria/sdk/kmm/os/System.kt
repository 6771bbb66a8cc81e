package com.melleria.sdk.kmm.os

actual object System {

    /// 获取当前时间戳（毫秒）
    actual fun currentTimeMillis(): Long {
        return java.lang.System.currentTimeMillis()
    }

    /// 获取当前系统名称（Android）
    actual fun platformName(): String {
        return Platform.android
    }
}
