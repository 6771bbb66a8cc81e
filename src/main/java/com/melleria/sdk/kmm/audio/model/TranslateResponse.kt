/*
 * Serializable translation result in which only code and sourceText must be present when decoding,
 * while text and words default to null.
 */
package com.melleria.sdk.kmm.audio.model

import kotlinx.serialization.Serializable

@Serializable
data class TranslateResponse(
     val code: Int,
     val text: String?=null,
     val sourceText: String,
      val words: Array<Word>?=null
)
