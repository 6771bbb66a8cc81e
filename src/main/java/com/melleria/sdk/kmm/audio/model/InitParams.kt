/*
 * Serializable init parameters, each nullable and defaulting to an empty string.
 */
package com.melleria.sdk.kmm.audio.model

import kotlinx.serialization.Serializable

@Serializable
data class InitParams(
    val openId: String? = "",
    val type: String? = "",
    val userId: String? = ""
)
