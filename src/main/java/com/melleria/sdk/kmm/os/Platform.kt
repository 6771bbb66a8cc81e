package com.melleria.sdk.kmm.os

actual object Platform {
    actual val android: String = "Android"
    actual val iOS: String = "iOS"
}
