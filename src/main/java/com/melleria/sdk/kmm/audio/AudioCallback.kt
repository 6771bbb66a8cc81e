/*
 * Receives engine events as a numeric code plus a map of extras.
 */
package com.melleria.sdk.kmm.audio

interface AudioCallback {
    fun onEvent(type: Int, data: Map<String, Any?>)
}
