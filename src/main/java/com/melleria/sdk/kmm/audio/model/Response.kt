/*
 * Serializable envelope pairing a status code with an optional message and generic payload, both
 * defaulting to null.
 */
package com.melleria.sdk.kmm.audio.model

import kotlinx.serialization.Serializable

@Serializable
data class Response<T>(val status: Int, val message:String?=null, val data: T? = null)
