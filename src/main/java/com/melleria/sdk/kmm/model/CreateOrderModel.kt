/*
 * Serializable holder of two nullable strings, neither of which has a default value.
 */
package com.melleria.sdk.kmm.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderModel(
    var leitingNo: String?,
    var developerPayload: String?,
)
