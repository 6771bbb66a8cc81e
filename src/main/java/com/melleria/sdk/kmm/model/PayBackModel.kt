/*
 * Serializable result holding status, message and an optional string-to-string data map.
 */
package com.melleria.sdk.kmm.model

import kotlinx.serialization.Serializable

/**
 * Default values let kotlinx.serialization decode input that omits these fields.
 */
@Serializable
data class PayBackModel (
    var status: String ="",
    var message: String ="",
    var data: Map<String,String>? = null
)
