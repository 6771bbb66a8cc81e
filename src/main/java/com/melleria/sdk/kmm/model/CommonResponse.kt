/*
 * Serializable generic envelope pairing a status and message with an optional typed payload.
 */
package com.melleria.sdk.kmm.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input still decode.
 */
@Serializable
data class CommonResponse<T>(
    var status: String = "0",
    var message: String = "",
    var data: T? = null,
)
