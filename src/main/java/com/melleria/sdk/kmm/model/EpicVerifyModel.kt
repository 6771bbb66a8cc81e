/*
 * Holds payment verification result fields as mutable strings that kotlinx.serialization can
 * encode and decode.
 */
package com.melleria.sdk.kmm.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to an empty string, so decoding still succeeds when input omits any key.
 */
@Serializable
data class EpicVerifyModel(
    var leitingNo : String = "",
    var channelType : String = "",
    var payNo : String = "",
    var payChannelName : String = "",
    var resultCode : String = "",
    var ratio : String = "",
    var payChannel : String = "",
    var provideState : String = "",
)
