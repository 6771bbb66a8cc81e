/*
 * Serializable result record in which only method has no default, and data defaults to null.
 */
package com.melleria.sdk.kmm.audio.model

import kotlinx.serialization.Serializable

@Serializable
data class CallbackResult (

    var status: String = "",
    var message: String = "",
    var method: String,
    var data: Map<String, String>? = null
)
