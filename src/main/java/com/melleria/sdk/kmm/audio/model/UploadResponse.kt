/*
 * Payload of the upload reply: oss is the uploaded file's address, handed to the game as fileId.
 */
package com.melleria.sdk.kmm.audio.model

import kotlinx.serialization.Serializable

@Serializable
data class UploadResponse(val oss: String? = null)
