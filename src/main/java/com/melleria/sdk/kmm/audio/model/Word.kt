/*
 * One element of the translate reply's optional words array; its fields are not read.
 */
package com.melleria.sdk.kmm.audio.model

import kotlinx.serialization.Serializable

@Serializable
class Word
