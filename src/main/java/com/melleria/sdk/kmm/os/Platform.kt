/*
 * Holds the platform name strings; System.platformName returns the Android one.
 */
package com.melleria.sdk.kmm.os

object Platform {
    val android: String = "Android"
    val iOS: String = "iOS"
}
