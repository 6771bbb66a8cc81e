/*
 * Holds the permission name strings used for voice features.
 */
package com.melleria.sdk.kmm.constants

/**
 * 语音权限集合
 */
object Permission {
    const val MIC_PHONE = "microphone"
}
